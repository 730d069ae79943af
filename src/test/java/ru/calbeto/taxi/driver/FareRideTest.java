/*
 * Drives the whole driver app under Robolectric through metered and unmetered rides, and checks
 * each fare against tariff arithmetic worked by hand. Each test calls startRide, which seeds the
 * DispatchServer with labels, table rows and the tariff, logs on through AppHarness, pushes an
 * order and taps through to the ride. fix and pass then move the app clock (the DriverSettings
 * time offset) in 5 s steps and call the meter's execute, so every recount happens at a known
 * moment. finish confirms the end of the ride, after which tests read the cost screen, second
 * activities they build from started Intents, and the server's journal. stop undoes the clock
 * shift, because DriverSettings is a singleton shared by every test.
 */
package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing_ForStateView;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.commands.CompleteOrderFragment;
import ru.calbeto.taxi.driver.commands.ConnectedFragment;
import ru.calbeto.taxi.driver.commands.CustomizingListFragment;
import ru.calbeto.taxi.driver.commands.PaymentCheckFragment;
import ru.calbeto.taxi.driver.commands.TaxometerFragment;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.controls.GridCellsView;

/** A ride through the running app: the order's tariff from the dispatch stand-in, GPS fixes, the total. */
@RunWith(RobolectricTestRunner.class)
public class FareRideTest {
	/**
	 * Tolerance for the double fare comparisons; every expected amount is a whole number, so this
	 * only absorbs floating rounding.
	 */
	private static final double D = 1e-6;
	/**
	 * Set by startRide, which every test here calls first; stop relies on it being set.
	 */
	private AppHarness app;
	/**
	 * A second activity the test builds itself from an Intent the main activity started, such as
	 * the receipt check, extras or pause window; null when there is none.
	 */
	private ActivityController<? extends FragmentActivity> window;
	/**
	 * The offset from before the test, saved in startRide so stop can undo every shift that fix,
	 * pass and the pause test added.
	 */
	private long offset;

	@After
	public void stop() {
		// This activity lives outside the harness, so it is taken to the end of its lifecycle
		// here, before the harness stops.
		if (window != null) window.pause().stop().destroy();
		app.stop();
		// Without this, the next test would start with the clock already moved ahead by this
		// test's rides.
		DriverSettings.getInstance().setTimeOffset(offset);
	}

	/**
	 * The order's tariff as OrderRecord tags: distance 20 per km after 2 free, time 5 per minute after
	 * 3 free, idle 3; slow below 10 km/h for 20 s, moving above 15 km/h for 10 s; steps rounded up;
	 * the total rounded up to 10. Zone Z-1 (a tariff record and its polygon): 50 per km, 7 per minute.
	 */
	private void tariff() {
		// The order's fields come first, then field 12289 nests the zone's record, built with
		// concat, whose first string names it Z-1; the zone repeats the order's field set with its
		// own rates and its free-distance and free-time fields at 0, where the order's are 2 and
		// 3.
		app.server.addTariff(
				DispatchServer.doubleField(6657, 20.0), DispatchServer.intField(4098, 1), DispatchServer.intField(4118, 2),
				DispatchServer.doubleField(6659, 5.0), DispatchServer.intField(4100, 1), DispatchServer.intField(4119, 3),
				DispatchServer.intField(4101, 10), DispatchServer.intField(4102, 15),
				DispatchServer.intField(4103, 10), DispatchServer.intField(4104, 20),
				DispatchServer.doubleField(6666, 3.0), DispatchServer.intField(4107, 1),
				DispatchServer.byteField(4117, 0), DispatchServer.intField(4105, 1), DispatchServer.intField(4108, 120),
				DispatchServer.byteField(4120, 1),
				DispatchServer.doubleField(4110, 0), DispatchServer.byteField(4111, 0),
				DispatchServer.doubleField(4112, 0), DispatchServer.byteField(4113, 0),
				DispatchServer.doubleField(4114, 10), DispatchServer.byteField(4115, 1),
				DispatchServer.bytesField(12289, DispatchServer.concat(
						DispatchServer.stringField(0, "Z-1"),
						DispatchServer.doubleField(6657, 50.0), DispatchServer.intField(4098, 1), DispatchServer.intField(4118, 0),
						DispatchServer.doubleField(6659, 7.0), DispatchServer.intField(4100, 1), DispatchServer.intField(4119, 0),
						DispatchServer.intField(4101, 10), DispatchServer.intField(4102, 15),
						DispatchServer.intField(4103, 10), DispatchServer.intField(4104, 20),
						DispatchServer.doubleField(6666, 4.0), DispatchServer.intField(4107, 1))));
		// Corners span latitudes 55.725 to 55.80 and longitudes 37.5 to 37.7. Fixes run along
		// longitude 37.60, so going north the ride enters the zone between 55.72 and 55.73; going
		// south from 55.69, it never reaches it.
		app.server.addZone("Z-1", "Centre", 55.725, 37.5, 55.725, 37.7, 55.80, 37.7, 55.80, 37.5);
	}

