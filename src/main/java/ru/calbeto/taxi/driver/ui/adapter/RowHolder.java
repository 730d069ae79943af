/*
 * Holds a row's root view, its title, subtitle and price texts, its icon and its checkbox, along
 * with the CustomizingListAdapter that owns the row.
 */
package ru.calbeto.taxi.driver.ui.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class RowHolder {
	public TextView titleView;
	public TextView subtitleView;
	public TextView priceView;
	public View rootView;
	public ImageView iconView;
	public CheckBox checkBox;

	final CustomizingListAdapter owner;
	protected RowHolder(CustomizingListAdapter owner) {
		this.owner = owner;
	}
}
