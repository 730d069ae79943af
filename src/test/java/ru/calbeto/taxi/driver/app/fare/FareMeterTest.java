/*
 * Exercises the fare meter and its tariff arithmetic. A tariff record is built by feeding field
 * bytes through OrderRecord.parseField, a TaxometerController is started on it, and tests move a
 * simulated car with fix (a position 5 s later plus a recount) or let time pass with pass, both
 * moving the clock by shifting DriverSettings' time offset. The listener records stage changes and
 * zone names for ordering asserts. freshClock and stopMeter save and restore the offset and reset
 * the shared average speed, as both outlive a test. The last tests call cost helpers directly.
 */
package ru.calbeto.taxi.driver.app.fare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.calbeto.location.SpeedTracker;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.packet2.PacketUtils;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.taxometer.FareCalculator;
import ru.calbeto.taxi.driver.app.taxometer.FixedSurcharge;
import ru.calbeto.taxi.driver.app.taxometer.OrderRecord;
import ru.calbeto.taxi.driver.app.taxometer.SurchargeItem;
import ru.calbeto.taxi.driver.app.taxometer.TariffZone;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * The GPS fare meter (fare/TaxometerController) on a tariff parsed by the app's own parsers from
 * fields made as the server makes them, driven through onCoordinatesUpdated and execute() (the
 * periodic recount); time passes through the app's clock correction (DriverSettings' server time
 * offset), since the wall clock is not Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
public class FareMeterTest {

	/**
	 * Tolerance for amounts that must come out exact.
	 */
	private static final double D = 1e-6;
	/** 0.01 degree of latitude along a meridian, in km (GeoUtils' sphere). */
	private static final double STEP_KM = GeoUtils.distanceKm(55.70, 37.60, 55.71, 37.60);

	/**
	 * Kept in a field so stopMeter can stop the meter even after a failed assertion.
	 */
	private TaxometerController meter;
	/**
	 * Offset at the start of each test, put back afterwards so the shifted clock does not leak
	 * into other tests.
	 */
	private long offset;
	private final Listener listener = new Listener();

	static class Listener implements FareListener {
		/**
		 * Part types passed to onStageChanged, in order: as the tests read them, 2 is distance, 1
		 * time and 3 idle.
		 */
		final Vector stages = new Vector();
		/**
		 * Zone reported with each fare update; empty while in the order's default zone.
		 */
		final Vector zones = new Vector();
		int trips;

		public void onFareUpdated(String zone, double latitude, double longitude) { zones.add(zone); }
		public void onStageChanged(int newStage) { stages.add(newStage); }
		public void onTripCompleted(String orderId, String zone, double distance, int time, int idle,
				long now, int kind, int restoreType, long partStart) { trips++; }
		public void onCancelled() { }
		public void onStageCompleted(int idle) { }
	}

	@Before
	public void freshClock() {
		// The offset is saved before resetTimers runs, so stopMeter restores the value the test
		// found.
		offset = DriverSettings.getInstance().getTimeOffset();
		DriverSettings.getInstance().resetTimers();
		SpeedTracker.setAverageSpeed(0.0);
	}

	@After
	public void stopMeter() {
		if (meter != null) {
			// Guarded because several tests only call cost helpers and never start a meter.
			meter.stop();
		}
		DriverSettings.getInstance().setTimeOffset(offset);
		SpeedTracker.setAverageSpeed(0.0);
	}

