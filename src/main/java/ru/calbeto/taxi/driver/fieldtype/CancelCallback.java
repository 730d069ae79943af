/*
 * Callback that CancelTextClickListener runs when a TextItem's cancel control is clicked.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface CancelCallback {
    void onCancel();
}
