/*
 * Receives clicks on a TimedIndicator, with or without a position, and position changes.
 */
package ru.calbeto.taxi.driver.ui;

public interface ItemClickListener {
    void onItemClick(TimedIndicator timedIndicator);

    void onItemClickAt(TimedIndicator timedIndicator, int position);

    void onPositionChanged(int position);
}
