package ru.calbeto.taxi.driver.activity;

import android.view.View;

/**
 * Each click switches the activity's background color.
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
