/*
 * Logs the driver on from the login screen against AppHarness's DispatchServer, in three outcomes.
 * A right password reaches the main screen and moves the app's clock to the server's shifted time.
 * A wrong one leaves the login screen with the server's refusal text shown in place of the
 * connecting dialog. An empty login is refused before anything is sent, and the next Connect still
 * logs on. stop restores the DriverSettings time offset, which that singleton would otherwise
 * carry into later tests.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.LoginFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** The driver logs in from the launcher's login screen to the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHarness app;
    /**
     * Read when JUnit creates the instance, once for each test method, before the test changes
     * anything.
     */
    private final long offset = DriverSettings.getInstance().getTimeOffset();

    @After
    public void stop() {
        app.stop();
        DriverSettings.getInstance().setTimeOffset(offset);
    }

    @Test
    public void rightPasswordReachesTheMainScreen() throws Exception {
        app = new AppHarness("1001", "secret");
        // The server's clock is set three hours (3 * 3600000 ms) ahead, so a clock that follows it
        // is clearly apart from the device's.
        app.server.clockShift = 3 * 3600000L;
        app.start();
        assertTrue(app.shownFragment() instanceof LoginFragment);
        app.connect();
        // The LOGON frame's first two strings must be the login and password the harness was
        // given.
        DispatchServer.Frame logon = app.server.awaitPacket(DispatchServer.LOGON, 15000);
        assertNotNull("the app sent its logon", logon);
        assertEquals("1001", logon.string(0));
        assertEquals("secret", logon.string(1));
        assertTrue("main screen shown", app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
        // the server's time (3) came after the params: the app's clock follows the server's
        assertTrue("clock follows the server", app.waitFor(() -> Math.abs(DriverSettings.getInstance().getCorrectedTime()
                - System.currentTimeMillis() - app.server.clockShift) < 5000, 5000));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        app = new AppHarness("1001", "wrong");
        app.start();
        app.connect();
        // Taken right after connect, so this is the connecting dialog, kept to check later that it
        // closed.
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue("connecting shown", connecting.isShowing());
        assertNotNull(app.server.awaitPacket(DispatchServer.LOGON, 15000));
        // TaxiService turns the refusal (type 2) into event 4, which closes the connecting dialog, and
        // shows the server's text
        assertTrue("the server's message shown", app.waitFor(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            TextView text = shown == null ? null : (TextView) shown.findViewById(android.R.id.message);
            // contentEquals compares the fixed text with the CharSequence the TextView holds.
            return shown.isShowing() && text != null && DispatchServer.REFUSED_TEXT.contentEquals(text.getText());
        }, 5000));
        assertFalse("connecting closed", connecting.isShowing());
        assertTrue(app.shownFragment() instanceof LoginFragment);
    }

    @Test
    public void emptyLoginIsRefusedAndTheNextConnectLogsOn() throws Exception {
        app = new AppHarness("", "secret");
        app.start();
        assertEquals("", ((TextView) app.activity.get().findViewById(R.id.login)).getText().toString());
        app.connect();
        Dialog connecting = ShadowDialog.getLatestDialog();
        // refused before sending: the attempt ends and the connecting dialog closes
        assertTrue("connecting closed", app.waitFor(() -> !connecting.isShowing(), 5000));
        // A short 100 ms wait is enough, because the refusal happens inside the app and no packet
        // is expected at all.
        assertNull("no logon sent", app.server.awaitPacket(DispatchServer.LOGON, 100));
        assertTrue(app.shownFragment() instanceof LoginFragment);

        ((TextView) app.activity.get().findViewById(R.id.login)).setText("1001");
        app.connect();
        assertNotNull("the next Connect logs on", app.server.awaitPacket(DispatchServer.LOGON, 15000));
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
    }
}
