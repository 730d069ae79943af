/*
 * Click handler that calls the references activity's toggleBackgroundColor on each click and does
 * nothing else.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

/**
 * Each click shares the referral text (toggleBackgroundColor).
 */
class ReferencesClickListener implements View.OnClickListener
{
	final ActivityReferences activity;

	ReferencesClickListener(ActivityReferences activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.toggleBackgroundColor();
	}
}
