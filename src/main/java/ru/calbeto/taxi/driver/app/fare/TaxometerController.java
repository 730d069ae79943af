/*
 * Runs a taximeter for one order, charging time, distance and idle time per tariff zone. GPS fixes
 * arrive through onCoordinatesUpdated and updatePosition. These grow the live distance part,
 * collect speed segments during a time part, and detect zone changes. The scheduler calls execute
 * every timerPeriod ms, which runs recalculate and updateState; updateState swaps between distance
 * and time parts by speed and delays. Finished parts go into completedParts until switchZone or
 * finishOrder folds their sums into the current TripCost, which lives in zones under its
 * lower-cased label. start must be called before recalculate or updateState do anything, and
 * beginSwitch/finishSwitch bracket a pause.
 */
package ru.calbeto.taxi.driver.app.fare;

import android.content.Context;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import ru.calbeto.location.CoordinateListener;
import ru.calbeto.location.GpsListener;
import ru.calbeto.location.SpeedTracker;
import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.taxometer.OrderRecord;
import ru.calbeto.taxi.driver.app.taxometer.TariffInfo;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.ui.measurement.CoordinateMeasurement;
import ru.calbeto.taxi.driver.ui.measurement.DistanceMeasurement;
import ru.calbeto.taxi.driver.ui.measurement.IntervalMeasurement;
import ru.calbeto.taxi.driver.ui.measurement.Measurement;
import ru.calbeto.taxi.driver.ui.measurement.MinuteMeasurement;
import ru.calbeto.taxi.driver.ui.measurement.PausedIntervalMeasurement;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;
import ru.calbeto.taxi.driver.util.ZoneUtils;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;

public class TaxometerController implements PeriodicTask, CoordinateListener {

	/**
	 * Milliseconds returned by getInterval, so the scheduler runs execute about every 5 seconds.
	 */
	final int timerPeriod = 5 * 1000;
	FareListener listener;
	/**
	 * Keys are lower-cased zone labels; applySettings rebuilds the table with the default zone
	 * under the key "" plus one entry per named tariff.
	 */
	Dictionary zones = new Hashtable();
	/**
	 * Its distance, travelTime and idleTime hold only what was folded in by switchZone or
	 * finishOrder; sumByType adds the live parts on top.
	 */
	TripCost currentZone;
	/**
	 * Built lazily by findZoneName and set back to null by applySettings so the next lookup
	 * rebuilds it for the new zone set.
	 */
	Vector sortedZones;
	CandidateComparator zoneComparator;
	/**
	 * Parts finished in the current zone only; they are cleared once their sums have been folded
	 * into currentZone.
	 */
	public Vector completedParts = null;
	public Measurement currentPart = null;
	/**
	 * Corrected time when speed first crossed the idle or moving threshold; 0 means no crossing is
	 * pending, and updateState compares the elapsed time with idleDelay or movingDelay.
	 */
	public long idleStartTime = 0;
	public long movingStartTime = 0;
	public double total = 0;
	double minimumCost = 0;
	double extraCost = 0;
	double surcharge = 0;
	/**
	 * Time of the last accepted fix; updatePosition uses it to throttle fixes, and updateState
	 * falls back to time charging when it is older than settings.orderState seconds.
	 */
	public long distanceStartTime;
	public Double lastLatitude, lastLongitude;
	public String orderId;
	/** Guid of the driver the meter was started for (TaxiService keeps the meter while it is the same driver). */
	public String driverGuid = "";
	/**
	 * Set by beginSwitch and cleared by finishSwitch, so a second beginSwitch before finishSwitch
	 * does nothing.
	 */
	public boolean switchPending;
	/**
	 * Starting at -1 makes the first recalculate after start report a change, since a total of 0
	 * differs from -1.
	 */
	double lastTotal = -1;
	byte lastType = -1;
	double lastTimeCost = -1;
	double lastDistanceCost = -1;
	double lastExtraCost = -1;
	/**
	 * Whether recordPoint keeps collecting speed segments while a time part runs.
	 */
	boolean recordingSegments = false;
	OrderRecord settings;
	/**
	 * Kind of part to resume after a pause; beginSwitch sets it and recalculate also passes it to
	 * onTripCompleted.
	 */
	byte restoreType;
	/**
	 * Chain of Interval segments with rising speed; updateState turns it into distance once
	 * movement has lasted movingDelay seconds.
	 */
	Vector segments;
	public double speed;
	
