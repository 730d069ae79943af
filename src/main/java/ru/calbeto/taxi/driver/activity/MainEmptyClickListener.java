/*
 * Click handler for the main screen whose onClick does nothing.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

class MainEmptyClickListener implements View.OnClickListener
{
	final MainActivity activity;

	MainEmptyClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
	}
}
