/*
 * Plain holder for a list row's label, icon, container and divider views.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItemViewHolder
{
	TextView label;
	ImageView icon;
	View container;
	View divider;
}
