/*
 * When dismissed, asks registrationFlow to show the registration view captured when this callback
 * was built.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.messages2.RegistrationView;
import ru.calbeto.taxi.driver.fieldtype.DismissCallback;

class RegisterEntrySubmitCallback implements DismissCallback
{
	final ActivityRegister activity;
	final RegistrationView entry;

	RegisterEntrySubmitCallback(ActivityRegister activity, RegistrationView entry)
	{
		this.activity = activity;
		this.entry = entry;
	}

	@Override
	public void onDismiss()
	{
		activity.registrationFlow.showView(entry);
	}
}
