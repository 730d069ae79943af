/*
 * Notified when a requested resource of a given kind and id is absent.
 */
package ru.calbeto.taxi.driver.model;

public interface ErrorListener
{
    void onResourceMissing(byte kindID, short id);
}
