/*
 * Callback run when the user cancels a value-input screen.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface CancelCallback2 {

  public void onCancel();

}
