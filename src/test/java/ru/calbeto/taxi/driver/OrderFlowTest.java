/*
 * Exercises order handling end to end. AppHarness logs on to a DispatchServer seeded with one
 * order and with screen table rows. The tests then push offers, list screens, JSON dialogs and
 * orders, press buttons in the fragments or activities the app shows, and read back what the
 * server received. Popups are found by their order id, used as the fragment tag; the order
 * screen's main button is found through commandButton, and sent commands are read from the
 * server's received frames. The TaxometerController and OrderJournal singletons hold the order's
 * state and its journal, so tests check them directly; loggedOn must run before anything reads
 * app.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing_ForStateView;
import ru.calbeto.taxi.driver.app.taxometer.OrderJournal;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.commands.AssignOrderFragment;
import ru.calbeto.taxi.driver.commands.AuctionConfirmationFragment;
import ru.calbeto.taxi.driver.commands.AuctionFragment;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.CustomizingListFragment;
import ru.calbeto.taxi.driver.commands.MapFragment;
import ru.calbeto.taxi.driver.commands.TakeOrderFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** Orders against the dispatch stand-in: offers and the answer to them; an order's stages and its journal. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {
    private AppHarness app;

    @After
    public void stop() {
        app.stop();
    }

    /**
     * Returns null once the popup's fragment is removed, which the tests use to see that it
     * closed.
     */
    private Fragment popup(String orderId) {
        return app.activity.get().getSupportFragmentManager().findFragmentByTag(orderId);
    }

    /** Logs on, with these fields added to the driver params. */
    private void loggedOn(byte[]... params) throws Exception {
        app = new AppHarness("1001", "secret");
        // The extra fields are added before start, so they reach the app in the logon's driver
        // params.
        app.server.params.addAll(Arrays.asList(params));
        // The order's address pair and price 300 make up the description the popups show, "Lenina
        // 1 -> Mira 5, 300".
        app.server.addOrder("A-17", "Lenina 1", "Mira 5", 300);
        // the order screens' commands: on the way 16 (table 89), waiting 17 (90), ride 18 (87)
        app.server.addTableRow(89, 16, "Arrived");
        app.server.addTableRow(90, 17, "With client");
        app.server.addTableRow(91, 17, "With client"); // the same, once the client's wait has begun
        app.server.addTableRow(87, 18, "Finish");
        app.start();
        app.connect();
        // Every later step assumes the connected screen, so this waits up to 15 s for it.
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

        // moreTime moves the choice from 5 to 10 minutes while the price stays 300, so the answer
        // read below is {300, 10}.
        view.findViewById(R.id.moreTime).performClick();
        view.findViewById(R.id.btnPromptPriceContainer).performClick();
        // answer stays null until the server has parsed the reply, so waiting on it avoids racing
        // the app's send.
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
        // morePrice raises 300 to 330, and the button's label turns from taking to offering a
        // price; the answer is then {330, 5}, the raised price with the default time.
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
        // Close dismisses the offer without a reply; a null from awaitPacket after its 1 s timeout
        // shows that no OFFER_ANSWER frame came in that second.
        popup("A-17").getView().findViewById(R.id.close).performClick();
        assertTrue("the popup closes", app.waitFor(() -> popup("A-17") == null, 5000));
        assertNull("no answer sent", app.server.awaitPacket(DispatchServer.OFFER_ANSWER, 1000));
        assertNull(app.server.answer("A-17"));
    }

    /** An order list of type 23 (a server screen): a row opens the order with its times; declined, nothing goes out; taken, the pick does. */
    @Test
    public void orderFromTheListIsDeclinedThenTaken() throws Exception {
        loggedOn();
        // COMMAND_NAMES plus a command code gives the string that names that command; pushStrings
        // sends both names before the screen that refers to codes 41 and 42.
        app.server.addString(DispatchServer.COMMAND_NAMES + 41, "5 min");
        app.server.addString(DispatchServer.COMMAND_NAMES + 42, "10 min");
        app.server.pushStrings();
        // The row's strings are the order id, which becomes the popup's tag, its description and a
        // distance; commands 41 and 42 are the times it offers.
        app.server.pushScreen(23, "Orders", null, new int[] {41, 42}, new String[] {"A-17", "Lenina 1 -> Mira 5, 300", "2 km"});
        // A one-element array lets the lambda keep the intent it polls for.
        Intent[] started = new Intent[1];
        assertTrue("the list opens", app.waitFor(() -> (started[0] = shadowOf(app.activity.get()).getNextStartedActivity()) != null, 10000));
        // Robolectric only records the start request, so the list activity is built here from the
        // captured intent and torn down by the test at the end.
        ActivityController<ActivityCustomizing_ForStateView> list = Robolectric.buildActivity(ActivityCustomizing_ForStateView.class, started[0]).setup();
        ListView rows = list.get().findViewById(R.id.cl_lv_content);
        // The same row 0 is clicked again later to reopen the order after the decline.
        rows.performItemClick(null, 0, 0);
        assertTrue("the order pops up", app.waitFor(() -> popup("A-17") instanceof TakeOrderFragment, 10000));
        View view = popup("A-17").getView();
        assertEquals("Lenina 1 -> Mira 5, 300", ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertEquals("5 min", ((TextView) view.findViewById(R.id.selected_time)).getText().toString());
        view.findViewById(R.id.close).performClick();
        assertTrue("declined: the popup closes", app.waitFor(() -> popup("A-17") == null, 5000));
        assertNull("a decline stays on the device", app.server.awaitPacket(DispatchServer.PICK, 1000));

        rows.performItemClick(null, 0, 0);
        assertTrue(app.waitFor(() -> popup("A-17") instanceof TakeOrderFragment, 10000));
        // moreTime moves from the first time, 41, to the second, 42, which the pick carries in its
        // third field.
        popup("A-17").getView().findViewById(R.id.moreTime).performClick();
        popup("A-17").getView().findViewById(R.id.btnTakeOrderContainer).performClick();
        DispatchServer.Frame pick = app.server.awaitPacket(DispatchServer.PICK, 10000);
        assertEquals("A-17", pick.string(0));
        assertEquals("the list's type", 23, pick.shortValue(1));
        assertEquals("the chosen time", 42, pick.byteValue(2));
        list.pause().stop().destroy();
    }

    /** The last command (58) the stand-in received, {command, number sent with it}; null while none came. */
    private int[] lastCommand() {
        // Walks every frame received since logon and keeps the last COMMAND; a frame without field
        // 1 reports 0 as its number.
        int[] last = null;
        for (DispatchServer.Frame frame : app.server.received()) {
            if (frame.type == DispatchServer.COMMAND) last = new int[] {frame.byteValue(0), frame.has(1) ? frame.intValue(1) : 0};
        }
        return last;
    }

    /** A dialog of type 22 with assign_order JSON (tag 236): the order with its times and countdown; the pick goes with the list id. */
    @Test
    public void assignedOrderShowsItsCountdownAndSendsTheChosenTime() throws Exception {
        ShadowChoreographer.setPaused(true); // countdowns move with the looper's clock only
        loggedOn();
        // order_id gives the popup tag B-5, and list_id 7 comes back with the pick. The times list
        // offers 41 then 42, with "5 min" shown first; after moreTime the pick is sent as command
        // 42 with number 7.
        app.server.pushScreen(22, "Order", "{\"name\":\"assign_order\",\"order_id\":\"B-5\",\"list_id\":7,"
                + "\"time_command_code\":-1,\"cancel_command\":21,\"timeout_to_take\":30,"
                + "\"times\":[{\"id\":41,\"name\":\"5 min\"},{\"id\":42,\"name\":\"10 min\"}]}",
                new int[0], new String[] {"1", "Lenina 1 -> Mira 5"});
        assertTrue("the assignment pops up", app.waitFor(() -> popup("B-5") instanceof AssignOrderFragment, 10000));
        View view = popup("B-5").getView();
        assertEquals("Lenina 1 -> Mira 5", ((TextView) view.findViewById(R.id.description)).getText().toString());
        assertEquals("the countdown runs", View.VISIBLE, view.findViewById(R.id.progress_container).getVisibility());
        assertEquals("5 min", ((TextView) view.findViewById(R.id.selected_time)).getText().toString());
        view.findViewById(R.id.moreTime).performClick();
        view.findViewById(R.id.btnPromptPriceContainer).performClick();
        assertTrue("the stand-in has the time", app.waitFor(() -> lastCommand() != null, 10000));
        assertArrayEquals("the time's command with the list id", new int[] {42, 7}, lastCommand());
        assertTrue(app.waitFor(() -> popup("B-5") == null, 5000));
    }

    /** A dialog of type 22 with auction JSON: when its countdown ends, the cancel command goes with the list id. */
    @Test
    public void auctionCountdownEndsWithTheCancelCommand() throws Exception {
        ShadowChoreographer.setPaused(true);
        loggedOn();
        // Here the cancel command 21 with list_id 7 is what the test expects once the countdown
        // runs out without a pick.
        app.server.pushScreen(22, "Auction", "{\"name\":\"auction\",\"order_id\":\"C-9\",\"list_id\":7,"
                + "\"time_command_code\":31,\"cancel_command\":21,\"time\":{\"id\":5,\"name\":\"5 min\"},"
                + "\"price\":{\"id\":300,\"name\":\"300\"}}", new int[0], new String[] {"1", "Lenina 1 -> Mira 5"});
        assertTrue("the countdown pops up", app.waitFor(() -> popup("C-9") instanceof AuctionConfirmationFragment, 10000));
        assertEquals("300", ((TextView) popup("C-9").getView().findViewById(R.id.selected_price)).getText().toString());
        // No COMMAND frame has reached the server since logon, so lastCommand is still null.
        assertNull("nothing sent before the time is up", lastCommand());
        for (int frame = 0; frame < 1000; frame++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); // 16 s, frame by frame
        assertTrue("the stand-in has the answer", app.waitFor(() -> lastCommand() != null, 10000));
        assertArrayEquals("the cancel command with the list id", new int[] {21, 7}, lastCommand());
        assertTrue(app.waitFor(() -> popup("C-9") == null, 5000));
    }

    /** The order, its took screen's command 13 named by a server string. */
    private void orderTaken() throws Exception {
        // The name for command 13 makes the took screen's button appear; orderTaken then waits for
        // state 1 together with that button.
        app.server.addString(DispatchServer.COMMAND_NAMES + 13, "On my way");
        // The latitude 56.835 is looked for later among the map's markers.
        app.server.pushOrder(4711, "Lenina 1", 56.835, 35.893, 0);
        assertTrue("the order opens at took", app.waitFor(() -> TaxometerController.getInstance().getState() == 1
                && commandButton() != null, 10000));
        // The journal takes on the order's id as the string "4711".
        assertEquals("4711", OrderJournal.getInstance().getOrderId());
    }

    /** Presses the screen's command of this name; the stand-in then has the journal step (confirmed, if it confirms). */
    private void report(String command, int step) throws Exception {
        // Each step changes the screen, so this first waits until the main button shows the wanted
        // label.
        assertTrue(command, app.waitFor(() -> commandButton() != null
                && command.equals(((TextView) commandButton()).getText().toString()), 10000));
        Thread.sleep(1000); // the journal sends at most once a second
        commandButton().performClick();
        // When the server confirms, a next step of 0 shows the journal holds nothing unconfirmed;
        // with confirmations off, only the server's receipt is checked.
        assertTrue("the stand-in has step " + step, app.waitFor(() -> app.server.journalSteps("4711").contains(step)
                && (!app.server.confirmJournal || OrderJournal.getInstance().getNextStep() == 0), 10000));
    }

    private static byte[] button(int command) {
        // The field's bytes are the command and then three flags: not online only, sent to the
        // server, no phone.
        return DispatchServer.bytesField(8, new byte[] {(byte) command, 0, 1, 0});
    }

    /** The commands (58) the stand-in received, in order. */
    private java.util.List<Integer> commands() {
        java.util.List<Integer> sent = new java.util.ArrayList<>();
        // Only the first byte, the command code, is kept from each COMMAND frame, in order of
        // receipt.
        for (DispatchServer.Frame frame : app.server.received()) if (frame.type == DispatchServer.COMMAND) sent.add(frame.byteValue(0));
        return sent;
    }

    private static String clock(long time) {
        // Formats in the JVM's default time zone, as hours and minutes only, for comparison with
        // the took screen's text.
        return new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(time));
    }

    @Test
    public void orderGoesThroughItsStagesAndTheJournalReportsThem() throws Exception {
        // the driver params' order buttons (field 8: command, online only, sent to the server, phone)
        loggedOn(button(16), button(17), button(18));
        // lead is the order's lead time in milliseconds; pushed is read before the order is
        // pushed.
        long lead = DispatchServer.ORDER_LEAD_MINUTES * 60000L, pushed = System.currentTimeMillis();
        orderTaken();
        // the took screen shows the order's time; its map, the order's place
        View screen = app.shownFragment().getView();
        String time = ((TextView) screen.findViewById(R.id.id_ind_post_text)).getText().toString().trim();
        // Both clocks are accepted because the minute may roll over between push and read. For
        // example, pushed at 12:59:59.9 with a 15-minute lead, the screen may show 13:14 or 13:15.
        assertTrue(time, time.equals(clock(pushed + lead)) || time.equals(clock(System.currentTimeMillis() + lead)));
        // The permissions are granted before the map opens.
        shadowOf(app.activity.get().getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        screen.findViewById(R.id.map).performClick();
        MapFragment[] map = new MapFragment[1];
        // The map sits two fragment managers deep; shownMap searches both levels for it.
        assertTrue("the map opens", app.waitFor(() -> (map[0] = shownMap()) != null && map[0].getView() != null, 5000));
        ViewGroup content = map[0].getView().findViewById(R.id.mapContent);
        List<Double> shown = new ArrayList<>();
        // The MapView is taken as the last child of mapContent, and the latitude of every located
        // DirectedLocationOverlay is collected.
        for (Overlay overlay : ((MapView) content.getChildAt(content.getChildCount() - 1)).getOverlays())
            if (overlay instanceof DirectedLocationOverlay && ((DirectedLocationOverlay) overlay).getLocation() != null)
                shown.add(((DirectedLocationOverlay) overlay).getLocation().getLatitude());
        assertTrue("the order's marker: " + shown, shown.contains(56.835));
        // The steps run 2, 3, 4, 6 with no 5, and after each report the TaxometerController state
        // equals that step number.
        report("On my way", 2);
        assertEquals(2, TaxometerController.getInstance().getState());
        report("Arrived", 3);
        assertEquals(3, TaxometerController.getInstance().getState());
        report("With client", 4);
        assertEquals(4, TaxometerController.getInstance().getState());
        report("Finish", 6);
        assertEquals(6, TaxometerController.getInstance().getState());
        assertEquals(Arrays.asList(2, 3, 4, 6), app.server.journalSteps("4711"));
        assertEquals("the buttons went to the server (30: the ride started)", Arrays.asList(16, 30, 17, 18), commands());
    }

    @Test
    public void waitingAtTheAddressIsChargedByTheWaitingTariff() throws Exception {
        loggedOn();
        // Strings 84, 60, 85 and 80 make up the lines "Waiting - 50 rub" and "Waited - 5 min" that
        // the check below looks for.
        app.server.addString(84, "Waiting");
        app.server.addString(60, "rub");
        app.server.addString(85, "Waited");
        app.server.addString(80, "min");
        // 4.5 minutes of waiting, rounded up to 5, at 10 a minute give the 50 shown.
        waitAndLetTheClientIn(DispatchServer.minuteTariffField(5, 0, 0, 10, 1, 1, 1, 0, 1)); // waiting: 10 a minute, rounded up
        assertTrue("the waiting charge shows", app.waitFor(() -> shows(app.shownFragment().getView(), "Waiting - 50 rub\n\nWaited - 5 min\n"), 10000));
    }

    @Test
    public void theWaitingTariffsFreeMinutesAreNotCharged() throws Exception {
        loggedOn();
        app.server.addString(84, "Waiting");
        // 4.5 minutes fall inside the 5 free minutes, so nothing is charged.
        waitAndLetTheClientIn(DispatchServer.minuteTariffField(5, 5, 20, 10, 1, 1, 1, 0, 1)); // waiting: its first 5 minutes free, then 20 and 10 a minute
        // 4.5 minutes are free: no waiting charge to acknowledge, the ride starts at once
        assertTrue("the ride starts", app.waitFor(() -> TaxometerController.getInstance().getState() == 4, 10000));
    }

    /** Takes an order with this waiting tariff, arrives, waits 4.5 minutes and lets the client in. */
    private void waitAndLetTheClientIn(byte[] waitingTariff) throws Exception {
        // The tariff is added before the order is pushed, so the order uses it.
        app.server.addTariff(waitingTariff);
        orderTaken();
        report("On my way", 2);
        report("Arrived", 3);
        // the server answers the arrival with the start of the client's wait (51); 4.5 minutes pass
        DriverSettings.getInstance().setTimeOffset(DriverSettings.getInstance().getTimeOffset() + 270000);
        assertTrue(app.waitFor(() -> commandButton() != null && "With client".equals(((TextView) commandButton()).getText().toString()), 10000));
        commandButton().performClick();
    }

    @Test
    public void theServerMovesTheOrderOn() throws Exception {
        loggedOn();
        orderTaken();
        // State 2 puts the screen on the way, whose command is "Arrived" from table 89's row.
        app.server.pushOrderState(4711, 2); // the dispatcher puts the driver on the way
        assertTrue("the order is on the way", app.waitFor(() -> TaxometerController.getInstance().getState() == 2
                && commandButton() != null && "Arrived".equals(((TextView) commandButton()).getText().toString()), 10000));
    }

    private static boolean shows(View view, String text) {
        // Searches the view tree depth first; startsWith lets text follow the wanted prefix.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void unconfirmedStepsAreSentAgainAfterARestart() throws Exception {
        loggedOn();
        // With confirmations off, the journal keeps every step it has sent as unconfirmed.
        app.server.confirmJournal = false;
        orderTaken();
        report("On my way", 2);
        report("Arrived", 3);
        report("With client", 4);
        report("Finish", 6);
        assertEquals("step 2 still awaits its confirmation", 2, OrderJournal.getInstance().getNextStep());
        // Only the journal's kept steps carry over to the new harness built below, which logs on
        // again.
        app.stop();

        app = new AppHarness("1001", "secret");
        app.start();
        app.connect();
        // the logon carries the kept steps; the journal's own check may send them once more soon after
        assertTrue("the kept steps are sent", app.waitFor(() -> app.server.journalSteps("4711").size() >= 4, 15000));
        // Only the first four entries are compared, because the journal may resend the steps after
        // logon.
        assertEquals(Arrays.asList(2, 3, 4, 6), app.server.journalSteps("4711").subList(0, 4));
        assertEquals("4711", OrderJournal.getInstance().getOrderId());
    }

    private MapFragment shownMap() {
        // Looks through the child fragments of each child of the shown fragment and returns the
        // first MapFragment, or null while none is there.
        for (Fragment f : app.shownFragment().getChildFragmentManager().getFragments())
            for (Fragment m : f.getChildFragmentManager().getFragments()) if (m instanceof MapFragment) return (MapFragment) m;
        return null;
    }

    @Test
    public void orderShowsAgainAfterARestart() throws Exception {
        loggedOn();
        orderTaken();
        // Only the activity and the service are destroyed, and the same harness and DispatchServer
        // are reused, so the server still holds the order's state when the app asks for it.
        app.activity.pause().stop().destroy();
        app.service.destroy();
        app.start();
        app.connect();
        // the state request (84) the app sends on connecting gets the order's state, the last the server sent
        assertTrue("the order shows", app.waitFor(() -> commandButton() != null, 15000));
    }

    /** The main command of the order screen shown inside the main screen. */
    private View commandButton() {
        // Only a CustomizingListFragment whose btnFirstContainer is visible yields a button;
        // otherwise null, which the waits treat as not shown yet.
        for (Fragment f : app.shownFragment().getChildFragmentManager().getFragments()) {
            if (f instanceof CustomizingListFragment && f.getView() != null) {
                View container = f.getView().findViewById(R.id.btnFirstContainer);
                if (container != null && container.getVisibility() == View.VISIBLE) return f.getView().findViewById(R.id.b_first_command);
            }
        }
        return null;
    }
}