	/**
	 * The order's own tariff (the default zone), as OrderRecord tags: distance 20 per km after 2
	 * free km, time 5 per minute after 3 free minutes, idle 3 per minute; switching: slow below
	 * 10 km/h for 20 s, moving above 15 km/h for 10 s; no fix for 120 s goes to time; steps
	 * rounded up (payment type 1); no extra rounding. Later fields override earlier ones.
	 */
	static OrderRecord order(byte[]... overrides) {
		// Overrides are appended after the defaults and parsed in order, so a repeated tag
		// replaces the earlier value.
		Vector fields = new Vector();
		fields.add(PacketUtils.doubleField(6657, 20.0)); // distance price per step
		fields.add(PacketUtils.intField(4098, 1)); // distance step, km
		fields.add(PacketUtils.intField(4118, 2)); // free distance, km
		fields.add(PacketUtils.doubleField(6659, 5.0)); // time price per step
		fields.add(PacketUtils.intField(4100, 1)); // time step, minutes
		fields.add(PacketUtils.intField(4119, 3)); // free time, minutes
		fields.add(PacketUtils.intField(4101, 10)); // below it a distance part is slow
		fields.add(PacketUtils.intField(4102, 15)); // above it a time part is moving
		fields.add(PacketUtils.intField(4103, 10)); // seconds moving before distance
		fields.add(PacketUtils.intField(4104, 20)); // seconds slow before time
		fields.add(PacketUtils.doubleField(6666, 3.0)); // idle price per step
		fields.add(PacketUtils.intField(4107, 1)); // idle step, minutes
		fields.add(PacketUtils.byteField(4117, (byte) 0)); // status 0: switches by speed
		fields.add(PacketUtils.intField(4105, 1)); // seconds without switching after a change
		fields.add(PacketUtils.intField(4108, 120)); // seconds without a fix before time
		fields.add(PacketUtils.byteField(4120, OrderRecord.ORDER_TYPE_FIXED));
		fields.add(PacketUtils.doubleField(4110, 0));
		fields.add(PacketUtils.byteField(4111, (byte) 0));
		fields.add(PacketUtils.doubleField(4112, 0));
		fields.add(PacketUtils.byteField(4113, (byte) 0));
		fields.add(PacketUtils.doubleField(4114, 0));
		fields.add(PacketUtils.byteField(4115, (byte) 0));
		for (byte[] f : overrides) {
			fields.add(f);
		}
		OrderRecord record = new OrderRecord();
		for (int i = 0; i < fields.size(); i++) {
			// Every field must be recognised by parseField, so a mistyped tag fails here instead
			// of leaving a default in place.
			assertTrue(record.parseField((byte[]) fields.elementAt(i)));
		}
		return record;
	}

	/** A zone tariff record (tag 12289) as the server sends it: distance only, 50 per km. */
	static byte[] zoneTariff(String guid) {
		// The zone's fields travel inside one bytes field; with no free distance, every started
		// kilometre in the zone costs 50.
		return PacketUtils.bytesField(12289, PacketUtils.concatAll(new byte[][] {
				PacketUtils.stringField(0, guid),
				PacketUtils.doubleField(6657, 50.0), PacketUtils.intField(4098, 1), PacketUtils.intField(4118, 0),
				PacketUtils.doubleField(6659, 7.0), PacketUtils.intField(4100, 1), PacketUtils.intField(4119, 0),
				PacketUtils.intField(4101, 10), PacketUtils.intField(4102, 15),
				PacketUtils.intField(4103, 10), PacketUtils.intField(4104, 20),
				PacketUtils.doubleField(6666, 4.0), PacketUtils.intField(4107, 1) }));
	}

	/** A square polygon (TariffZone field of the type 44 packet) around latitudes lat1..lat2. */
	static TariffZone polygon(String guid, String name, double lat1, double lat2) {
		// Four corners spanning longitude 37.5 to 37.7, wide enough for the track at 37.60, so
		// only the latitude range decides inside or out.
		return TariffZone.parse(PacketUtils.bytesField(0, PacketUtils.concatAll(new byte[][] {
				PacketUtils.intField(0, 1), PacketUtils.stringField(1, name),
				PacketUtils.doubleField(3, lat1), PacketUtils.doubleField(4, 37.5),
				PacketUtils.doubleField(3, lat1), PacketUtils.doubleField(4, 37.7),
				PacketUtils.doubleField(3, lat2), PacketUtils.doubleField(4, 37.7),
				PacketUtils.doubleField(3, lat2), PacketUtils.doubleField(4, 37.5),
				PacketUtils.stringField(5, guid) })));
	}

