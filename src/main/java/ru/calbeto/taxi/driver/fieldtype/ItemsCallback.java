/*
 * Callback interface that receives a Vector of items through onItems.
 */
package ru.calbeto.taxi.driver.fieldtype;

import java.util.Vector;

public interface ItemsCallback {
  public void onItems(Vector items);
}
