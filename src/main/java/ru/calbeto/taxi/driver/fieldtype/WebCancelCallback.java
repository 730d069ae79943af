/*
 * Callback that CancelWebClickListener runs when a WebItem's cancel control is clicked.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface WebCancelCallback {
    void onCancel();
}
