/*
 * Runs when a single-field step is cancelled. A cancel id of zero or less closes registration with
 * RESULT_CANCELED. Otherwise a blocking message is shown and the field's uid, process, step and
 * cancel id go to registrationFlow.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.messages2.SingleFieldView;
import ru.calbeto.taxi.driver.fieldtype.CancelCallback2;

class RegisterFieldDurationCallback implements CancelCallback2
{
	final ActivityRegister activity;
	final SingleFieldView field;

	RegisterFieldDurationCallback(ActivityRegister activity, SingleFieldView field)
	{
		this.activity = activity;
		this.field = field;
	}

	@Override
	public void onCancel()
	{
		if (field.getCancelId() <= 0)
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		else
		{
			activity.showBlockingMessage("");
			activity.registrationFlow.submit(field.getUid(), field.getProcess(), field.getStep(), field.getCancelId());
		}
	}
}
