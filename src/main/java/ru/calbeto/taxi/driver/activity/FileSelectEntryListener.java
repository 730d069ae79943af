/*
 * Opens the chosen folder by pointing the picker's adapter at its path, which rebuilds the rows
 * for that folder.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class FileSelectEntryListener implements DialogInterface.OnClickListener
{
	final ActivitySelectFile activity;
	final FileEntry entry;

	FileSelectEntryListener(ActivitySelectFile activity, FileEntry entry)
	{
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.adapter.setPath(entry.path);
	}
}
