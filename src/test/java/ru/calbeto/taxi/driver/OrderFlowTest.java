package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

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
    public void offerClosedSendsNoAnswer() throws Exception {
        loggedOn();
        app.server.pushOffer("A-17");
        assertTrue(app.waitFor(() -> popup("A-17") instanceof AuctionFragment, 10000));
        popup("A-17").getView().findViewById(R.id.close).performClick();
        assertTrue("the popup closes", app.waitFor(() -> popup("A-17") == null, 5000));
        assertNull("no answer sent", app.server.awaitPacket(DispatchServer.OFFER_ANSWER, 1000));
        assertNull(app.server.answer("A-17"));
    }

    @Test
    public void orderGoesOnTheWayAndTheJournalReportsIt() throws Exception {
        loggedOn();
        app.server.addString(DispatchServer.COMMAND_NAMES + 13, "On my way");
        app.server.pushOrder(4711, "Lenina 1");
        assertTrue("the order opens at took", app.waitFor(() -> TaxometerController.getInstance().getState() == 1
                && commandButton() != null, 10000));
        assertEquals("4711", OrderJournal.getInstance().getOrderId());

        assertEquals("On my way", ((TextView) commandButton()).getText().toString());
        commandButton().performClick();
        assertTrue("the stand-in has step 2 (on the way)", app.waitFor(() -> app.server.journalSteps("4711").contains(2), 10000));
        assertEquals(2, TaxometerController.getInstance().getState());
        assertEquals("the sent step is confirmed", 0, OrderJournal.getInstance().getNextStep());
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