	/**
	 * The recounts that follow run only through execute, called by hand.
	 */
	private void start(OrderRecord record) {
		meter = new TaxometerController(listener, record);
		meter.setOrder("order-1", record);
		meter.start();
		// Recounts are made by hand here, not by a scheduler thread left running by another test.
		TaskScheduler.getInstance().unschedule(meter);
	}

	private static void advance(long seconds) {
		DriverSettings settings = DriverSettings.getInstance();
		// Time moves only through the offset: 60 s adds 60000 ms.
		settings.setTimeOffset(settings.getTimeOffset() + seconds * 1000);
	}

	/** A fix 5 s later at the given latitude, with the given average speed, then a recount. */
	private void fix(double latitude, double speed) {
		// Fixes land 5 s apart, so three fixes span the 10 s moving threshold.
		advance(5);
		SpeedTracker.setAverageSpeed(speed);
		// The average speed is set to the same value before the fix, so the meter sees one speed
		// whichever it reads.
		meter.onCoordinatesUpdated(false, latitude, 37.60, speed, System.currentTimeMillis(), 0);
		meter.execute();
	}

	/**
	 * Minutes in steps of at most a minute, recounting. The real clock adds a few milliseconds, so
	 * the tests keep clear of step boundaries.
	 */
	private void pass(double minutes) {
		// Minutes become whole seconds, then steps of at most 60 s: 5.5 gives five steps of 60 s
		// and one of 30 s.
		long left = Math.round(minutes * 60);
		while (left > 0) {
			long s = Math.min(60, left);
			advance(s);
			meter.execute();
			left -= s;
		}
	}

	@Test
	public void rideIsMeteredByDistanceThenTimeWhenStanding() {
		// A zone tariff whose polygon has not arrived: the zone lookup on each fix needs the
		// order's tariff list (OrderRecord.findZone reads it unguarded).
		start(order(zoneTariff("Z-1")));
		// Status 0 starts in distance mode (2).
		assertEquals(2, meter.getPartType());
		// Five fixes: the first sets the start, the other four each add 0.01 degree.
		for (int i = 0; i <= 4; i++) {
			fix(55.70 + 0.01 * i, 60);
		}
		// Four steps of 0.01 degree: 4.45 km less 2 free, rounded up to 3 km at 20.
		assertEquals(60.0, meter.getDistanceCost(), D);
		// Standing (speed 0 below 10 km/h) for 20 s turns the meter to time.
		fix(55.74, 0);
		// 20 s below 10 km/h reaches the slow threshold.
		pass(20.0 / 60);
		assertEquals(1, meter.getPartType());
		pass(7.5);
		// 7.5 minutes less 3 free, rounded up to 5 minutes at 5.
		assertEquals(25.0, meter.getTimeCost(), D);
		assertEquals(85.0, meter.getTotal(), D);
		// buildResult reports billed units, free allowance included.
		TariffRecord result = meter.buildResult();
		assertEquals(5.0, result.distance, D); // km billed: 2 free + 3
		assertEquals(8.0, result.time, D); // minutes billed: 3 free + 5
		assertEquals(85.0, result.costWithMinimum, D);
		assertEquals("[2, 1]", listener.stages.toString()); // distance, then time
	}

	@Test
	public void movingOffCreditsTheDistanceGainedWhileSwitching() {
		start(order(zoneTariff("Z-1")));
		fix(55.70, 0);
		pass(20.0 / 60);
		assertEquals(1, meter.getPartType());
		// Speeding up above 15 km/h: after 10 s the meter goes back to distance, and the
		// accelerating steps recorded meanwhile (0.005 + 0.01 degree) are credited as distance.
		fix(55.705, 20);
		fix(55.71, 40);
		fix(55.72, 60);
		assertEquals(2, meter.getPartType());
		fix(55.73, 60);
		// sumByType gives metres for type 2, compared in km within 3 m; below, milliseconds for
		// type 1, within 200 ms for the real clock's drift.
		assertEquals(2.5 * STEP_KM, meter.sumByType((byte) 2) / 1000, 0.003);
		// The time part ends where the speeding up began: 5 s after it started.
		assertEquals(5000, meter.sumByType((byte) 1), 200);
		assertEquals("[2, 1, 2]", listener.stages.toString());
	}

