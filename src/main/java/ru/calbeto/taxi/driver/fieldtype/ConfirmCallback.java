/*
 * Callback interface with one method, onConfirm, which takes no arguments.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface ConfirmCallback {
  public void onConfirm();
}
