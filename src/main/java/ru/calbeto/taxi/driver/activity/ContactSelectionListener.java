/*
 * Callback that receives the current selection Vector each time ContactListAdapter.toggleContact
 * changes it.
 */
package ru.calbeto.taxi.driver.activity;

import java.util.Vector;

public interface ContactSelectionListener {
    void onSelectionChanged(Vector contacts);
}
