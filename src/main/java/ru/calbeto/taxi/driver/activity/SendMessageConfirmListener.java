/*
 * Sends the typed text through ServiceProxy's sendDeveloperMessage, then closes with RESULT_OK. If
 * sending throws, the error is reported, setResult and finish are skipped, and the screen stays
 * open with its text.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class SendMessageConfirmListener implements View.OnClickListener
{
	final ActivitySendMessageToMaxima activity;

	SendMessageConfirmListener(ActivitySendMessageToMaxima activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			String text = activity.messageView.getText().toString();
			ServiceProxy.getInstance().sendDeveloperMessage(text);
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
		}
		catch (Exception e)
		{
			ErrorReporter.reportError("Ошибка при закрытии окна", e);
		}
	}
}
