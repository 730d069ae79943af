/*
 * Offers a helper for showing an AlertDialog; showAlert passes its dialog and cancel flag on to
 * showAlertInternal with modal set to false.
 */
package ru.calbeto.taxi.driver.util;

import android.content.Context;

public final class AlertDialogs
{
	public static void showAlert(Context context, android.support.v7.app.AlertDialog builder,
			boolean canCancel)
	{
		showAlertInternal(context, builder, canCancel, false);
	}


	public static void showAlertInternal(final Context context,
			final android.support.v7.app.AlertDialog builder, final boolean canCancel, final boolean modal)
	{
	}
	
}
