/*
 * Runs when a web message reports ready. A success id of zero or less closes registration with
 * RESULT_CANCELED. Otherwise a blocking message is shown and the message's uid, process, step and
 * success id are submitted.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.messages2.WebMessage;
import ru.calbeto.taxi.driver.fieldtype.WebReadyCallback;

class RegisterLimitSubmitCallback implements WebReadyCallback
{
	final ActivityRegister activity;
	final WebMessage info;

	RegisterLimitSubmitCallback(ActivityRegister activity, WebMessage info)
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
