/*
 * Forwards a click on the take-order container to the fragment's takeOrder, which ignores repeats.
 */
package ru.calbeto.taxi.driver.commands;

import android.view.View;

class TakeOrderClickListener implements View.OnClickListener {
	final TakeOrderFragment fragment;
	TakeOrderClickListener(TakeOrderFragment dataSegmentToList) {
		this.fragment = dataSegmentToList;
	}


	@Override
	public void onClick(View v) {
		fragment.takeOrder();
	}
}
