/*
 * Passes the adapter's item at the clicked position, cast to ListEntry, to
 * GridMenuController.handleSelection, which skips null entries and reports any selection error.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListEntry;

class GridItemClickListener2 implements AdapterView.OnItemClickListener  {
    final GridMenuController controller;
    GridItemClickListener2(GridMenuController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        controller.handleSelection((ListEntry)parent.getItemAtPosition(position));
    }
}
