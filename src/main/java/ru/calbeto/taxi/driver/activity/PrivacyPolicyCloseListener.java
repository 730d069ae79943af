/*
 * Closes the privacy policy screen with RESULT_CANCELED. Any exception while finishing goes to
 * ErrorReporter and does not propagate out of the click.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Activity;
import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class PrivacyPolicyCloseListener implements View.OnClickListener
{
	final ActivityPrivacyPolicy activity;

	PrivacyPolicyCloseListener(ActivityPrivacyPolicy activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			activity.setResult(Activity.RESULT_CANCELED);
			activity.finish();
		}
		catch (Exception e)
		{
			ErrorReporter.reportError("Ошибка при закрытии окна", e);
		}
	}
}
