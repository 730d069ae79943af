package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.event.Message2;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.LoginFragment;
import ru.calbeto.taxi.driver.service.ServiceProxy;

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
        // TaxiService turns the refusal (type 2) into event 4 with the server's code, sent to every handler
        final List<Message2> events = new ArrayList<>();
        ServiceProxy.getInstance().registerListener(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                events.add((Message2) msg.obj);
            }
        }, false);
        app.connect();
        Dialog connecting = ShadowDialog.getLatestDialog();
        assertTrue("connecting shown", connecting.isShowing());
        assertNotNull(app.server.awaitPacket(DispatchServer.LOGON, 15000));
        assertTrue("the refusal reached the screen's handler", app.waitFor(() -> refusal(events) != null, 5000));
        assertEquals(DispatchServer.REFUSED_BAD_PASSWORD, ((Integer) refusal(events).payload).intValue());
        assertFalse("connecting closed", connecting.isShowing());
        assertTrue(app.shownFragment() instanceof LoginFragment);
    }

    private static Message2 refusal(List<Message2> events) {
        for (Message2 event : events) {
            if (event.command == 4) {
                return event;
            }
        }
        return null;
    }
}
