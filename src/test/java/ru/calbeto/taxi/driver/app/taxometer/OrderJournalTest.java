/*
 * Opens OrderJournal on Robolectric's application with a writable database from OrderDbHelper,
 * sets order "7", and checks which step getNextStep gives as times are recorded and as
 * onJournalDataReceived confirms steps. The tests show that the setters feed steps 1, 2 and 4, and
 * that setCompleteInfo feeds step 7. Re-recording a step brings it back. setOrderId with the same
 * id keeps the recorded times, while a new id clears them.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order journal's step rules: which step goes out next, and what a server's confirmation covers. */
@RunWith(RobolectricTestRunner.class)
public class OrderJournalTest {
    private OrderJournal journal;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        OrderDbHelper helper = new OrderDbHelper(context);
        // init must run before getInstance. Every test re-inits here, then sets the order id, so
        // each test starts from the journal of order "7".
        OrderJournal.init(context, helper.getWritableDatabase(), helper);
        journal = OrderJournal.getInstance();
        journal.setOrderId("7");
    }

    @Test
    public void stepsGoOutInOrderAndAConfirmationCoversTheEarlierOnes() {
        journal.setTookOrderTime(1000L);
        journal.setHasLeft(2000L);
        journal.setWithClient(3000L);
        assertEquals(1, journal.getNextStep());
        // Steps 1, 2 and 4 are recorded and nothing set step 3, so the step after 2 that still
        // goes out is 4.
        assertEquals(4, journal.findNextStep((byte) 2));
        journal.onJournalDataReceived((byte) 2);
        assertEquals("steps 1 and 2 confirmed", 4, journal.getNextStep());
        // Step 2 was already confirmed. A new time for it makes it owed again, and it comes ahead
        // of step 4.
        journal.setHasLeft(2500L);
        assertEquals("a step recorded again goes out again", 2, journal.getNextStep());
        journal.onJournalDataReceived((byte) 4);
        assertEquals(0, journal.getNextStep());

        journal.setOrderId("7");
        assertEquals("the same order keeps its journal", 2500L, journal.getHasLeft());
        journal.setOrderId("8");
        assertEquals("another order starts a blank one", 0L, journal.getHasLeft());
    }

    @Test
    public void confirmedCompleteInfoIsNotAskedAgainByACostChange() {
        journal.setCompleteInfo(true);
        assertEquals(7, journal.getNextStep());
        journal.onJournalDataReceived((byte) 7);
        // Changing the total cost after step 7 is confirmed leaves nothing owed.
        journal.setTotalCost(450.0);
        assertEquals(0, journal.getNextStep());
    }
}
