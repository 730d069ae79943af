/*
 * Forwards each tapped row's item, cast to ListItem2, to the fragment's showCommandDialog. It is
 * only attached in the CommandListAdapter branch, whose rows hold ListItem2 items.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListItem2;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final CustomizingListFragment fragment;

    ItemClickListener(CustomizingListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListItem2 command = (ListItem2) parent.getItemAtPosition(position);
        fragment.showCommandDialog(command);
    }
}
