/*
 * Steps the order's selection forward by one and shows the newly selected item's text in the time
 * view; any exception is logged, not rethrown.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

import ru.calbeto.taxi.driver.util.AppLog;

class MoreTimeClickListener implements View.OnClickListener {
	final TakeOrderFragment fragment;
	MoreTimeClickListener(TakeOrderFragment comp) {
		this.fragment = comp;
	}

	@Override
	public void onClick(View v) {
		try {
			fragment.order.moveSelection(1);
			fragment.timeView.setText(fragment.order.getSelectedItem().text);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}
}
