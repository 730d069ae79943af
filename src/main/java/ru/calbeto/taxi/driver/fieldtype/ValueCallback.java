/*
 * Receives the entered value. ReadyClickListener passes the fragment's raw value here.
 */
package ru.calbeto.taxi.driver.fieldtype;

public interface ValueCallback {

  public void onValue(String value);
}
