/*
 * Click handler for the registration screen whose onClick does nothing.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class RegisterEmptyClickListener implements View.OnClickListener
{
	final ActivityRegister activity;

	RegisterEmptyClickListener(ActivityRegister activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
	}
}
