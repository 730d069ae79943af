/*
 * Receives loads and updates of a string item list, plus position changes, each with a total
 * count.
 */
package ru.calbeto.taxi.driver.app;

public interface ItemCallback {
    void onItemsLoaded(String[] items, int index, int total);

    void onPositionChanged(int position, int total);

    void onItemsUpdated(String[] items, int index, int total);
}
