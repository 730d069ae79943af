/*
 * Handles a tap on an address row's delete control: it reads the row position from the view's tag,
 * marks the adapter modified, passes the item to onItemClicked and reports any exception.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.view.View;

import ru.calbeto.taxi.driver.app.PlaceInfo;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class ItemClickListener implements View.OnClickListener {
	final AddressListAdapter adapter;

	ItemClickListener(AddressListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		try {
			Object tag = view.getTag();
			final int index = (Integer)tag;
			adapter.modified = true;
			adapter.onItemClicked(index, (PlaceInfo)adapter.items.elementAt(index));
		} catch (Exception ex) {
			ErrorReporter.showError(adapter.context, ex);
		}
	}
}
