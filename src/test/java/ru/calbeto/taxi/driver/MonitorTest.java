package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The monitor screen opens with its layout. */
@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    @Test
    public void monitorScreenOpens() {
        MonitorActivity monitor = Robolectric.buildActivity(MonitorActivity.class).setup().get();
        ViewGroup content = monitor.findViewById(android.R.id.content);
        assertNotNull(content);
        assertTrue("the monitor layout is shown", content.getChildCount() > 0);
    }
}
