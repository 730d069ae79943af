/*
 * Closes the send-message screen with RESULT_CANCELED. Any exception goes to ErrorReporter and
 * does not leave the click handler.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class SendMessageCancelListener implements View.OnClickListener
{
	final ActivitySendMessageToMaxima activity;

	SendMessageCancelListener(ActivitySendMessageToMaxima activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		catch (Exception e)
		{
			ErrorReporter.reportError("Ошибка при закрытии окна", e);
		}
	}
}
