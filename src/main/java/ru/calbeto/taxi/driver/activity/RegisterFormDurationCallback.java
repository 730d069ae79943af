/*
 * Confirms leaving a registration form. The current view is cleared first in both branches. A
 * cancel id of zero or less then closes with RESULT_CANCELED; a positive one shows a blocking
 * message and submits the form's uid, process, step and cancel id.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;

import ru.calbeto.taxi.driver.messages2.FieldsListView;
import ru.calbeto.taxi.driver.messages2.RegistrationView;
import ru.calbeto.taxi.driver.fieldtype.ConfirmCallback;

class RegisterFormDurationCallback implements ConfirmCallback
{
	final ActivityRegister activity;
	final FieldsListView form;

	RegisterFormDurationCallback(ActivityRegister activity, FieldsListView form)
	{
		this.activity = activity;
		this.form = form;
	}

	@Override
	public void onConfirm()
	{
		activity.registrationFlow.showView((RegistrationView) null);
		if (form.getCancelId() <= 0)
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		else
		{
			activity.showBlockingMessage("");
			activity.registrationFlow.submit(form.getUid(), form.getProcess(), form.getStep(), form.getCancelId());
		}
	}
}
