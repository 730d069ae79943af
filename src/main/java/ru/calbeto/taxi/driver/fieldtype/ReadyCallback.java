/*
 * Callback that ReadyTextClickListener runs when a TextItem's ready control is clicked.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface ReadyCallback {
    void onReady();
}
