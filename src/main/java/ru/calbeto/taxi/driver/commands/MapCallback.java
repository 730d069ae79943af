/*
 * Callback that a map fragment invokes, passing itself, when the user hides the map.
 */
package ru.calbeto.taxi.driver.commands;

public interface MapCallback {
    void unregister(MapFragment fragment);
}
