/*
 * Click handler that calls the web activity's dismissBlockingMessage and does nothing else.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class WebRefreshClickListener implements View.OnClickListener
{
	final ActivityWeb activity;

	WebRefreshClickListener(ActivityWeb activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.dismissBlockingMessage();
	}
}
