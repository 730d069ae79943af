/*
 * Closes whichever dialog it is attached to when a button is pressed.
 */
package ru.calbeto.location;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
