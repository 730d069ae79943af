/*
 * Tests that a received-SMS broadcast whose body is Base64 of semicolon-separated settings fills
 * the login screen's login, password and servers fields, and logs on to the named stub dispatch
 * server when all three are given. A message naming only a server must not carry the stored
 * password there. Each test creates its own harness, and the shared @After stops it.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.commands.LoginFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** An SMS with encoded settings fills the login screen and logs in. */
@RunWith(RobolectricTestRunner.class)
public class SmsSettingsTest {
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void smsWithSettingsFillsLoginPasswordAndServers() throws Exception {
        app = new AppHarness("", "");
        MainActivity main = app.start();
        assertTrue(app.shownFragment() instanceof LoginFragment);

        String servers = "127.0.0.1:" + app.server.getPort();
        // The asserts below show the third field becoming the login, the fifth the password and
        // the last the servers.
        String settings = "taxi;0;1001;1;secret;0;" + servers;
        main.sendBroadcast(settingsSms(settings));
        app.waitFor(() -> true, 100);

        assertEquals("1001", ((TextView) main.findViewById(R.id.login)).getText().toString());
        assertEquals("secret", ((TextView) main.findViewById(R.id.password)).getText().toString());
        assertEquals(servers, ((TextView) main.findViewById(R.id.servers)).getText().toString());
        DispatchServer.Frame logon = app.server.awaitPacket(DispatchServer.LOGON, 15000);
        assertNotNull("all three given: the app logged in by itself", logon);
        assertEquals("1001", logon.string(0));
        assertEquals("secret", logon.string(1));
    }

    @Test
    public void smsNamingOnlyAServerDoesNotSendTheStoredPasswordThere() throws Exception {
        app = new AppHarness("1001", "secret");
        MainActivity main = app.start();
        // A second server holds the same account, so a logon sent to it would succeed.
        DispatchServer other = new DispatchServer(0);
        other.addAccount("1001", "secret");
        other.start();
        try {
            String servers = "127.0.0.1:" + other.getPort();
            // Login and password fields are left empty, so only the server list is given.
            main.sendBroadcast(settingsSms("taxi;0;;1;;0;" + servers));
            app.waitFor(() -> true, 100);
            assertEquals(servers, ((TextView) main.findViewById(R.id.servers)).getText().toString());
            // Null means no LOGON frame arrived at this server within the wait.
            assertNull("no logon to the server the message named", other.awaitPacket(DispatchServer.LOGON, 3000));
        } finally {
            other.stop();
        }
    }

    private static Intent settingsSms(String settings) {
        // NO_WRAP keeps the Base64 text free of line breaks.
        String body = Base64.encodeToString(settings.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {deliverPdu("1234", body)}).putExtra("format", "3gpp");
    }

    /** A GSM SMS-DELIVER PDU (3GPP TS 23.040) with a UCS-2 body, no SMSC address. */
    private static byte[] deliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER, no more messages
        // The address length counts digits, not octets, so "1234" gives 4.
        pdu.write(sender.length());
        pdu.write(0x81); // unknown numbering, ISDN
        // Digits are packed two per octet, low nibble first, and an odd count is padded with 0xF,
        // so "1234" becomes 0x21, 0x43.
        for (int i = 0; i < sender.length(); i += 2) {
            int lo = sender.charAt(i) - '0';
            int hi = i + 1 < sender.length() ? sender.charAt(i + 1) - '0' : 0xF;
            pdu.write((hi << 4) | lo);
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x08); // UCS-2
        // The service centre timestamp takes seven octets.
        byte[] stamp = {0x62, 0x21, 0x51, 0x31, 0x00, 0x00, 0x00};
        pdu.write(stamp, 0, stamp.length);
        // For UCS-2 the length counts octets, two per character, so a body of 4 characters gives
        // 8, and writing it as one byte keeps only the low eight bits.
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(ud.length);
        pdu.write(ud, 0, ud.length);
        return pdu.toByteArray();
    }
}
