package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.LoginFragment;

/** The driver logs in from the launcher's login screen to the dispatch stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void rightPasswordReachesTheMainScreen() throws Exception {
        app = new AppHarness("1001", "secret");
        app.start();
        assertTrue(app.shownFragment() instanceof LoginFragment);
        app.connect();
        DispatchServer.Frame logon = app.server.awaitPacket(DispatchServer.LOGON, 15000);
        assertNotNull("the app sent its logon", logon);
        assertEquals("1001", logon.string(0));
        assertEquals("secret", logon.string(1));
        assertTrue("main screen shown", app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        app = new AppHarness("1001", "wrong");
        app.start();
        app.connect();
        assertNotNull(app.server.awaitPacket(DispatchServer.LOGON, 15000));
        app.waitFor(() -> false, 3000);
        assertTrue(app.shownFragment() instanceof LoginFragment);
    }
}
