/*
 * Drives GpsListener through Robolectric's shadow location manager with three fixes: a priming
 * fix, a fix after the 2 s and 5 s gates, and a fix after a restart. It checks what the registered
 * CoordinateListener hears and what the static getter and hasGoodSignal report. The listener is
 * removed and listening stopped at the end, because the singleton outlives the test.
 */
package ru.calbeto.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.calbeto.taxi.driver.AppHarness;

@RunWith(RobolectricTestRunner.class)
public class GpsListenerTest {

    @Test
    public void locationFromTheShadowReachesListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<double[]> heard = new ArrayList<>();
        CoordinateListener listener = new CoordinateListener() {
            public void onCoordinatesUpdated(boolean isDefault, double latitude, double longitude,
                    double avgSpeed, long time, int accuracy) {
                heard.add(new double[] {latitude, longitude});
            }
        };
        GpsListener gps = GpsListener.getInstance();
        // The singleton outlives one test's application: use the manager it listens to.
        LocationManager manager = gps.locationManager;
        // Reset so that this test's first fix is the one treated as priming, whatever earlier
        // tests left on the shared singleton.
        gps.resetLastLocation();
        GpsListener.addListener(listener);
        gps.startListening();

        shadowOf(manager).simulateLocation(AppHarness.fix(55.75, 37.61));
        // Idling the main looper runs the location callbacks queued by simulateLocation.
        shadowOf(Looper.getMainLooper()).idle();
        // The first fix only primes the listener; fixes closer than 2 s apart are not dispatched,
        // and the location manager holds back fixes within the 5 s update interval.
        Thread.sleep(2100);
        // Real time has now passed the 2 s gap; looper time is advanced past the 5 s interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(manager).simulateLocation(AppHarness.fix(55.76, 37.62));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one fix was heard: the priming fix at 55.75 is absent, and the second fix
        // arrives with its own coordinates.
        assertEquals(1, heard.size());
        assertEquals(55.76, heard.get(0)[0], 1e-9);
        assertEquals(37.62, heard.get(0)[1], 1e-9);
        // The static getter reports the last dispatched fix, not the priming one.
        assertEquals(55.76, GpsListener.getLatitude(), 1e-9);
        assertTrue(gps.hasGoodSignal());

        // listening again, the next good fix counts as a good signal again
        gps.stopListening();
        // After a stop and start, the third fix, sent 6 s of looper time later, must again count
        // as a good signal.
        gps.startListening();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        shadowOf(manager).simulateLocation(AppHarness.fix(55.77, 37.63));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("a good fix after a restart", gps.hasGoodSignal());
        GpsListener.removeListener(listener);
        gps.stopListening();
    }
}
