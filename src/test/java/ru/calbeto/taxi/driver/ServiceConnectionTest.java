/*
 * Checks TaxiService's link to a DispatchServer through AppHarness. Each test builds the harness
 * with an account, logs on, waits for ConnectedFragment, and then disturbs the link. The first
 * test sets a short ping timeout, which must cause no new logon. In the second, the server stops,
 * so the app must move to the next entry of the servers preference and reorder the list. In the
 * third, a raw socket cuts a frame short. In the last, two location fixes are simulated, and the
 * second must arrive as a GPS packet. Teardown stops the harness and, when one was made, the
 * second server.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.calbeto.location.SpeedTracker;
import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;

/** TaxiService's link to the dispatch stand-in: pings, a dropped link, GPS fixes. */
@RunWith(RobolectricTestRunner.class)
public class ServiceConnectionTest {
    private AppHarness app;
    /**
     * Made only by the reconnect test; null in the others, hence the guard in teardown.
     */
    private DispatchServer second;

    @After
    public void stop() {
        app.stop();
        if (second != null) {
            second.stop();
        }
    }

    /**
     * A logon counts only once the server has seen LOGON and the app shows ConnectedFragment; each
     * wait allows 15 s.
     */
    private void logOn() throws Exception {
        app.start();
        app.connect();
        assertNotNull(app.server.awaitPacket(DispatchServer.LOGON, 15000));
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
    }

    @Test
    public void pingsKeepTheLink() throws Exception {
        app = new AppHarness("1001", "secret");
        // a 3 s ping timeout: the stand-in pings every second and the app must answer each
        app.server.setPingSeconds(3);
        logOn();
        // Six seconds is twice the 3 s timeout, so unanswered pings would already have dropped the
        // link and brought a new logon.
        app.waitFor(() -> false, 6000);
        assertNotNull("the app answered a ping", app.server.awaitPacket(DispatchServer.PING, 5000));
        // A 100 ms wait is enough here because the 6 s pause above has already passed.
        assertNull("no second logon: the link held", app.server.awaitPacket(DispatchServer.LOGON, 100));
        assertNull(app.server.awaitPacket(DispatchServer.DRIVER_LOGON, 100));
    }

    @Test
    public void droppedLinkReconnectsToTheNextServer() throws Exception {
        app = new AppHarness("1001", "secret");
        second = new DispatchServer(0);
        second.addAccount("1001", "secret");
        second.start();
        String first = "127.0.0.1:" + app.server.getPort(), next = "127.0.0.1:" + second.getPort();
        Application context = RuntimeEnvironment.getApplication();
        // The stopped server comes first in the list, so reconnecting must move on to the second
        // one.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("servers", first + "," + next).commit();
        logOn();

        // Stopping the first server drops the link the app is logged on with.
        app.server.stop();
        // the logon is still the first one's (TaxiService.initialConnect stays set after it): a full logon
        DispatchServer.Frame logon = second.awaitPacket(DispatchServer.LOGON, 20000);
        assertNotNull("the app logged on again at the next server", logon);
        assertEquals("1001", logon.string(0));
        // The list is rotated so that the server that answered comes first: "first,next" becomes
        // "next,first".
        assertEquals(next + "," + first, PreferenceManager.getDefaultSharedPreferences(context).getString("servers", ""));
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 10000));
    }

    @Test
    public void linkCutInsideAFrameReconnects() throws Exception {
        app = new AppHarness("1001", "secret");
        // a server that answers with the start of a frame header and hangs up, then counts the app's next connection
        java.net.ServerSocket cut = new java.net.ServerSocket(0, 2, java.net.InetAddress.getLoopbackAddress());
        // Counted down once per accepted connection, so it reaches zero only when the app has come
        // back after the cut.
        java.util.concurrent.CountDownLatch connections = new java.util.concurrent.CountDownLatch(2);
        new Thread(() -> {
            for (int i = 0; i < 2; i++) {
                try (java.net.Socket s = cut.accept()) {
                    connections.countDown();
                    // the logon is read first and the rest drained, so the app sees a clean end, not a reset
                    s.getInputStream().read(new byte[4096]);
                    // These two bytes are the start of a frame header. Shutting down the output
                    // then ends the stream in the middle of that frame.
                    s.getOutputStream().write(new byte[] {42, 0});
                    s.shutdownOutput();
                    // Drains until the app closes its side, so the socket is not reset under the
                    // app.
                    while (s.getInputStream().read() >= 0) {
                    }
                } catch (java.io.IOException ignored) {
                }
            }
        }).start();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("servers", "127.0.0.1:" + cut.getLocalPort()).commit();
        try {
            app.start();
            app.connect();
            // The latch reaches zero only when the second connection has been accepted.
            assertTrue("the app connected again", app.waitFor(() -> connections.getCount() == 0, 20000));
        } finally {
            // Closed in finally so a failed wait still releases the port and ends the accept
            // thread.
            cut.close();
        }
    }

    @Test
    public void gpsFixesReachTheServer() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The permission and high-accuracy mode let the app receive location updates in the test.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        app = new AppHarness("1001", "secret");
        logOn();

        // the first fix only primes GpsListener; the next, 2 s and the update interval later, goes on
        AppHarness.simulate(AppHarness.fix(55.75, 37.61));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A real 2.1 s sleep covers the wall-clock gap. idleFor then advances the main looper past
        // the update interval.
        Thread.sleep(2100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        AppHarness.simulate(AppHarness.fix(55.76, 37.62));
        app.waitFor(() -> false, 500);

        // GpsListener is a singleton: an earlier test's fix may have primed it, so the first fix may go too
        DispatchServer.Frame gps;
        do {
            gps = app.server.awaitPacket(DispatchServer.GPS, 10000);
        } while (gps != null && gps.doubleValue(1) != SpeedTracker.toDegreesMinutes(55.76));
        assertNotNull("the app sent its GPS packet", gps);
        // The longitude is compared within 1e-9, since both sides are doubles from the same
        // conversion.
        assertEquals(SpeedTracker.toDegreesMinutes(37.62), gps.doubleValue(2), 1e-9);
    }
}
