/*
 * Caches a file row's label and icon views; each stays null when the activity supplies no id for
 * it.
 */
package ru.calbeto.taxi.driver.activity;

import android.widget.ImageView;
import android.widget.TextView;

class FileListViewHolder
{
	final FileListAdapter adapter;

	public TextView label;
	public ImageView icon;

	FileListViewHolder(FileListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
