/*
 * Takes the CommandData at the newly selected position from the selector's items and passes it to
 * selectItem, so a selection change acts like a tap; losing the selection does nothing.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.util.CommandData;

class SelectorItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final PopupSelectorFragment fragment;
    SelectorItemSelectedListener(PopupSelectorFragment fragment) {
        this.fragment = fragment;
    }
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        CommandData item = (CommandData) fragment.selector.getItems().elementAt(position);
        fragment.selectItem(item);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