	@Test
	public void idleTimeIsChargedPerStartedStep() {
		start(order(PacketUtils.byteField(4117, (byte) 2))); // status 2: time only
		assertEquals(1, meter.getPartType());
		// beginSwitch moves to idle (3); finishSwitch returns to the time part.
		meter.beginSwitch();
		assertEquals(3, meter.getPartType());
		pass(4.5);
		meter.finishSwitch();
		assertEquals(1, meter.getPartType());
		meter.execute();
		// 4.5 idle minutes rounded up to 5 at 3; no travel time beyond the 3 free minutes.
		assertEquals(15.0, meter.getIdleCost(), D);
		assertEquals(15.0, meter.getTotal(), D);
		// Billed idle minutes are the rounded 5, not the 4.5 measured.
		assertEquals(5.0, meter.buildResult().idleTime, D);
	}

	@Test
	public void minimumFareFloorsTheTotal() {
		start(order(PacketUtils.byteField(4117, (byte) 2)));
		meter.setMinimumCost(100);
		// 5.5 minutes less 3 free leaves 2.5, three started steps at 5 = 15, below the 100
		// minimum.
		pass(5.5);
		assertEquals(15.0, meter.getTotal(), D); // 5.5 minutes less 3 free, 3 started at 5
		assertEquals(100.0, meter.getTotalWithMinimum(), D);
		pass(20);
		// 25.5 minutes in all: 22.5 paid, rounded up to 23 steps at 5 = 115, above the minimum, so
		// the meter's own total shows.
		assertEquals(115.0, meter.getTotalWithMinimum(), D); // past the minimum the meter counts
	}

	@Test
	public void zoneTariffAppliesInsideItsPolygon() {
		OrderRecord record = order(PacketUtils.byteField(4117, (byte) 1), zoneTariff("Z-1"));
		// The polygon begins at 55.725, between the fixes at 55.72 and 55.73.
		record.attachZone(polygon("z-1", "Centre", 55.725, 55.80));
		start(record);
		fix(55.70, 60);
		fix(55.71, 60);
		fix(55.72, 60);
		assertEquals("", (String) listener.zones.lastElement());
		// The step that crosses the boundary is billed to the zone being left.
		fix(55.73, 60);
		assertEquals("Z-1", (String) listener.zones.lastElement());
		fix(55.74, 60);
		// Default zone: 3 steps = 3.34 km less 2 free -> 2 km at 20; zone: 1.11 km -> 2 km at 50.
		assertEquals(100.0, meter.getDistanceCost(), D);
		// 140 is the default zone's 40 (1.34 km paid, rounded up to 2 at 20) plus the zone's 100;
		// getDistanceCost above shows only the zone's 100.
		assertEquals(140.0, meter.getTotal(), D);
		assertEquals("Centre", meter.buildResult().title);
		// A zone counts as charged once its totals are stored: on leaving it or at the end.
		assertFalse(meter.hasNonDefaultZone());
		meter.finishOrder();
		assertTrue(meter.hasNonDefaultZone());
		// The description doubles as the assertion message, so a failure prints the whole text.
		assertTrue(meter.describe(RuntimeEnvironment.getApplication()), meter.describe(RuntimeEnvironment.getApplication()).contains("Centre: 100"));
	}

