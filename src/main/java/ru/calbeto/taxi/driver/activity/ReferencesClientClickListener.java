/*
 * Click handler that calls the client references activity's toggleBackgroundColor on each click
 * and does nothing else.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

/**
 * Each click shares the client referral text (toggleBackgroundColor).
 */
class ReferencesClientClickListener implements View.OnClickListener
{
	final ActivityReferencesClient activity;

	ReferencesClientClickListener(ActivityReferencesClient activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.toggleBackgroundColor();
	}
}
