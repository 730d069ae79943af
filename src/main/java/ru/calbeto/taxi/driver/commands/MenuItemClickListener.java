/*
 * Passes the grid entry at the clicked position, cast to ListEntry, to the menu fragment's
 * onItemSelected; any other item type throws ClassCastException.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.ui.ListEntry;

class MenuItemClickListener implements AdapterView.OnItemClickListener {
	final MenuFragment fragment;

	MenuItemClickListener(MenuFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		fragment.onItemSelected((ListEntry) parent.getItemAtPosition(position));
	}

}
