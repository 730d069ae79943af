/*
 * Host operations a popup can use: refresh, show a message with an icon, dismiss, supply a Table.
 */
package ru.calbeto.taxi.driver.commands;

import ru.calbeto.taxi.driver.model.Table;

public interface PopupCallbacks {
    public void onRefresh2();
    public void showMessage(String label, int icon);
    public void dismiss();
    public Table getSource();
}
