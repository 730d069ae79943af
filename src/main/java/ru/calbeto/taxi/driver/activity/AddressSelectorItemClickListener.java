/*
 * Forwards a tap on an address list row to the activity, which marks that position selected, then
 * refreshes the adapter so every row redraws with the new selection.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.AdapterView;

class AddressSelectorItemClickListener implements AdapterView.OnItemClickListener
{
	final ActivityAddressSelector activity;

	AddressSelectorItemClickListener(ActivityAddressSelector activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		activity.selectItem(position);
		activity.addressAdapter.notifyDataSetChanged();
	}
}
