/*
 * Two unit checks that need an Android context but no server: a BonusRow's display items leave out
 * the options in a printable range, and DriverLogPacket refuses an empty login with a
 * ProtocolException that carries a message.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.taxi.driver.packet.DriverLogPacket;
import ru.calbeto.taxi.driver.ui.BonusRow;
import ru.calbeto.taxi.driver.ui.ListEntry;

/** The rules the login and main-screen jobs rest on, one each. */
@RunWith(RobolectricTestRunner.class)
public class JoinRulesTest {

    @Test
    public void menuGridTakesTheNonPrintableCommandsOnly() {
        Context context = RuntimeEnvironment.getApplication();
        // as DisconnectState builds the screen after logon: its commands come from table 74
        BonusRow screen = new BonusRow(false, 35, "title", null, null, 0, null, null, "", 60000, (short) 74, 0,
                (short) 0, 0, false, false, (byte) 0);
        // Two options go in, ids 61 and 101; only 61 may come out, because 101 lies in a printable
        // range.
        screen.addOptionSimple(true, 61, "На линии", 0);
        screen.addOptionSimple(true, 101, "Печатный", 1);
        // getDisplayItems gives a raw Vector, so each element is cast to ListEntry.
        Vector items = screen.getDisplayItems(context);
        assertEquals(1, items.size());
        assertEquals(61, ((ListEntry) items.elementAt(0)).id);
    }

    @Test
    public void logonNeedsLoginAndPassword() {
        try {
            // Refused before any connection: only the context and the empty login are involved.
            new DriverLogPacket(RuntimeEnvironment.getApplication(), "", "secret", 0, null);
            fail("an empty login makes no logon packet");
        } catch (ProtocolException e) {
            // Only that the refusal has some message is checked, not its wording.
            assertTrue(e.getMessage().length() > 0);
        }
    }
}
