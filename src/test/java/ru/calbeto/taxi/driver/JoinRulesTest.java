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
        screen.addOptionSimple(true, 61, "На линии", 0);
        screen.addOptionSimple(true, 101, "Печатный", 1);
        Vector items = screen.getDisplayItems(context);
        assertEquals(1, items.size());
        assertEquals(61, ((ListEntry) items.elementAt(0)).id);
    }

    /** The time the main screen's messages and the order journal are stamped with. */
    @Test
    public void correctedTimeKeepsRealTimeAndUndoesAClockJump() {
        DriverSettings settings = DriverSettings.getInstance();
        settings.setTimeOffset(0);
        settings.getCorrectedTime();
        // six minutes pass between two calls: the wall clock read at the first is six minutes back
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(6));
        settings.lastCallTime -= 360000;
        assertEquals(System.currentTimeMillis(), settings.getCorrectedTime(), 1000);
        // the clock is set six minutes on with no time passing: the corrected time stays
        settings.lastCallTime -= 360000;
        assertEquals(System.currentTimeMillis() - 360000, settings.getCorrectedTime(), 1000);
    }

    @Test
    public void logonNeedsLoginAndPassword() {
        try {
            new DriverLogPacket(RuntimeEnvironment.getApplication(), "", "secret", 0, null);
            fail("an empty login makes no logon packet");
        } catch (ProtocolException e) {
            assertTrue(e.getMessage().length() > 0);
        }
    }
}
