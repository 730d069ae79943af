/*
 * Runs when a web message is cancelled. A cancel id of zero or less closes registration with
 * RESULT_CANCELED. Otherwise a blocking message is shown and the message's uid, process, step and
 * cancel id go to registrationFlow.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.messages2.WebMessage;
import ru.calbeto.taxi.driver.fieldtype.WebCancelCallback;

class RegisterCountSubmitCallbackAlt implements WebCancelCallback
{
	final ActivityRegister activity;
	final WebMessage info;

	RegisterCountSubmitCallbackAlt(ActivityRegister activity, WebMessage info)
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
