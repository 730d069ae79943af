/*
 * Ties an inflated item row's root view to its ItemAdapter.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.view.View;

class ItemHolder {
	public View rootView;

	final ItemAdapter owner;
	ItemHolder(ItemAdapter owner) {
		this.owner = owner;
	}
}
