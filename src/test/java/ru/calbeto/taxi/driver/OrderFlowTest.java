package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.app.taxometer.OrderJournal;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.commands.AuctionFragment;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.CustomizingListFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** Orders against the dispatch stand-in: offers and the answer to them; an order's stages and its journal. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    private Fragment popup(String orderId) {
        return app.activity.get().getSupportFragmentManager().findFragmentByTag(orderId);
    }

    private void loggedOn() throws Exception {
        app = new AppHarness("1001", "secret");
        app.server.addOrder("A-17", "Lenina 1", "Mira 5", 300);
        // the order screens' commands: on the way 16 (table 89), waiting 17 (90), ride 18 (87)
        app.server.addTableRow(89, 16, "Arrived");
        app.server.addTableRow(90, 17, "With client");
        app.server.addTableRow(87, 18, "Finish");
        app.start();
        app.connect();
        assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
    }

    @Test
    public void offerShowsAndIsTaken() throws Exception {
        loggedOn();
        assertEquals(1, app.server.pushOffer("A-17"));
        assertTrue("the offer pops up", app.waitFor(() -> popup("A-17") instanceof AuctionFragment, 10000));
        View view = popup("A-17").getView();
        assertEquals("Lenina 1 -> Mira 5, 300", ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertEquals("300", ((TextView) view.findViewById(R.id.selected_price)).getText().toString());
        assertEquals("5 min", ((TextView) view.findViewById(R.id.selected_time)).getText().toString());

        view.findViewById(R.id.moreTime).performClick();
        view.findViewById(R.id.btnPromptPriceContainer).performClick();
        assertTrue("the stand-in has the answer", app.waitFor(() -> app.server.answer("A-17") != null, 10000));
        assertArrayEquals(new int[] {300, 10}, app.server.answer("A-17"));
        assertTrue("the popup closes", app.waitFor(() -> popup("A-17") == null, 5000));
    }

    @Test
    public void auctionBidIsRaisedAndSent() throws Exception {
        loggedOn();
        app.server.pushOffer("A-17");
        assertTrue(app.waitFor(() -> popup("A-17") instanceof AuctionFragment, 10000));
        View view = popup("A-17").getView();
        TextView button = view.findViewById(R.id.btnPromptPrice);
        assertEquals(app.activity.get().getString(R.string.auction_take), button.getText().toString());
        view.findViewById(R.id.morePrice).performClick();
        assertEquals("330", ((TextView) view.findViewById(R.id.selected_price)).getText().toString());
        assertEquals("a raised price is offered, not taken", app.activity.get().getString(R.string.auction_offer_price),
                button.getText().toString());
        view.findViewById(R.id.btnPromptPriceContainer).performClick();
        assertTrue(app.waitFor(() -> app.server.answer("A-17") != null, 10000));
        assertArrayEquals(new int[] {330, 5}, app.server.answer("A-17"));
    }

    @Test
    public void offerClosedSendsNoAnswer() throws Exception {
        loggedOn();
        app.server.pushOffer("A-17");
        assertTrue(app.waitFor(() -> popup("A-17") instanceof AuctionFragment, 10000));
        popup("A-17").getView().findViewById(R.id.close).performClick();
        assertTrue("the popup closes", app.waitFor(() -> popup("A-17") == null, 5000));
        assertNull("no answer sent", app.server.awaitPacket(DispatchServer.OFFER_ANSWER, 1000));
        assertNull(app.server.answer("A-17"));
    }

    /** The order, its took screen's command 13 named by a server string. */
    private void orderTaken() throws Exception {
        app.server.addString(DispatchServer.COMMAND_NAMES + 13, "On my way");
        app.server.pushOrder(4711, "Lenina 1");
        assertTrue("the order opens at took", app.waitFor(() -> TaxometerController.getInstance().getState() == 1
                && commandButton() != null, 10000));
        assertEquals("4711", OrderJournal.getInstance().getOrderId());
    }

    /** Presses the screen's command of this name; the stand-in then has the journal step (confirmed, if it confirms). */
    private void report(String command, int step) throws Exception {
        assertTrue(command, app.waitFor(() -> commandButton() != null
                && command.equals(((TextView) commandButton()).getText().toString()), 10000));
        Thread.sleep(1000); // the journal sends at most once a second
        commandButton().performClick();
        assertTrue("the stand-in has step " + step, app.waitFor(() -> app.server.journalSteps("4711").contains(step)
                && (!app.server.confirmJournal || OrderJournal.getInstance().getNextStep() == 0), 10000));
    }

    @Test
    public void orderGoesThroughItsStagesAndTheJournalReportsThem() throws Exception {
        loggedOn();
        orderTaken();
        report("On my way", 2);
        assertEquals(2, TaxometerController.getInstance().getState());
        report("Arrived", 3);
        assertEquals(3, TaxometerController.getInstance().getState());
        report("With client", 4);
        assertEquals(4, TaxometerController.getInstance().getState());
        report("Finish", 6);
        assertEquals(6, TaxometerController.getInstance().getState());
        assertEquals(Arrays.asList(2, 3, 4, 6), app.server.journalSteps("4711"));
    }

    @Test
    public void unconfirmedStepsAreSentAgainAfterARestart() throws Exception {
        loggedOn();
        app.server.confirmJournal = false;
        orderTaken();
        report("On my way", 2);
        report("Arrived", 3);
        report("With client", 4);
        report("Finish", 6);
        assertEquals("step 2 still awaits its confirmation", 2, OrderJournal.getInstance().getNextStep());
        app.stop();

        app = new AppHarness("1001", "secret");
        app.start();
        app.connect();
        assertTrue("the logon carries the kept steps", app.waitFor(() -> app.server.journalSteps("4711").size() == 4, 15000));
        assertEquals(Arrays.asList(2, 3, 4, 6), app.server.journalSteps("4711"));
        assertEquals("4711", OrderJournal.getInstance().getOrderId());
    }

    /** The main command of the order screen shown inside the main screen. */
    private View commandButton() {
        for (Fragment f : app.shownFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof CustomizingListFragment && f.getView() != null) {
                View container = f.getView().findViewById(R.id.btnFirstContainer);
                if (container != null && container.getVisibility() == View.VISIBLE) return f.getView().findViewById(R.id.b_first_command);
            }
        }
        return null;
    }
}
