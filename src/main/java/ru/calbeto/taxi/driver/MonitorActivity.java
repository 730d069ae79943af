/*
 * An Android screen that only inflates the monitor layout from resources. It has no behaviour
 * beyond the standard creation call.
 */
package ru.calbeto.taxi.driver;

import android.app.Activity;
import android.os.Bundle;

import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

public class MonitorActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_monitor);
	}

}
