package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListItem2;

/**
 * Looks up the clicked item through the parent's adapter and hands it to showCommandDialog. The cast
 * assumes every item is a ListItem2.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    final CustomizingGridFragment gridFragment;

    GridItemClickListener(CustomizingGridFragment gridFragment) {
        this.gridFragment = gridFragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        ListItem2 cmd = (ListItem2) parent.getItemAtPosition(position);
        gridFragment.showCommandDialog(cmd);
    }
}
