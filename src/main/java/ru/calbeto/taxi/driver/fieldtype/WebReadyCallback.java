/*
 * Callback that ReadyWebClickListener runs when a WebItem's ready control is clicked.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface WebReadyCallback {
    void onReady();
}