	@Test
	public void extrasAndSurchargeAreAdded() {
		start(order(PacketUtils.byteField(4117, (byte) 2)));
		pass(5.5);
		meter.setExtraCost(30);
		meter.setSurcharge(45);
		// 5.5 minutes of time give 15 as in minimumFareFloorsTheTotal; the surcharge is added only
		// in getTotalWithSurcharge.
		assertEquals(45.0, meter.getTotalWithMinimum(), D); // 15 + extras 30
		assertEquals(90.0, meter.getTotalWithSurcharge(), D); // + waiting surcharge 45
		TariffRecord result = meter.buildResult();
		assertEquals(90.0, result.cost, D);
		// Order extras: a percent item of the running cost, a signed fixed one, a fixed one.
		SurchargeItem percent = new SurchargeItem(1, "Багаж", (byte) 4, SurchargeItem.typePercent, 10, false);
		SurchargeItem discount = new SurchargeItem(2, "Скидка", (byte) 3, SurchargeItem.typeNone, 15, true);
		// 10 percent of 85 is 8.5; the discount item returns its 15 negated.
		assertEquals(8.5, percent.calcAmount(85), D);
		assertEquals(-15.0, discount.calcAmount(85), D);
		assertEquals(25.0, new FixedSurcharge(-1, "Животное", 25, true).getValue(), D);
	}

	@Test
	public void partialStepsRoundByPaymentType() {
		// 7.5 units over steps of 2: type 0 keeps 3 whole steps, 1 rounds up to 4, 2 charges 3.75.
		assertEquals(30.0, Tariffs.computeTariffPart(order(PacketUtils.byteField(4120, (byte) 0)), 7.5, 10, 2, 0, 0, (byte) 0), D);
		assertEquals(40.0, Tariffs.computeTariffPart(order(PacketUtils.byteField(4120, (byte) 1)), 7.5, 10, 2, 0, 0, (byte) 0), D);
		assertEquals(37.5, Tariffs.computeTariffPart(order(PacketUtils.byteField(4120, (byte) 2)), 7.5, 10, 2, 0, 0, (byte) 0), D);
	}

	@Test
	public void totalIsRoundedByTheOrdersStep() {
		// Total step 10 rounded up (MathUtils mode 1): 5.5 minutes less 3 free -> 3 at 5 = 15 -> 20.
		start(order(PacketUtils.byteField(4117, (byte) 2), PacketUtils.doubleField(4114, 10), PacketUtils.byteField(4115, (byte) 1)));
		pass(5.5);
		// 15 rounded up to the next multiple of 10 gives 20.
		assertEquals(20.0, meter.getTotal(), D);
	}

	@Test
	public void freeAllowancesAreNotCharged() {
		// Inside the allowance nothing is charged; past it only the excess.
		OrderRecord record = order();
		// Distance and time here act as metres and milliseconds: 1900 m and 170000 ms (2.83 min)
		// stay within 2 km and 3 minutes.
		TripCost zone = new TripCost("", 1900, 170000, 0, record.buildSummary(""));
		assertEquals(0.0, zone.calculateCost(record), D);
		zone = new TripCost("", 2100, 190000, 0, record.buildSummary(""));
		// 2100 m is 0.1 km over, one started step at 20; 190000 ms is 3.17 minutes, one started
		// minute at 5.
		assertEquals(20.0 + 5.0, zone.calculateCost(record), D);
	}

	@Test
	public void waitingBeforeTheRideCostsBaseAndPaidMinutes() {
		// 50 base, 2 free minutes, 10 per minute; minutes rounded up to 1, the cost to 5 nearest.
		FareCalculator waiting = new FareCalculator(2, 50, 10, 1, (byte) 1, 1, (byte) 0, 5);
		assertEquals(0.0, waiting.calcCost(0), D);
		// Any waiting, even inside the 2 free minutes, already costs the 50 base; only zero costs
		// nothing.
		assertEquals(50.0, waiting.calcCost(1.5), D);
		assertEquals(90.0, waiting.calcCost(5.2), D); // 6 minutes: 50 + 4 * 10
	}
}
