/*
 * Confirms the chosen file. It returns the file's path to the caller in the "result" extra with
 * RESULT_OK and closes the picker.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

class FileSelectConfirmListener implements DialogInterface.OnClickListener
{
	final ActivitySelectFile activity;
	final FileEntry entry;

	FileSelectConfirmListener(ActivitySelectFile activity, FileEntry entry)
	{
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent();
		Bundle extras = new Bundle();
		extras.putString("result", entry.path);
		intent.putExtras(extras);
		// The result is set before finish so that it is delivered when the activity closes.
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}
}
