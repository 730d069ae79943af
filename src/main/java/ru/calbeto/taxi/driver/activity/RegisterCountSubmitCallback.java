/*
 * Runs when a text message reports ready. A success id of zero or less closes registration with
 * RESULT_CANCELED. Otherwise a blocking message is shown and the message's uid, process, step and
 * success id go to registrationFlow.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.messages2.TextMessage;
import ru.calbeto.taxi.driver.fieldtype.ReadyCallback;

class RegisterCountSubmitCallback implements ReadyCallback
{
	final ActivityRegister activity;
	final TextMessage info;

	RegisterCountSubmitCallback(ActivityRegister activity, TextMessage info)
	{
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onReady()
	{
		if (info.getSuccessId() <= 0)
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		else
		{
			activity.showBlockingMessage("");
			activity.registrationFlow.submit(info.getUid(), info.getProcess(), info.getStep(), info.getSuccessId());
		}
	}
}
