/*
 * Dialog click handler that opens the store page of the maps app through a market: URI and then
 * closes the dialog, whichever button was pressed.
 */
package ru.calbeto.location;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store page of Google Maps so that the driver can install it.
 */
final class InstallMapListener implements DialogInterface.OnClickListener {
	private final Context context;

	InstallMapListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps"));
		// A context that is not an activity can start an activity only with
		// FLAG_ACTIVITY_NEW_TASK, so the flag lets any context be passed in.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		dialog.dismiss();
	}
}
