/*
 * Forwards a tap on the add row to the adapter's onAddClicked, and shows any exception through
 * ErrorReporter with the adapter's context.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class AddClickListener implements View.OnClickListener {
	final AddressListAdapter adapter;

	AddClickListener(AddressListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		try {
			adapter.onAddClicked();
		} catch (Exception ex) {
			ErrorReporter.showError(adapter.context, ex);
		}
	}
}