	/** A GPS fix 5 s (app clock and location manager) after the last, moving at kmh. */
	private void fix(double latitude, double kmh) throws Exception {
		// Moves the app clock instead of sleeping, so a test's simulated minutes cost no real
		// time.
		DriverSettings settings = DriverSettings.getInstance();
		settings.setTimeOffset(settings.getTimeOffset() + 5000);
		// Idling the main looper for 6 s moves Robolectric's own clock, which the location manager
		// goes by, past the 5 s step and runs any tasks due meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		Location location = AppHarness.fix(latitude, 37.60);
		// Location speed is in metres per second: 60 km/h / 3.6 = 16.67 m/s.
		location.setSpeed((float) (kmh / 3.6));
		AppHarness.simulate(location);
		// Runs the fix's callbacks queued on the main looper before the meter recounts.
		shadowOf(Looper.getMainLooper()).idle();
		// The recount is called directly rather than left to the meter's timer, so each step's
		// total is fixed at this moment.
		meter().execute();
	}

	/** Seconds standing without fixes (app clock), the meter recounting every 5 s as its timer does. */
	private void pass(int seconds) {
		// One recount for each 5 s started: pass(170) runs 34 recounts and moves the clock 170 s,
		// while pass(7) would run two and move it 10 s.
		for (int i = 0; i < seconds; i += 5) {
			DriverSettings settings = DriverSettings.getInstance();
			settings.setTimeOffset(settings.getTimeOffset() + 5000);
			meter().execute();
		}
		// Idled once at the end so anything the recounts posted to the main looper runs before the
		// test reads views.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The latest screen of this class shown inside the main screen. */
	private Fragment child(Class<?> type) {
		// The last match wins, so a newer fragment of the same class replaces an older one still
		// held by the manager; a fragment without a view is skipped. With no match the result is
		// null, which text() passes on as null, so a waitFor condition simply polls again.
		Fragment found = null;
		for (Fragment f : app.shownFragment().getChildFragmentManager().getFragments())
			if (type.isInstance(f) && f.getView() != null) found = f;
		return found;
	}

	private static String text(Fragment f, int id) {
		// A null fragment gives null instead of throwing, which lets text() sit inside polled
		// conditions.
		View v = f == null ? null : f.getView().findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	private void click(Class<?> screen, int id) {
		// Callers first wait for the button's label, because child gives null until the screen has
		// a view.
		child(screen).getView().findViewById(id).performClick();
	}

	/** The service's fare meter, made when the ride started. */
	private ru.calbeto.taxi.driver.app.fare.TaxometerController meter() {
		// Looked up anew on each call, so after the restart test it is the new service's meter. It
		// is fully qualified because the imported TaxometerController is a different class, from
		// app.taxometer, whose singleton state is checked after finish.
		return app.service.get().getCostSummary(null);
	}

	/** Logs on, takes the order (its price) with the test's tariff (plus these order data fields) and starts the ride. */
	private void startRide(boolean metered, int order, double price, byte[]... orderData) throws Exception {
		// Saved before anything shifts the clock, so stop restores the right value.
		offset = DriverSettings.getInstance().getTimeOffset();
		// Granted before the harness starts the app, so fine-location requests made at start are
		// allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		app = new AppHarness("1001", "secret");
		// A metered ride gets the full tariff and zone; an unmetered one only gets table 87's
		// command 33, "Pause", which the pause test taps on the order list.
		if (metered) tariff();
		else app.server.addTableRow(87, 33, "Pause");
		app.server.addString(128, "Go on");
		// The test's extra order fields (items, discount, pause tariff) travel as a further tariff
		// record.
		app.server.addTariff(orderData);
		// Labels the test waits on. COMMAND_NAMES + id names commands shown on the ride screens;
		// table 89 and 87 rows name the order-flow commands, and table 88 rows the payment ones.
		app.server.addString(DispatchServer.COMMAND_NAMES + 13, "On my way");
		app.server.addString(DispatchServer.COMMAND_NAMES + 33, "Stop");
		app.server.addString(151, "Continue");
		app.server.addTableRow(89, 17, "Client aboard");
		app.server.addTableRow(87, 18, "Finish");
		app.server.addTableRow(88, 31, "Paid");
		app.server.addTableRow(88, 163, "Cashless");
		// The third payment row; openExtras taps grid position 2 for it, so the order of these
		// three rows matters.
		app.server.addTableRow(88, 28, "Доплата");
		app.server.addString(DispatchServer.COMMAND_NAMES + 10, "Add");
		app.server.addString(DispatchServer.COMMAND_NAMES + 7, "Back");
		app.server.params.add(DispatchServer.extraField(5, 30, "Baggage")); // the extra the driver may add
		// Everything above is seeded before the app starts and connects, so it is in place for the
		// logon exchange.
		app.start();
		app.connect();
		assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
		// The order's point, 55.69 / 37.60, is where the rides' fixes begin.
		app.server.pushOrder(order, "Lenina 1", 55.69, 37.60, price);
		assertTrue("the order opens", app.waitFor(() -> "On my way".equals(text(child(CustomizingListFragment.class), R.id.b_first_command)), 10000));
		// The same first button is tapped twice: "On my way", then, once its label changes,
		// "Client aboard", which starts the ride.
		click(CustomizingListFragment.class, R.id.b_first_command);
		assertTrue(app.waitFor(() -> "Client aboard".equals(text(child(CustomizingListFragment.class), R.id.b_first_command)), 10000));
		click(CustomizingListFragment.class, R.id.b_first_command);
		// An unmetered ride stays on the order list, so only a metered one waits for the meter
		// screen.
		if (metered) assertTrue("the ride runs the meter", app.waitFor(() -> "Finish".equals(text(child(TaxometerFragment.class), R.id.ct_b_first_command)), 10000));
	}

	/** Finish on the meter screen, confirmed: the final cost screen. */
	private void finish() throws Exception {
		// Finish asks for confirmation before the ride ends.
		click(TaxometerFragment.class, R.id.ct_b_first_command);
		AlertDialog confirm = null;
		// All shown dialogs are scanned and the last AlertDialog is kept, since other dialogs may
		// have been shown earlier in the ride.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog) confirm = (AlertDialog) d;
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The final cost screen is known by its first button, table 88's "Paid".
		assertTrue("the final cost screen", app.waitFor(() -> "Paid".equals(text(child(CompleteOrderFragment.class), R.id.co_b_first_command)), 10000));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void rideIsMeteredAndTheTotalReachesTheServer() throws Exception {
		startRide(true, 4711, 0);
		// The first fix only primes the GPS listener. Then 0.01 degree steps north at 60 km/h: three
		// in the order's own tariff (3.34 km less 2 free, rounded up to 2 km at 20), one into zone
		// Z-1 (the crossing step is billed to the zone left) and one inside it (1.11 km -> 2 at 50).
		fix(55.69, 60);
		for (int i = 0; i <= 4; i++) fix(55.70 + 0.01 * i, 60);
		// Part type 2 is the distance part here; slowing down later switches it to 1, time.
		assertEquals(2, meter().getPartType());
		// 40 for the order's own part plus 100 in the zone is 140, already a multiple of 10.
		assertEquals(140.0, meter().getTotal(), D);
		// Slowing below 10 km/h (11 m further, still 2 km in the zone) for 20 s turns the meter to
		// time: 2.5 minutes standing, rounded up to 3 at 7. 161 rounded up to the step of 10.
		fix(55.7401, 0);
		// 170 s less the 20 s the slow threshold needs leaves the 150 s billed as time.
		pass(170);
		assertEquals(1, meter().getPartType());
		// 3 minutes at the zone's 7, with no free minutes in the zone: 21.
		assertEquals(21.0, meter().getTimeCost(), D);
		assertEquals(170.0, meter().getTotal(), D);
		// The screen shows the rounded total with the ruble sign; it is polled because the view
		// updates through the looper.
		assertTrue(app.waitFor(() -> "170₽".equals(text(child(TaxometerFragment.class), R.id.id_tx_current_cost)), 5000));

		finish();
		// The app.taxometer controller, not meter()'s class, must reach state 6 once the finish is
		// confirmed.
		assertEquals(6, TaxometerController.getInstance().getState());
		// The cost screen shows the rounded 170, not the 161 before rounding.
		assertEquals("С вас: 170", text(child(CompleteOrderFragment.class), R.id.id_co_fl_cost));
		// Cashless: the online receipt is asked for and its state shows on the check screen.
		click(CompleteOrderFragment.class, R.id.co_b_second_command);
		assertNotNull(app.server.awaitPacket(DispatchServer.ONLINE_CHECK_REQUEST, 10000));
		// A one-element array carries the Intent out of the lambda, which can only capture
		// effectively final locals.
		Intent[] started = new Intent[1];
		assertTrue("the check window opens", app.waitFor(() -> (started[0] = shadowOf(app.activity.get()).getNextStartedActivity()) != null, 10000));
		// Robolectric does not launch started activities, so the test builds the one the Intent
		// names, looked up by class name, and keeps it in window for stop; the raw cast is what
		// the unchecked warning is about.
		window = Robolectric.buildActivity((Class<? extends FragmentActivity>) Class.forName(started[0].getComponent().getClassName()), started[0]).setup();
		Fragment[] check = new Fragment[1];
		// The check screen sits in container tab1 and must have a view before its text is read.
		assertTrue(app.waitFor(() -> (check[0] = window.get().getSupportFragmentManager().findFragmentById(R.id.tab1)) instanceof PaymentCheckFragment
				&& check[0].getView() != null, 5000));
		// The server reports receipt state 2 with its text, which the check screen must show as
		// sent.
		app.server.pushOnlineCheck(2, "Оплачено", null);
		assertTrue(app.waitFor(() -> "Оплачено".equals(text(check[0], R.id.text)), 10000));

		pass(150); // the driver takes the money; the meter stopped at the finish
		// "Paid" closes the order, and with it the cost goes to the server's journal.
		click(CompleteOrderFragment.class, R.id.co_b_first_command);
		assertTrue("the total reaches the server", app.waitFor(() -> app.server.journalCost("4711") != null, 10000));
		assertEquals(170.0, app.server.journalCost("4711"), D);
		// The journal's steps for the order must include 6, the same number the controller reached
		// at finish.
		assertTrue(app.server.journalSteps("4711").contains(6));
	}

	@Test
	public void aRideStoppedMidwayGoesOnFromItsDistanceAfterARestart() throws Exception {
		startRide(true, 4716, 0);
		// south, away from zone Z-1: the first two fixes prime the listener and the meter, then 2.2 km
		for (int i = 0; i <= 3; i++) fix(55.69 - 0.01 * i, 60);
		// 2.23 km less 2 free leaves 0.23, rounded up to 1 km at 20: 20.
		assertEquals(20.0, meter().getTotal(), D);
		// the program (launcher and service) stops and starts again; the server's order state reopens the ride
		ru.calbeto.taxi.driver.app.fare.TaxometerController before = meter();
		// The activity and then the service are destroyed as when the program stops; start and
		// connect below bring up fresh ones on the same harness and server.
		app.activity.pause().stop().destroy();
		app.service.destroy();
		assertTrue("the ended service's meter stops", before.isNotRunning());
		app.start();
		app.connect();
		assertTrue(app.waitFor(() -> app.shownFragment() instanceof ConnectedFragment, 15000));
		// No order is pushed again; this state message alone must bring back the meter screen.
		app.server.pushOrderState(4716, 4);
		assertTrue("the ride runs the meter again", app.waitFor(() -> "Finish".equals(text(child(TaxometerFragment.class), R.id.ct_b_first_command)), 10000));
		// One more 0.01 degree step, about 1.11 km: the asserted 40 holds only if the 2.2 km from
		// before the restart carried over, since 1.11 km alone is within the 2 free.
		fix(55.65, 60);
		// 3.3 km in all less 2 free, rounded up to 2 km at 20
		assertEquals(40.0, meter().getTotal(), D);
		finish();
		assertEquals("С вас: 40", text(child(CompleteOrderFragment.class), R.id.id_co_fl_cost));
	}

	@Test
	public void theServersPriceIsTheMinimumAndItsChangeReachesTheMeter() throws Exception {
		// The order's price, 350, is the least the ride costs; the server then changes it to 500.
		startRide(true, 4715, 350);
		// One recount, so the meter has computed with the order's price in place.
		pass(5);
		// Nothing is metered yet, so the total with surcharge is the floor of 350 alone.
		assertEquals(350.0, meter().getTotalWithSurcharge(), D);
		assertTrue(app.waitFor(() -> "350₽".equals(text(child(TaxometerFragment.class), R.id.id_tx_current_cost)), 5000));
		// The same order's data is sent again with price 500, not a new order; the meter must take
		// the new floor.
		app.server.sendOrderData(4715, "Lenina 1", 55.69, 37.60, 500);
		assertTrue("the change reaches the meter", app.waitFor(() -> "500₽".equals(text(child(TaxometerFragment.class), R.id.id_tx_current_cost)), 5000));
		assertEquals(500.0, meter().getTotalWithSurcharge(), D);
	}

	@Test
	public void stopWithTheClientIsChargedAsIdle() throws Exception {
		startRide(true, 4712, 0);
		// The label comes from COMMAND_NAMES + 33.
		assertEquals("Stop", text(child(TaxometerFragment.class), R.id.ct_b_second_command));
		click(TaxometerFragment.class, R.id.ct_b_second_command);
		// Right after the tap, the meter is in part type 3, the idle part, billed at the tariff's
		// idle rate of 3.
		assertEquals(3, meter().getPartType());
		assertTrue("the panel offers to go on", app.waitFor(() -> "Continue".equals(text(child(TaxometerFragment.class), R.id.ct_b_first_command)), 5000));
		// 2.5 minutes standing with the client: rounded up to 3 at the idle rate of 3; 9 rounded up to 10.
		pass(150);
		assertEquals(9.0, meter().getIdleCost(), D);
		assertEquals(10.0, meter().getTotal(), D);
		// Continue is the same first button that showed Finish; after the tap it reads Finish
		// again.
		click(TaxometerFragment.class, R.id.ct_b_first_command);
		assertTrue(app.waitFor(() -> "Finish".equals(text(child(TaxometerFragment.class), R.id.ct_b_first_command)), 5000));
		pass(60); // going on, the idle stays as it was
		assertEquals(9.0, meter().getIdleCost(), D);
		assertTrue(app.waitFor(() -> "10₽".equals(text(child(TaxometerFragment.class), R.id.id_tx_current_cost)), 5000));
	}

	@Test
	public void theOrdersItemsAndDiscountChangeTheTotal() throws Exception {
		// Items of 50 and 15, a discount of 20 in money: nothing metered, 45 to pay.
		startRide(true, 4713, 0, DispatchServer.itemsField(new double[] { 50, 15 }, "Luggage", "Pet"), DispatchServer.discountField(0, 20, "Promo"));
		// Finished with no fixes or passes, so the cost is the items less the discount alone.
		finish();
		assertEquals("С вас: 45", text(child(CompleteOrderFragment.class), R.id.id_co_fl_cost));
		// "Доплата" (28, the menu's third) closed with Back and no pick leaves the payment screen as it was.
		openExtras();
		// The extras window's first button carries COMMAND_NAMES + 7's label.
		assertEquals("Back", ((TextView) window.get().findViewById(R.id.b_first_command)).getText().toString());
		window.get().findViewById(R.id.b_first_command).performClick();
		// Back finishes the window, but Robolectric does not destroy it, so the test does that
		// next.
		assertTrue(app.waitFor(() -> window.get().isFinishing(), 5000));
		// Torn down here because the next openExtras replaces window, and stop only ends the last
		// one.
		window.pause().stop().destroy();
		// Opened again, the driver adds the params' extra (Baggage, 30): 75.
		openExtras();
		((ListView) window.get().findViewById(R.id.cl_lv_content)).performItemClick(null, 0, 0); // Baggage, its one command: Add
		// 45 plus the 30 of Baggage: 75.
		assertTrue(app.waitFor(() -> "С вас: 75".equals(text(child(CompleteOrderFragment.class), R.id.id_co_fl_cost)), 5000));
		click(CompleteOrderFragment.class, R.id.co_b_first_command);
		// the total with the extra goes with the journal's closing step, which its checker (every 30 s) sends once 30 s passed since the last send
		assertTrue("the total reaches the server", app.waitFor(() -> Double.valueOf(75).equals(app.server.journalCost("4713")), 65000));
	}

	/** "Доплата" on the payment screen: the extras window. */
	private void openExtras() throws Exception {
		((GridCellsView) app.shownFragment().getView().findViewById(R.id.menu_items)).performItemClick(null, 2, 2);
		// The grid tap at position 2, the third payment row, makes the main activity start the
		// extras window; the array carries its Intent out of the lambda.
		Intent[] started = new Intent[1];
		assertTrue("the extras open", app.waitFor(() -> (started[0] = shadowOf(app.activity.get()).getNextStartedActivity()) != null, 10000));
		// Built as ActivityCustomizing_ForStateView with the started Intent, and kept in window so
		// stop ends it.
		window = Robolectric.buildActivity(ActivityCustomizing_ForStateView.class, started[0]).setup();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPauseIsChargedByThePauseTariff() throws Exception {
		// A ride without the meter; the order's pause tariff: 4 per minute, minutes rounded up.
		startRide(false, 4714, 0, DispatchServer.minuteTariffField(11, 0, 0, 4, 1, 1, 1, 0, 1));
		// With no meter, the ride stays on the order list, whose first button is table 87's
		// "Pause".
		assertTrue(app.waitFor(() -> "Pause".equals(text(child(CustomizingListFragment.class), R.id.b_first_command)), 5000));
		click(CustomizingListFragment.class, R.id.b_first_command);
		Intent[] started = new Intent[1];
		assertTrue("the pause window opens", app.waitFor(() -> (started[0] = shadowOf(app.activity.get()).getNextStartedActivity()) != null, 10000));
		// Built from the started Intent's class name as in the receipt test, and kept in window
		// for stop.
		window = Robolectric.buildActivity((Class<? extends FragmentActivity>) Class.forName(started[0].getComponent().getClassName()), started[0]).setup();
		Fragment[] pause = new Fragment[1];
		// The pause screen is the fragment in tab1, and it needs a view before its button can be
		// tapped.
		assertTrue(app.waitFor(() -> (pause[0] = window.get().getSupportFragmentManager().findFragmentById(R.id.tab1)) != null && pause[0].getView() != null, 5000));
		// 270000 ms = 4.5 minutes, moved in one jump; no recounts are run, so the charge comes
		// from the time passed during the pause.
		DriverSettings.getInstance().setTimeOffset(DriverSettings.getInstance().getTimeOffset() + 270000);
		pause[0].getView().findViewById(R.id.b_first_command).performClick(); // 4.5 minutes later: go on
		// 4.5 minutes rounded up to 5 at 4: the ride costs the pause.
		assertTrue(app.waitFor(() -> "Pause".equals(text(child(CustomizingListFragment.class), R.id.b_first_command)), 5000));
		// The second order-list button ends this unmetered ride and leads to the cost screen.
		click(CustomizingListFragment.class, R.id.b_second_command);
		assertTrue("the final cost screen", app.waitFor(() -> "Paid".equals(text(child(CompleteOrderFragment.class), R.id.co_b_first_command)), 10000));
		// 5 minutes at 4 = 20, the only charge on this ride.
		assertEquals("С вас: 20", text(child(CompleteOrderFragment.class), R.id.id_co_fl_cost));
		click(CompleteOrderFragment.class, R.id.co_b_first_command);
		assertTrue("the total reaches the server", app.waitFor(() -> app.server.journalCost("4714") != null, 10000));
		// The amount sent matches the one shown, 20.
		assertEquals(20.0, app.server.journalCost("4714"), D);
	}
}