	public TaxometerController(FareListener listener, OrderRecord settings)  {
		zoneComparator = new CandidateComparator(this);
		this.listener = listener;
		this.completedParts = new Vector();
		this.speed = 0;
		this.positionInvalid = false;
		// applySettings has to run first because it creates currentZone, whose summary supplies
		// the rates and steps used below.
		applySettings(settings);
		
		CostSummary summary = currentZone.zone;
		Measurement part = this.currentPart;
		
		// For status 0 or 1 the meter starts on distance when a grace time is set, the status is
		// 1, or GPS has a good signal; every other case starts on time.
		if (settings.status == 0 || settings.status == 1 ) {
			if (settings.time > 0) {
				part = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
			} else if (settings.status == 1 || GpsListener.getInstance().hasGoodSignal()) {
				part = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
			} else {
				part = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
			}
		} else {
			part = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
		}
		this.currentPart = part;
		
		// positionInvalid is set true by updatePosition on a nonzero fix and false on a zero one,
		// and active mirrors that flag.
		currentPart.active = this.positionInvalid;
		currentPart.display = formatSpeed();
		// Equal start and end times give the new part zero duration.
		currentPart.startTime = currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();
		startRecording();
	}
	
	void startRecording() {
		recordingSegments = true;
		// Replacing the vector drops any segments collected so far.
		segments = new Vector();
	}
	
	public void stopRecording() {
		recordingSegments = false;
		segments = new Vector();
	}
	
	public void clearHistory() {
		completedParts.clear();		
	}
	
	public byte getPartType() {
		return currentPart.getKind();
	}
	
	public OrderBundle getSnapshot() {
		// Copies the zone TripCosts in Hashtable order and pairs them with the current
		// buildResult.
		Vector zones = new Vector();
		for (Enumeration e = this.zones.elements(); e.hasMoreElements();) {
			zones.add(e.nextElement());
		}
		return new OrderBundle(zones, buildResult());
	}
	
