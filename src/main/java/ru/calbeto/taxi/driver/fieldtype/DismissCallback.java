/*
 * Callback interface with one method, onDismiss, which takes no arguments.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface DismissCallback {
  public void onDismiss();
}
