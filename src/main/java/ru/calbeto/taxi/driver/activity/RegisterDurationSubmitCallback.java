/*
 * Runs when a text message is cancelled. A cancel id of zero or less closes registration with
 * RESULT_CANCELED. Otherwise a blocking message is shown and the message's uid, process, step and
 * cancel id go to registrationFlow.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.messages2.TextMessage;
import ru.calbeto.taxi.driver.fieldtype.CancelCallback;

class RegisterDurationSubmitCallback implements CancelCallback
{
	final ActivityRegister activity;
	final TextMessage info;

	RegisterDurationSubmitCallback(ActivityRegister activity, TextMessage info)
	{
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onCancel()
	{
		if (info.getCancelId() <= 0)
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		else
		{
			activity.showBlockingMessage("");
			activity.registrationFlow.submit(info.getUid(), info.getProcess(), info.getStep(), info.getCancelId());
		}
	}
}