	public void reset() {
		// Zeroes each zone's stored totals, drops completed parts, and continues charging in a new
		// default-zone TripCost.
		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost z = (TripCost)e.nextElement();
			z.distance = 0;
			z.travelTime = 0;
			z.idleTime = 0;
		}
		completedParts.clear();
		currentZone = new TripCost("", 0, 0, 0, settings.buildSummary(""));
	}
	
	public boolean hasNonDefaultZone() {
		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost tc = (TripCost)e.nextElement();
			// A zone counts only when it is named in settings and has accrued a charge.
			if (!isDefaultZone(tc) && tc.hasCharge()) {
				return true;
			}
		}
		return false;
	}
	
	public double getTotal() { 
		return total; 
	}
	
	/**
	 * Adds getDuration of every completed and live part of this kind, then the current zone's
	 * folded total for kinds 1 (travel time), 2 (distance) and 3 (idle). Callers divide kinds 1
	 * and 3 by 60000 and kind 2 by 1000.
	 */
	public final double sumByType(byte type) {
		double sum = 0;
		if (completedParts != null) {
			for (int i = 0; i < completedParts.size(); i++) {
				if (((Measurement)completedParts.elementAt(i)).getKind() == type) {
					sum += Long.valueOf(((Measurement)completedParts.elementAt(i)).getDuration()).doubleValue();
				}
			}
		}
		if (currentPart != null && currentPart.getKind() == type) {
			sum += Long.valueOf(currentPart.getDuration()).doubleValue();
		}
		// Other kinds, such as 4 or 5, have no folded total to add.
		switch(type) {
		case 1: sum += currentZone.travelTime; break;
		case 2: sum += currentZone.distance; break;
		case 3: sum += currentZone.idleTime; break;
		}
		return sum;
	}
	
	// Округляет превышение над бесплатной частью до шага тарифа согласно режиму округления
	public final double applyTariff(double value, int step, int free) {
		// Example with value 7.3, step 2, free 1: paid = 6.3 and rest = 6.3 - 2*3 = 0.3. FIXED
		// rounds up to 8 and returns 9, NONE rounds down to 6 and returns 7, and METER keeps the
		// fraction (3.15 steps) and returns 7.3.
		if (value > free) {
			double paid = value - free;
			double rest = paid - step * Double.valueOf(paid / step).intValue();
			if (settings.paymentType == OrderRecord.ORDER_TYPE_FIXED) {
				if (rest > 0) {
					paid = paid - rest + step;
				}
			} else if (settings.paymentType == OrderRecord.ORDER_TYPE_NONE && rest > 0) {
				paid -= rest;
			}
			double steps;
			// Every type except METER then truncates to whole steps, so other payment types also
			// round down.
			if (settings.paymentType != OrderRecord.ORDER_TYPE_METER) {
				steps = Double.valueOf(paid / step).intValue();
			} else {
				steps = paid / step;
			}
			value = free + step * steps;
		}
		return value;
	}

	/**
	 * Integer division truncates, so 2999 ms gives 2; the "> 2.0" test in updatePosition therefore
	 * needs at least 3000 ms.
	 */
	final long elapsedSeconds(long a, long b) {
		return (a - b) / 1000;
	}

	public String describe(Context context) {
		// Builds one "name: cost currency (details)" line for each zone with a charge, then
		// rejoins the lines with "; ".
		StringBuilder sb = new StringBuilder();
		String strCur = context.getString(R.string.currency_char);
		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost z = (TripCost)e.nextElement();
			String value = FormatUtils.formatNumber(z.calculateCost(settings), MathUtils.roundAmount(settings.discountCost.doubleValue()));
			String cost = z.formatCost(context, settings.waitCost, settings.waitPaid, settings.extraCost, settings.extraPaid);
			if (z.hasCharge()) {
				sb.append(String.format("%s: %s%s (%s)\n", 			
						isDefaultZone(z) ? context.getString(R.string.default_tariff_zone_name) : settings.getZoneName(z.label), 
						value, strCur, cost));
			}
		}
		Vector result = FormatUtils.splitValues(sb.toString(), "\n", true);
		return FormatUtils.joinValues(result, "; ", true);
	}

	/**
	 * Returns the guid of the first sorted zone whose polygon contains p, or "" (the default-zone
	 * key) when none does.
	 */
	String findZoneName(LatLng p) {
		if (sortedZones == null) {
			// Only zones that settings.findZone resolves and that have points take part; they are
			// ordered by zoneComparator using the sortKey parsed from their points.
			sortedZones = new Vector();
			for (Enumeration e = zones.elements(); e.hasMoreElements(); ) {
				TripCost c = (TripCost)e.nextElement();
				Candidate candidate = new Candidate(this);
				candidate.order = settings.findZone(c.label);
				if (candidate.order != null && candidate.order.points != null) {
					candidate.sortKey = ZoneUtils.parseZone(candidate.order.points);
					sortedZones.add(candidate);
				}				
			}
			Collections.sort(sortedZones, zoneComparator);
		}
		for (Candidate candidate : (Vector<Candidate>)sortedZones) {
			if (ZoneUtils.containsPoint(candidate.order.points, p)) {
				return candidate.order.guid;
			}
		}
		return "";
	}

	public CostSummary getZoneTariff(String name) {
		// The name is lower-cased to match the keys; an unknown name gives null from the table and
		// a NullPointerException on .zone.
		return ((TripCost)zones.get(name.toLowerCase())).zone;
	}

	public final void setMinimumCost(double val) {
		minimumCost = val;
	}

	public final void addOffset(int millis) {
		// Does nothing without settings or for a zero offset.
		if (settings == null || millis == 0) {
			return;
		}
		if (completedParts == null) {
			completedParts = new Vector();
		}
		CostSummary summary = currentZone.zone;
		// Inserts a paused part covering the last millis ms at the front of completedParts, so the
		// time counts as idle time in the current zone.
		Measurement p = new PausedIntervalMeasurement(summary.getIdleRate(), summary.idleStep);
		p.endTime = DriverSettings.getInstance().getCorrectedTime();
		p.startTime = p.endTime - millis;
		completedParts.insertElementAt(p, 0);
	}
	
	void recordPoint(long time, double latitude, double longitude) {
		// A stop in recording or a zero coordinate discards the collected chain rather than
		// leaving a gap in it.
		if (!recordingSegments || SpeedTracker.isZeroCoordinate(latitude, longitude)) {
			if (segments != null) {
				segments.clear();
			}
			return;
		} 
		if (segments == null) {
			segments = new Vector();
		}
		if (segments.size() == 0) {
			// The first point makes a zero-length segment anchored at that fix.
			segments.add(new Interval(this, time, time, latitude, longitude, latitude, longitude));
		} else {
			Interval prev = (Interval)segments.lastElement();
			// Each new segment starts at the previous segment's end time, so the chain covers time
			// without gaps.
			Interval segment = new Interval(this, prev.endTime, time, 
					prev.endOffset, prev.startOffset, latitude, longitude);
			// Если скорость на новом отрезке не выросла, начинаем набор отрезков заново
			if (prev.averageRate() >= segment.averageRate()) {
				segments.clear();
			}
			// The new segment is still added after a clear, so it begins the next rising run.
			segments.add(segment);
		}
	}
	
	final void updatePosition(Double latitude, Double longitude) {
		Double oldLatitude = lastLatitude;
		Double oldLongitude = lastLongitude;
		// A zero fix only marks the position invalid; nothing else changes.
		if (GeoUtils.isZeroCoordinate(latitude, longitude)) {
			positionInvalid = false;
			return;
		} else {
			positionInvalid = true;
		}
		GpsListener.log("В таксометр пришли изменения: " + elapsedSeconds(DriverSettings.getInstance().getCorrectedTime(),
				distanceStartTime) + " ? " + 2.0);
		// Throttle: a fix is accepted only when more than two whole seconds have passed since the
		// last accepted one, at least 3000 ms after truncation.
		if (elapsedSeconds(DriverSettings.getInstance().getCorrectedTime(),	distanceStartTime) > 2.0) {

			distanceStartTime = DriverSettings.getInstance().getCorrectedTime();
			// The last position is stored even when the meter is stopped, so a later switch or
			// distance part can start from it.
			lastLatitude = latitude;
			lastLongitude = longitude;
			if (!isStarted())
				return;
			GpsListener.log("В таксометре отрабатываем изменения");
			if (currentPart.getKind() == 2) {
				GpsListener.log("В таксометре отрабатываем изменения по расстоянию");
				CoordinateMeasurement distanceBloc = (CoordinateMeasurement)currentPart;
				Double lat = distanceBloc.latitude;
				Double lng = distanceBloc.longitude;
				// If the part has no coordinates yet, the fix only becomes its starting point.
				if (!GeoUtils.isZeroCoordinate(lat, lng)) {
					double distance = GeoUtils.distanceKm(latitude, longitude, lat, lng);
					// Steps shorter than SpeedTracker.minDistance are not added.
					if (distance >= SpeedTracker.minDistance) {
						currentPart.initialValue = currentPart.initialValue + distance;
					}
				}
				// The coordinates move even for short steps, so jitter is discarded instead of
				// piling up into distance.
				distanceBloc.setCoordinates(latitude, longitude);
			} else if (currentPart.getKind() == 1) {
				recordPoint(DriverSettings.getInstance().getCorrectedTime(), latitude, longitude);
			}
			String zoneName = findZoneName(new LatLng(lastLatitude, lastLongitude));
			if (!zoneName.equalsIgnoreCase(currentZone.label)) {
				switchZone(zoneName);
			}
			listener.onFareUpdated(currentZone.label, latitude, longitude); 
		}
	}

	// Сохраняет накопленное в текущей зоне и продолжает отсчёт в новой
	private void switchZone(String zoneName) {
		// Ending the live part first makes sumByType include it when the totals are folded into
		// the zone being left.
		currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();
		currentZone.distance = sumByType((byte) 2);
		currentZone.travelTime = sumByType((byte) 1);
		currentZone.idleTime = sumByType((byte) 3);
		zones.put(currentZone.label.toLowerCase(), currentZone);
		// The new zone is looked up by the lower-cased name; a name missing from zones leaves
		// currentZone null.
		currentZone = (TripCost)zones.get(zoneName.toLowerCase());
		// Safe to clear because the sums were folded above.
		completedParts.clear();
		CostSummary summary = currentZone.zone;
		// Starts a part of the same kind at the new zone's rates. A distance part continues from
		// the last fix, and kinds without a case keep the old part object.
		switch (currentPart.getKind()) {
		case 1:
			currentPart = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
			currentPart.startTime = currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();
			break;
		case 2: {
			CoordinateMeasurement distancePart = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
			distancePart.latitude = lastLatitude;
			distancePart.longitude = lastLongitude;
			currentPart = distancePart;
			break;
		}
		case 3:
			currentPart = new PausedIntervalMeasurement(summary.getIdleRate(), summary.idleStep);
			currentPart.startTime = currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();
			break;
		}
		currentPart.active = positionInvalid;
		currentPart.display = formatSpeed();
	}

	public void addZone(String zoneName, int distance, int travelTime, int idleTime) {
		// Creates or replaces the entry for this zone, seeded with the given folded totals.
		zones.put(zoneName.toLowerCase(), new TripCost(zoneName, distance, travelTime, 
				idleTime, settings.buildSummary(zoneName)));
	}

	public void setOrder(String orderId, OrderRecord settings) {
		this.orderId = orderId;
		// Drops parts of any earlier order and rebuilds all zones from the new settings.
		this.completedParts.removeAllElements();
		applySettings(settings);
		CostSummary summary = currentZone.zone;
		Measurement part = null;
		if (this.settings.status == 0 || this.settings.status == 1) {
			// Restarting both clocks gives a new order its full settings.time grace period and a
			// fresh stale-fix timeout in updateState.
			distanceStartTime = DriverSettings.getInstance().getCorrectedTime();
			tariffChangeTime = DriverSettings.getInstance().getCorrectedTime();
			if (this.settings.time > 0) {
				part = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
			} else if (this.settings.status == 1 || GpsListener.getInstance().hasGoodSignal()) {
				part = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
			} else {
				part = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
			}
		} else {
			part = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
		}
		this.currentPart = part;
		currentPart.active = this.positionInvalid;
		currentPart.display = formatSpeed();
	}
	
	public void setCurrentPart(String zoneName, Measurement part) {
		// The zone must already exist in zones under its lower-cased name, or currentZone becomes
		// null.
		currentZone = (TripCost)zones.get(zoneName.toLowerCase());		
		this.currentPart = part;
	}
	
	void applySettings(OrderRecord settings) {
		this.settings = settings;
		// Every zone starts at zero totals. Tariffs whose names lower-case to the same key
		// collapse into the last one, and those with empty names fall into the default zone.
		currentZone = new TripCost("", 0, 0, 0, settings.buildSummary(""));
		zones = new Hashtable();
		zones.put("", currentZone);
		sortedZones = null;
		if (settings.tariffs != null) {
			for (Enumeration e = settings.tariffs.elements(); e.hasMoreElements();) {
				TariffInfo ti = (TariffInfo) e.nextElement();
				if (!FormatUtils.isEmptyString(ti.zoneName)) {
					zones.put(ti.zoneName.toLowerCase(), new TripCost(ti.zoneName, 
							0, 0, 0, settings.buildSummary(ti.zoneName)));
				}
			}
		}		
	}
	
	@Override
	public void onCoordinatesUpdated(boolean fake, double latitude, double longitude, 
			double accuracy, long timems, int bearing) {
		// Fake fixes are ignored completely, including for speed.
		if (fake) 
			return;
		
		// Speed is sampled on every real fix, even before an order id is set.
		speed = SpeedTracker.getAverageSpeed();
		if (isStarted())
			currentPart.addSample(speed);
		
		if (FormatUtils.isEmptyString(orderId)) {
			return;
		}
		if(SpeedTracker.isZeroCoordinate(latitude, longitude)) {
			return;
		}
		Double newLatitude = latitude;
		Double newLongitude = longitude;
		
		Double lastLatitude = this.lastLatitude;
		Double lastLongitude = this.lastLongitude;
				
		// A fix is passed on only when it differs from the last accepted position; updatePosition
		// then applies its own time throttle.
		if (lastLatitude == null || lastLongitude == null ||
			!MathUtils.isSame(latitude, lastLatitude) || !MathUtils.isSame(longitude, lastLongitude)) {
			updatePosition(newLatitude, newLongitude);
		}
	}

	boolean isDefaultZone(TripCost tc) {
		// A zone is default when settings give no name for its label.
		return FormatUtils.isEmptyString(settings.getZoneName(tc.label));
	}
	
	@Override
	public void execute() {
		// Exceptions are reported through ErrorReporter rather than thrown out of the scheduled
		// task.
		try {
			if (DefaultValues.isDisabled()) {
				AppLog.logInfo("TIC TaxometerTimerCalc");
			}
			recalculate();
		} catch (Exception e) {
			ErrorReporter.reportError("Ошибка при пересчёте таксометра", e);
		}
	}

	public void setRestoreType(byte restoreType) {
		this.restoreType = restoreType;
	}
	
	public final void setSurcharge(double surcharge) {
		this.surcharge = surcharge;
	}

	public final void updateSettings(OrderRecord settings) {
		// Unlike applySettings, keeps zones and parts and only swaps the settings used for
		// rounding and limits.
		this.settings = settings;
		recalculate();
	}

	public final void setExtraCost(double extraCost) {
		this.extraCost = extraCost;		
	}

	@Override
	public boolean isCancelled() {
		// Follows running, so after stop the scheduler sees the task as cancelled.
		return !(running);
	}

	@Override
	public boolean isDue() {
		return !isCancelled();
	}
	
	@Override
	public int getInterval() {
		return timerPeriod;
	}

	boolean running = false;

	public void start() {
		if (DefaultValues.isDisabled()) {
			AppLog.logInfo("TaxometerController: start()");
		}
		running = true;
		// Registers for GPS first, then schedules execute every timerPeriod ms.
		GpsListener.addListener(this);
		TaskScheduler.getInstance().schedule(this, true);
	}

	public void stop() {
		if (DefaultValues.isDisabled()) {
			AppLog.logInfo("TaxometerController: stop()");
		}
		// The scheduled task is not removed here; it is left to find isCancelled true.
		GpsListener.removeListener(this);
		running = false;
	}

	/**
	 * Does nothing once stopped. Other zones add their stored cost, the current zone its live
	 * cost, and the sum is passed through limit with discountCost and discountPaid (the total's rounding step and mode).
	 */
	public void recalculate() {
		if (!isStarted()) {
			return;
		}
		// Stamping the end time first makes the live part's duration count up to now.
		currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();
		double minutesCost = getTimeCost();
		double idleCost = getIdleCost();
		double distanceCost = getDistanceCost();
		// Live cost of the current zone; other zones add only their stored costs below.
		double newTotal = minutesCost + idleCost + distanceCost;

		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost tc = (TripCost) e.nextElement();
			if (tc != currentZone) {
				newTotal += tc.calculateCost(settings);
			}
		}
		total = MathUtils.limit(newTotal, settings.discountCost, settings.discountPaid);
		// Runs after total is computed, so a part switch made here reaches the total on the next
		// tick, while the kind and sum checks below see it at once.
		updateState();
		boolean changed = false;
		if (!MathUtils.isSame(lastTotal, total)) {
			lastTotal = total;
			changed = true;
		} 
		if (lastType != currentPart.getKind()) {
			lastType = currentPart.getKind();
			listener.onStageChanged(currentPart.getKind());	
			changed = true;
		}
		if (!MathUtils.isSame(lastTimeCost, sumByType((byte) 1))) {
			lastTimeCost = sumByType((byte) 1);
			changed = true;
		}
		if (!MathUtils.isSame(lastDistanceCost, sumByType((byte) 2))) {
			lastDistanceCost = sumByType((byte) 2);
			changed = true;
		}
		if (!MathUtils.isSame(lastExtraCost, sumByType((byte) 3))) {
			lastExtraCost = sumByType((byte) 3);
			// The idle sum is truncated to int for onStageCompleted.
			listener.onStageCompleted((int)sumByType((byte) 3));	
			changed = true;
		}
		// Any change fires onCancelled, then onTripCompleted with distance, time and idle sums
		// (time and idle truncated to int). With no current part it reports kind 100 and start
		// time 0.
		if (changed) {
			listener.onCancelled();
			listener.onTripCompleted(orderId, currentZone.label, 
					sumByType((byte) 2),
					(int)sumByType((byte) 1), 
					(int)sumByType((byte) 3), 
					DriverSettings.getInstance().getCorrectedTime(),
					currentPart == null ? 100 : currentPart.getKind(), 
					restoreType,
					currentPart == null ? 0 : currentPart.startTime);
		}
	}
	
	public final double getIdleTime() {
		CostSummary summary = currentZone.zone;
		// Idle milliseconds become minutes, are rounded to idleStep with no free part, then are
		// turned back into seconds. Example: 150000 ms is 2.5 min; with step 1, FIXED gives 180 s
		// and NONE gives 120 s.
		double value = sumByType((byte) 3);
		value /= 60000;
		value = applyTariff(value, summary.idleStep, 0);
		value *= 60;
		return value;		
	}

	public double getIdleCost() {
		double value = getIdleTime();
		double cost = 0;
		if (value > 0) {
			CostSummary summary = currentZone.zone;
			// Back to minutes before limiting, so the cost is minutes * rate / step; 3 min at rate
			// 10 and step 1 gives 30 when the limit leaves 3 unchanged.
			value /= 60;
			value = MathUtils.limit(value, settings.waitCost, settings.waitPaid);
			cost = value * summary.getIdleRate() / summary.idleStep;
		}
		return cost;
	}

	public double getDistanceCost() {
		CostSummary summary = currentZone.zone;
		// Passes kilometres beyond the free distance, with the zone's rate, step and free part,
		// and the extraCost/extraPaid rounding settings.
		return Tariffs.computeTariffPart(settings, sumByType((byte) 2) / 1000 - summary.freeDistance, 
				summary.getDistanceRate(), summary.distanceStep, summary.freeDistance, settings.extraCost, settings.extraPaid);
	}

	public double getTimeCost() {
		CostSummary summary = currentZone.zone;
		// Same as the distance cost, using minutes beyond the free time and the waitCost/waitPaid
		// settings.
		return Tariffs.computeTariffPart(settings, sumByType((byte) 1) / 60000 - summary.freeTime, 
				summary.getTimeRate(), summary.timeStep, summary.freeTime, settings.waitCost, settings.waitPaid);
	}

	public final double getTotalWithMinimum() {
		// The minimum applies to total plus extra; with total 80, extra 10 and minimum 100 the
		// result is 100.
		if (total + extraCost < minimumCost) {
			return minimumCost;
		}
		return total + extraCost;
	}
	
	public final double getTotalWithSurcharge() {
		// Same as getTotalWithMinimum, but the surcharge also counts toward reaching the minimum.
		if (total + extraCost + surcharge < minimumCost) {
			return minimumCost;
		}
		return total + extraCost + surcharge;
	}

	public final double getCurrentDistanceCost() {
		CostSummary summary = currentZone.zone;		
		double distance = sumByType((byte) 2) / 1000;
		// Returns a rounded distance, not money, using the same stepping as applyTariff.
		return applyTariff(distance, summary.distanceStep, summary.freeDistance);
	}

	public final double getDistanceTotal() {
		double res = 0;
		// Other zones contribute only their folded distance; the current zone adds its live
		// distance.
		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost value = (TripCost)e.nextElement();
			if (value != currentZone) {
				CostSummary summary = value.zone;		
				res += applyTariff(value.distance / 1000, summary.distanceStep, summary.freeDistance);
			}
		}
		res += getCurrentDistanceCost();
		return res;
	}

	public final double getCurrentTimeCost() {
		CostSummary summary = currentZone.zone;		
		double time = sumByType((byte) 1) / 60000;
		time = applyTariff(time, summary.timeStep, summary.freeTime);
		// Rounded minutes are converted to seconds to match getIdleTime.
		time *= 60;
		return time;
	}

	private double getLimitedDistance() {
		double res = 0;
		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost value = (TripCost)e.nextElement();
			if (value != currentZone) {
				CostSummary summary = value.zone;		
				res += applyTariff(value.distance / 1000, summary.distanceStep, summary.freeDistance);
			}
		}
		// Same sum as getDistanceTotal, then limited with the extraCost/extraPaid settings.
		return MathUtils.limit(res + getCurrentDistanceCost(), settings.extraCost, settings.extraPaid);
	}

	private double getLimitedTime() {
		double res = 0;
		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost value = (TripCost)e.nextElement();
			if (value != currentZone) {
				CostSummary summary = value.zone;		
				res += applyTariff(value.travelTime / 60000, summary.timeStep, summary.freeTime) * 60;
			}
		}
		// Seconds from all zones become minutes before the waitCost/waitPaid limit.
		return MathUtils.limit((res + getCurrentTimeCost()) / 60, settings.waitCost, settings.waitPaid);
	}

	private double getLimitedIdleTime() {
		double res = 0;
		for (Enumeration e = zones.elements(); e.hasMoreElements();) {
			TripCost value = (TripCost)e.nextElement();
			if (value != currentZone) {
				CostSummary summary = value.zone;		
				res += applyTariff(value.idleTime / 60000, summary.idleStep, 0) * 60;
			}
		}
		// Idle time is limited with the same wait settings as travel time.
		return MathUtils.limit((res + getIdleTime()) / 60, settings.waitCost, settings.waitPaid);
	}

	/**
	 * Switches parts for the timer tick, based on pause end, speed and fix age.
	 */
	final void updateState() {
		if (!isStarted()) {
			return;
		}
		CostSummary summary = currentZone.zone;
		long curTime = DriverSettings.getInstance().getCorrectedTime();
		// A kind 5 part ends once pauseEndTime has passed. Status 0 or 1 resumes on distance and
		// restarts the grace clock; other statuses resume on time with segment recording.
		if (pauseEndTime < curTime && currentPart.getKind() == 5) {
			currentPart.endTime = curTime;
			completedParts.addElement(currentPart);
			if (settings.status == 0 || settings.status == 1) {
				tariffChangeTime = curTime;
				currentPart = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
			} else {
				currentPart = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
				startRecording();
			}
			currentPart.active = positionInvalid;
			currentPart.display = formatSpeed();
			return;
		}
		// Automatic switching by speed happens only for status 0.
		if (settings.status == 0) {
			// Grace period: with settings.time 60 and 45 s since tariffChangeTime, no switching
			// happens yet.
			if (settings.time > 0 && elapsedSeconds(curTime, tariffChangeTime) < settings.time) {
				return;
			}
			if (settings.time > 0 && currentPart != null && currentPart.getKind() == 1 && !recordingSegments) {
				startRecording();
			}
			
			// Only the timer matching the current part is armed; the opposite one is cleared, so a
			// speed crossing must persist across ticks.
			if (currentPart.getKind() == 2) {
				if (speed < summary.movingSpeed) {
					if (idleStartTime == 0) {
						idleStartTime = curTime;
					}
					movingStartTime = 0;
				} else {
					idleStartTime = 0;
				}
			} else if (currentPart.getKind() == 1) {
				if (speed > summary.idleSpeed) {
					if (movingStartTime == 0) {
						movingStartTime = curTime;
					}
					idleStartTime = 0;
				} else {
					movingStartTime = 0;
				}
			} 
			// Давно не было координат - переходим на отсчёт по времени
			if (currentPart.getKind() == 2 && distanceStartTime > 0 &&
				elapsedSeconds(curTime, distanceStartTime) > settings.orderState) {
				// Clearing the position flag and resetting location makes the next fix restart
				// speed tracking. For example, with orderState 30 a fix 31 s old triggers this
				// fallback.
				positionInvalid = false;
				currentPart.endTime = curTime;
				completedParts.addElement(currentPart);
				currentPart = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
				startRecording();
				currentPart.active = positionInvalid;
				resetLocation();
				currentPart.display = formatSpeed();
				distanceStartTime = 0;
				return;
			}
			switch(currentPart.getKind()) {
				case 1:
					// Moving for movingDelay seconds in a time part switches to distance.
					if(movingStartTime != 0 && elapsedSeconds(curTime, movingStartTime) >= summary.movingDelay) {
						currentPart.endTime = curTime;
						if (segments != null && segments.size() > 0) {
							recordingSegments = false;
							// Путь, набранный с начала движения, засчитываем отдельным участком по расстоянию
							currentPart.endTime = Math.max(curTime 
									- 1000 *
									summary.movingDelay, 
								Math.max(currentPart.startTime, 
									((Interval)segments.firstElement()).startTime));
							// The distance gathered during the rising-speed run becomes its own
							// completed distance part, added before the time part.
							double toAdd = 0; 
							for (int i = 0; i < segments.size(); i++) {
								Interval cs = (Interval)segments.elementAt(i);
								toAdd += cs.totalValue();
							}
							CoordinateMeasurement bCurrent = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
							bCurrent.initialValue = toAdd; 
							completedParts.addElement(bCurrent);
							segments.clear();
						}						
						completedParts.addElement(currentPart);
						// The new distance part measures from the last accepted fix.
						currentPart = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
						((CoordinateMeasurement)currentPart).setCoordinates(lastLatitude, lastLongitude);
						currentPart.active = positionInvalid;
						currentPart.display = formatSpeed();
					}
					break;
				case 2:
					// Slow for idleDelay seconds in a distance part switches to time and starts
					// collecting segments.
					if(idleStartTime != 0 && elapsedSeconds(curTime, idleStartTime) >= summary.idleDelay) {
						completedParts.addElement(currentPart);
						currentPart = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
						startRecording();
						currentPart.active = positionInvalid;
						currentPart.display = formatSpeed();
					}
					break;
			}				
		}
	}

	public void resetLocation() {
		// Clears speed history and the last GPS location so old fixes do not affect the next
		// speed.
		SpeedTracker.reset();
		GpsListener.getInstance().resetLastLocation();
		speed = 0;
	}	
	
	final boolean isStarted() {
		return running;
	}

	public void finishSwitch() {

		// Acts only after beginSwitch. The finally block clears the flag even on the early
		// returns.
		if (switchPending) {
			try {

				if (FormatUtils.isEmptyString(orderId)) {
					return;
				}

				if (currentPart == null) {
					return;
				}

				currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();

				completedParts.addElement(currentPart);

				CostSummary summary = currentZone.zone;
				// Resumes the kind saved by beginSwitch; values without a case leave currentPart
				// as the part just ended.
				switch(restoreType) {
				case 1:
					currentPart = new IntervalMeasurement(summary.getTimeRate(), summary.timeStep);
					break;
				case 2:
					currentPart = new CoordinateMeasurement(summary.getDistanceRate(), summary.distanceStep);
					break;
				case 4:
					currentPart = new DistanceMeasurement(settings.tariffType);
					break;
				case 5:
					currentPart = new MinuteMeasurement(settings.lastSeq);
					break;
				}
				currentPart.active = positionInvalid;
				currentPart.display = formatSpeed();
			} finally {
				switchPending = false;
			}
		}
	}
	
	public final void beginSwitch() {
		// Already paused: ignored.
		if (switchPending) {
			return;
		}
		try {
			
			if (FormatUtils.isEmptyString(orderId)) {
				return;
			}

			if (currentPart == null) {
				return;
			}

			// A kind 3 part is not paused again. The finally block still sets switchPending, so
			// the next finishSwitch ends this part.
			if (currentPart.getKind() == 3) {
				return;
			}
			
			
			CostSummary summary = currentZone.zone;
			// Saves the kind so finishSwitch can resume it.
			restoreType = currentPart.getKind();
			currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();
			completedParts.addElement(currentPart);
			
			currentPart = new PausedIntervalMeasurement(summary.getIdleRate(), summary.idleStep);
			currentPart.active = positionInvalid;
			currentPart.display = formatSpeed();

		} finally {
			switchPending = true;
		}
	}

	public TariffRecord buildResult() {
		// Collects the current zone's name, the part and the totals. Limited distance, time and
		// idle come from the per-zone sums.
		TariffRecord result = new TariffRecord(
				settings.getZoneName(currentZone.label),
				currentPart, settings.status, currentZone.zone, getDistanceTotal(), 
				getTotalWithSurcharge(), getTotalWithMinimum(),
				getLimitedDistance(), getLimitedTime(), getLimitedIdleTime(), 
				settings.discountCost.doubleValue()
		);
		return result;
	}

	public boolean isNotRunning() {
		return !running;
	}

	public void finishOrder() {
		// Stopping first keeps the timer from recalculating during the fold below.
		stop();
		if (FormatUtils.isEmptyString(orderId)) {
			return;
		}
		if (currentPart == null) {
			return;
		}
		currentPart.endTime = DriverSettings.getInstance().getCorrectedTime();
		completedParts.addElement(currentPart);
		// Afterwards sumByType sees only the folded totals, since there is no live part and
		// completedParts is cleared.
		currentPart = null;
		currentZone.distance = sumByType((byte) 2);
		currentZone.travelTime = sumByType((byte) 1);
		currentZone.idleTime = sumByType((byte) 3);
		completedParts.clear();
	}
	
	public String formatSpeed() {
		// Speed formatted with the argument 2, shown on each new part.
		return FormatUtils.formatNumber(speed, 2);
	}

	/**
	 * Start of the settings.time grace period checked by updateState.
	 */
	public long tariffChangeTime;
	/**
	 * True after a nonzero fix; false after a zero fix or a stale-fix timeout. Copied into each
	 * new part's active flag.
	 */
	public boolean positionInvalid;
	/**
	 * Time after which updateState ends a kind 5 part.
	 */
	public long pauseEndTime;

}
