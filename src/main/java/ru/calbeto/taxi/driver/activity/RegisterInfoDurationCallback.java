/*
 * Runs when a photo step completes through its action callback. A cancel id of zero or less closes
 * registration with RESULT_CANCELED. Otherwise a blocking message is shown and the step's uid,
 * process, step and cancel id are submitted.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.messages2.PhotoView;
import ru.calbeto.taxi.driver.fieldtype.ActionCallback;

class RegisterInfoDurationCallback implements ActionCallback
{
	final ActivityRegister activity;
	final PhotoView info;

	RegisterInfoDurationCallback(ActivityRegister activity, PhotoView info)
	{
		this.activity = activity;
		this.info = info;
	}

	@Override
	public void onComplete()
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
