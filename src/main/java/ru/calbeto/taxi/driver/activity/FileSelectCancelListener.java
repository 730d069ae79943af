/*
 * Handles the dialog's cancel button by cancelling the dialog, so the picker stays on its current
 * folder.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

class FileSelectCancelListener implements DialogInterface.OnClickListener
{
	final ActivitySelectFile activity;

	FileSelectCancelListener(ActivitySelectFile activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
