/*
 * Handles a pick in the dialog built by showCommandDialog. The position is mapped to an id through
 * the screen's menuItems; id 255 shows the item's hint, and any other id runs that command on the
 * item's title. The dialog is then dismissed.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.ui.ListEntry;
import ru.calbeto.taxi.driver.ui.ListItem2;

class CommandSelectListener implements DialogInterface.OnClickListener {
    final ListItem2 item;
    final CommandScreen screen;

    CommandSelectListener(CommandScreen firstCommandScreen, ListItem2 listItem2) {
        screen = firstCommandScreen;
        item = listItem2;
    }

    @Override
    public void onClick(DialogInterface dlg, int position) {
        final int itemId = ((ListEntry) screen.menuItems.elementAt(position)).id;
        if (itemId == 255) {
            screen.callHandler.onWarning2(item.getHint());
        } else {
            screen.onItemsSelected(
                    new String[]{item.getTitle()},
                    itemId,
                    screen.dataSource.getTypeId());
        }
        dlg.dismiss();
    }
}
