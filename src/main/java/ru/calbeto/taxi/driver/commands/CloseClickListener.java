/*
 * Forwards a click on the close control to the owning fragment's cancelOrder.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final TakeOrderFragment fragment;
	CloseClickListener(TakeOrderFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.cancelOrder();
	}
}
