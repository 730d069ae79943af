/*
 * Keeps the journal of one taxi order: the times of status steps 1 to 6, a final complete-info
 * step 7, the trip cost figures and manual margins, and for each step whether it was set, sent and
 * saved. Setters record a step or a cost and mark it pending. save finds the first pending step
 * with getNextStep, and sendJournal packs that step and every later pending one into a single
 * CompositePacket for ServiceProxy. onJournalDataReceived marks a step and the earlier ones saved,
 * then calls save again. saveToDb and loadFromDb keep the state across restarts as one journal row
 * plus its margin rows, and init builds the shared instance.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Enumeration;
import java.util.Vector;

import ru.calbeto.location.GpsListener;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.packet.CompositePacket;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;

public class OrderJournal {
    /**
     * Set only by init, so getInstance returns null until init has run; each init call replaces it
     * with a fresh journal loaded from the database.
     */
    static OrderJournal instance = null;
    /**
     * Static monitor for save, so saves are serialized across every journal object, not only this
     * one.
     */
    static Object lock = new Object();
    /**
     * Corrected time of the last send that did not throw; being static, it outlives init replacing
     * the instance, and isSyncOverdue measures from it.
     */
    static long lastSendTime = 0;
    double winTripDiscount;
    /**
     * Manual margins as TimedRate objects: null after reset and when the database holds none for
     * this order, an empty Vector after setMargins(null).
     */
    Vector margins = null;
    double totalCost = 0.0d;
    double waitCost = 0.0d;
    int waitFreeMinutes = 0;
    int waitMinutes = 0;
    int paymentWaitMinutes = 0;
    int timeMinutes = 0;
    boolean extraFlag = false;
    boolean isTaxometer = false;
    double taxometerCost = 0.0d;
    double taxometerTime = 0.0d;
    double taxometerDistance = 0.0d;
    double taxometerIdle = 0.0d;
    String tariffZonesCalculation = "";
    boolean hasTariffZonesCalculation = false;
    double serverCost = 0.0d;
    boolean driverSetCostManual = false;
    double driverManualCost = 0.0d;
    /**
     * Position taken when the waiting-client step is set; sent only with step 3.
     */
    double lat = 0.0d;
    double lon = 0.0d;
    OrderDbHelper callback = null;
    /**
     * An order id for which FormatUtils.isEmptyString is true makes sendJournal build and send
     * nothing.
     */
    String orderId = "";
    /**
     * Each step has a time and three flags: set marks it recorded, saved is raised by
     * onJournalDataReceived, and findNextStep treats it as pending only while set is true and both
     * sent and saved are false. Steps 2 to 6 below repeat this pattern.
     */
    long tookOrderTime = 0;
    boolean setTookOrder = false;
    boolean sentTookOrder = false;
    boolean savedTookOrder = false;
    long hasLeftTime = 0;
    boolean setHasLeft = false;
    boolean sentHasLeft = false;
    boolean savedHasLeft = false;
    long waitingClientTime = 0;
    boolean setWaitingClient = false;
    boolean sentWaitingClient = false;
    boolean savedWaitingClient = false;
    long withClientTime = 0;
    boolean setWithClient = false;
    boolean sentWithClient = false;
    boolean savedWithClient = false;
    long notPaidTime = 0;
    boolean setNotPaid = false;
    boolean sentNotPaid = false;
    boolean savedNotPaid = false;
    long orderCompletedTime = 0;
    boolean setOrderCompleted = false;
    boolean sentOrderCompleted = false;
    boolean savedOrderCompleted = false;
    /**
     * Complete info (step 7) has flags but no time; the cost setters clear its sent and saved
     * flags so a changed figure makes it pending again.
     */
    boolean setCompleteInfo = false;
    boolean sentCompleteInfo = false;
    boolean savedCompleteInfo = false;
    /**
     * Checked both before and after taking lock, so a call arriving while a send runs returns
     * instead of queueing.
     */
    boolean syncing = false;
    /**
     * Set once the order is closed, so later closing calls of the controller do nothing.
     */
    boolean closed = false;
    /**
     * Corrected time of the last non-forced save that got past the one-second throttle.
     */
    long lastCheckTime = 0;
    Context context = null;
    SQLiteDatabase db = null;

    /**
     * The context is ignored; this returns the same object as getInstance().
     */
    public static OrderJournal getInstance(Context context) {
        return getInstance();
    }

    public static OrderJournal getInstance() {
        return instance;
    }

    /**
     * Any earlier instance is dropped, not merged; the new one loads the stored row at once.
     */
    public static void init(Context context, SQLiteDatabase database, OrderDbHelper orderDbHelper) {
        instance = new OrderJournal(context, database, orderDbHelper);
    }

    /**
     * Loading here means pending steps written by saveToDb before a restart are picked up by the
     * next save.
     */
    private OrderJournal(Context context, SQLiteDatabase database, OrderDbHelper orderDbHelper) {
        this.context = context;
        this.db = database;
        this.callback = orderDbHelper;
        loadFromDb();
    }

    /**
     * Returns the lowest step number above b that is set and neither sent nor saved, or 0 when
     * there is none. The checks run in step order, so with steps 1, 3 and 5 pending, b = 2 gives 3
     * and then b = 3 gives 5. Passing 0 searches from step 1; passing 7 or more always gives 0.
     */
    public byte findNextStep(byte b) {
        if (setTookOrder && !sentTookOrder && !savedTookOrder && b < 1) {
            return (byte) 1;
        }
        if (setHasLeft && !sentHasLeft && !savedHasLeft && b < 2) {
            return (byte) 2;
        }
        if (setWaitingClient && !sentWaitingClient && !savedWaitingClient && b < 3) {
            return (byte) 3;
        }
        if (setWithClient && !sentWithClient && !savedWithClient && b < 4) {
            return (byte) 4;
        }
        if (setNotPaid && !sentNotPaid && !savedNotPaid && b < 5) {
            return (byte) 5;
        }
        if (setOrderCompleted && !sentOrderCompleted && !savedOrderCompleted && b < 6) {
            return (byte) 6;
        }
        return (!setCompleteInfo || sentCompleteInfo || savedCompleteInfo || b >= 7) ? (byte) 0 : (byte) 7;
    }

    /**
     * First pending step, or 0 when none is pending.
     */
    public byte getNextStep() {
        return findNextStep((byte) 0);
    }

    /**
     * Bundles the cost fields carried by steps 6 and 7.
     */
    public OrderData toSnapshot() {
        return new OrderData(this.margins, this.totalCost, this.waitCost, this.waitFreeMinutes, this.waitMinutes, this.isTaxometer, this.taxometerCost, this.serverCost, this.taxometerTime, this.taxometerDistance, this.taxometerIdle, this.paymentWaitMinutes, this.timeMinutes, this.extraFlag, this.driverSetCostManual, this.driverManualCost, this.winTripDiscount, this.tariffZonesCalculation, this.hasTariffZonesCalculation);
    }

    /**
     * Builds one packet holding step b and every later pending step, then hands it to
     * ServiceProxy. No flag changes here, so the steps stay pending until onJournalDataReceived
     * marks them saved.
     */
    public final void sendJournal(byte b) {
        try {
            // Returning here counts as success for save, which then still records lastSendTime.
            if (FormatUtils.isEmptyString(this.orderId)) {
                return;
            }
            CompositePacket compositePacket = new CompositePacket();
            // Each pass adds step b, then moves b to the next pending step above it; since
            // findNextStep only returns larger numbers or 0, the loop ends. For example, with
            // steps 2 and 6 pending, sendJournal(2) adds step 2, then step 6 with its snapshot,
            // and stops when findNextStep(6) returns 0.
            while (b != 0) {
                if (b == 1) {
                    compositePacket.addHeader(this.orderId, (byte) 1, this.tookOrderTime);
                } else if (b == 2) {
                    compositePacket.addHeader(this.orderId, (byte) 2, this.hasLeftTime);
                } else if (b == 3) {
                    // Only step 3 carries the position stored by setWaitingClient.
                    compositePacket.addHeaderWithPoint(this.orderId, (byte) 3, this.waitingClientTime, this.lat, this.lon);
                } else if (b == 4) {
                    compositePacket.addHeader(this.orderId, (byte) 4, this.withClientTime);
                } else if (b == 5) {
                    compositePacket.addHeader(this.orderId, (byte) 5, this.notPaidTime);
                } else if (b == 6) {
                    // Steps 6 and 7 carry the cost snapshot; step 6 also has its timestamp.
                    compositePacket.addHeaderWithDriver(this.orderId, (byte) 6, this.orderCompletedTime, toSnapshot());
                } else if (b != 7) {
                    // Any other step number aborts the whole packet before anything is sent, with
                    // a message built from resource string 177 and the number.
                    throw new Exception(FormatUtils.fillPlaceholders(ResourceStore.getString(this.context, (short) 177), String.valueOf((int) b)));
                } else {
                    compositePacket.addDriverHeader(this.orderId, (byte) 7, toSnapshot());
                }
                b = findNextStep(b);
            }
            ServiceProxy.getInstance().sendHandlerMessage(compositePacket);
        } catch (Throwable t) {
            // Rethrown unchecked so the method needs no throws clause; save catches exceptions
            // coming from here.
            throw sneakyThrow(t);
        }
    }

    /**
     * Handles the server's answer for step b. Step 1 breaks at once, steps 2 to 7 fall through
     * down to step 2, and every valid step then marks step 1 saved; for example b = 4 sets saved
     * on steps 4, 3, 2 and 1 but leaves 5, 6 and 7 pending. An unknown step is reported and
     * changes nothing. Afterwards save(true) bypasses the throttle so the remaining pending steps
     * go out at once.
     */
    public void onJournalDataReceived(byte b) {
        try {
            // True only for step 7, the one case that also deletes the file named order.
            Boolean completeInfoSaved = false;
            // A confirmed step also confirms every earlier step.
            switch (b) {
                case 1:
                    break;
                case 7:
                    this.savedCompleteInfo = true;
                    // Clearing set as well as raising saved keeps step 7 out of findNextStep even
                    // after a cost setter clears its saved flag, until setCompleteInfo(true) is
                    // called again.
                    this.setCompleteInfo = false;
                    completeInfoSaved = true;
                case 6:
                    this.savedOrderCompleted = true;
                case 5:
                    this.savedNotPaid = true;
                case 4:
                    this.savedWithClient = true;
                case 3:
                    this.savedWaitingClient = true;
                case 2:
                    this.savedHasLeft = true;
                    break;
                default:
                    throw new Exception(FormatUtils.fillPlaceholders(ResourceStore.getString(this.context, (short) 177), String.valueOf((int) b)));
            }
            // Reached for every valid step; an unknown one throws before this line.
            this.savedTookOrder = true;
            if (completeInfoSaved.booleanValue()) {
                FileUtils.deleteFile(this.context, "order");
            }
            // Forced, so the one-second throttle in save does not hold back the remaining steps.
            save(true);
        } catch (Exception e) {
            ErrorReporter.reportError("RecivedJournalData", e);
        }
    }

    /**
     * True when more than 30,000 ms of corrected time lie between now and the last successful
     * send, in either direction, so a clock moved backwards also counts.
     */
    public boolean isSyncOverdue() {
        return Math.abs(DriverSettings.getInstance().getCorrectedTime() - lastSendTime) > 30000;
    }

    /**
     * Each call starts a new CheckAndSendThread on this journal.
     */
    public void startSaving() {
        new CheckAndSendThread(this).start();
    }

    /**
     * Sends the pending steps, one run at a time. A non-forced call is throttled to once per
     * second of corrected time: with lastCheckTime 10,000, a call at 10,800 returns at once, while
     * one at 11,200 proceeds and stores 11,200. Returns inside the try still pass through the
     * finally, so syncing is cleared on every path.
     */
    public void save(boolean force) {
        // Fast exit without taking the lock; the check is repeated inside because another run may
        // have started or ended in between.
        if (this.syncing) {
            return;
        }
        synchronized (lock) {
            if (this.syncing) {
                return;
            }
            try {
                this.syncing = true;
                if (!force) {
                    long now = DriverSettings.getInstance().getCorrectedTime();
                    if (Math.abs(now - this.lastCheckTime) < 1000) {
                        return;
                    }
                    this.lastCheckTime = now;
                }
                // sendJournal packs this step and every later pending one.
                byte nextStep = getNextStep();
                if (nextStep != 0) {
                    try {
                        sendJournal(nextStep);
                        // Updated only when sendJournal returns normally, so after a failed send
                        // isSyncOverdue still measures from the previous success.
                        lastSendTime = DriverSettings.getInstance().getCorrectedTime();
                    } catch (Exception e) {
                        // Exceptions are reported with the step number and not rethrown to the
                        // caller of save.
                        ErrorReporter.reportError(FormatUtils.fillPlaceholders(ResourceStore.getString(this.context, (short) 178), String.valueOf((int) nextStep)), e);
                    }
                }
            } finally {
                this.syncing = false;
            }
        }
    }

    /**
     * Replaces the whole state with the first row of the journal table, or leaves it reset when
     * the table is empty. Margins are then read from the margin table for that order id.
     */
    public void loadFromDb() {
        // Clearing first means an empty table leaves defaults rather than the previous order's
        // values.
        reset();
        Cursor journalCursor = this.db.query("table_order_journal", null, null, null, null, null, null);
        if (journalCursor == null) {
            journalCursor.close();
            return;
        }
        try {
            if (!journalCursor.moveToFirst()) {
                return;
            }
            // Only the first row is read; saveToDb writes at most one.
            this.orderId = journalCursor.getString(journalCursor.getColumnIndex("id_order"));
            this.tookOrderTime = journalCursor.getLong(journalCursor.getColumnIndex("took_order"));
            this.setTookOrder = journalCursor.getInt(journalCursor.getColumnIndex("set_took_order")) == 1;
            this.sentTookOrder = journalCursor.getInt(journalCursor.getColumnIndex("sent_took_order")) == 1;
            this.savedTookOrder = journalCursor.getInt(journalCursor.getColumnIndex("saved_took_order")) == 1;
            this.hasLeftTime = journalCursor.getLong(journalCursor.getColumnIndex("has_left"));
            this.setHasLeft = journalCursor.getInt(journalCursor.getColumnIndex("set_has_left")) == 1;
            this.sentHasLeft = journalCursor.getInt(journalCursor.getColumnIndex("sent_has_left")) == 1;
            this.savedHasLeft = journalCursor.getInt(journalCursor.getColumnIndex("saved_has_left")) == 1;
            this.waitingClientTime = journalCursor.getLong(journalCursor.getColumnIndex("waiting_client"));
            this.setWaitingClient = journalCursor.getInt(journalCursor.getColumnIndex("set_waiting_client")) == 1;
            this.sentWaitingClient = journalCursor.getInt(journalCursor.getColumnIndex("sent_waiting_client")) == 1;
            this.savedWaitingClient = journalCursor.getInt(journalCursor.getColumnIndex("saved_waiting_client")) == 1;
            this.withClientTime = journalCursor.getLong(journalCursor.getColumnIndex("with_client"));
            this.setWithClient = journalCursor.getInt(journalCursor.getColumnIndex("set_with_client")) == 1;
            this.sentWithClient = journalCursor.getInt(journalCursor.getColumnIndex("sent_with_client")) == 1;
            this.savedWithClient = journalCursor.getInt(journalCursor.getColumnIndex("saved_with_client")) == 1;
            this.notPaidTime = journalCursor.getLong(journalCursor.getColumnIndex("not_paid"));
            this.setNotPaid = journalCursor.getInt(journalCursor.getColumnIndex("set_not_paid")) == 1;
            this.sentNotPaid = journalCursor.getInt(journalCursor.getColumnIndex("sent_not_paid")) == 1;
            this.savedNotPaid = journalCursor.getInt(journalCursor.getColumnIndex("saved_not_paid")) == 1;
            this.orderCompletedTime = journalCursor.getLong(journalCursor.getColumnIndex("order_comlited"));
            this.setOrderCompleted = journalCursor.getInt(journalCursor.getColumnIndex("set_order_complited")) == 1;
            this.sentOrderCompleted = journalCursor.getInt(journalCursor.getColumnIndex("sent_order_complited")) == 1;
            this.savedOrderCompleted = journalCursor.getInt(journalCursor.getColumnIndex("saved_order_complited")) == 1;
            this.setCompleteInfo = journalCursor.getInt(journalCursor.getColumnIndex("set_complite_info")) == 1;
            this.sentCompleteInfo = journalCursor.getInt(journalCursor.getColumnIndex("sent_complite_info")) == 1;
            this.savedCompleteInfo = journalCursor.getInt(journalCursor.getColumnIndex("saved_complite_info")) == 1;
            this.totalCost = journalCursor.getDouble(journalCursor.getColumnIndex("total_cost"));
            this.waitCost = journalCursor.getDouble(journalCursor.getColumnIndex("wait_cost"));
            this.waitFreeMinutes = journalCursor.getInt(journalCursor.getColumnIndex("wait_free_minutes"));
            this.waitMinutes = journalCursor.getInt(journalCursor.getColumnIndex("wait_minutes"));
            this.isTaxometer = journalCursor.getInt(journalCursor.getColumnIndex("is_taxometer")) == 1;
            this.taxometerCost = journalCursor.getDouble(journalCursor.getColumnIndex("taxometer_cost"));
            this.taxometerTime = journalCursor.getDouble(journalCursor.getColumnIndex("taxometer_time"));
            this.taxometerDistance = journalCursor.getDouble(journalCursor.getColumnIndex("taxometer_distance"));
            this.taxometerIdle = journalCursor.getDouble(journalCursor.getColumnIndex("taxometer_idle"));
            // The column key is written with the same escape in saveToDb, so the two must change
            // together.
            this.serverCost = journalCursor.getDouble(journalCursor.getColumnIndex("\u0441ost_from_server"));
            this.paymentWaitMinutes = journalCursor.getInt(journalCursor.getColumnIndex("payment_wait_minutes"));
            this.timeMinutes = journalCursor.getInt(journalCursor.getColumnIndex("time_minutes"));
            this.driverSetCostManual = journalCursor.getInt(journalCursor.getColumnIndex("driver_set_cost_manual")) == 1;
            this.driverManualCost = journalCursor.getDouble(journalCursor.getColumnIndex("driver_manual_cost"));
            this.winTripDiscount = journalCursor.getDouble(journalCursor.getColumnIndex("win_tripDiscount"));
            this.lat = journalCursor.getDouble(journalCursor.getColumnIndex("lat"));
            this.lon = journalCursor.getDouble(journalCursor.getColumnIndex("lon"));
            this.hasTariffZonesCalculation = journalCursor.getInt(journalCursor.getColumnIndex("has_tariff_zones_calculation")) == 1;
            this.tariffZonesCalculation = journalCursor.getString(journalCursor.getColumnIndex("tariff_zones_calculation"));
            // Margins are filtered by the order id just read, while saveToDb clears the whole
            // margin table before writing.
            Cursor cursor = this.db.query("table_order_journal_manual_added_margins", null, "id_order=?", new String[]{this.orderId}, null, null, null);
            if (cursor == null) {
                cursor.close();
                return;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return;
                }
                // Created only once a first row exists, so an order without margin rows keeps
                // margins null.
                this.margins = new Vector();
                int idIndex = cursor.getColumnIndex("id_margin");
                int baseValueIndex = cursor.getColumnIndex("base_value");
                int valueIndex = cursor.getColumnIndex("value");
                do {
                    int marginId = cursor.getInt(idIndex);
                    double baseValue = cursor.getDouble(baseValueIndex);
                    double value = cursor.getDouble(valueIndex);
                    if (this.margins == null) {
                        this.margins = new Vector();
                    }
                    // Rows come back without a label, since the table stores none.
                    this.margins.addElement(new TimedRate(marginId, null, value, baseValue));
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } finally {
            journalCursor.close();
        }
    }

    /**
     * Rewrites the stored journal: both tables are emptied, and rows are written back only while
     * some step is pending, so a journal with nothing pending leaves nothing to load after a
     * restart. The journal row and its margin rows are inserted in one transaction, and any
     * exception is reported with resource string 176 and not rethrown.
     */
    public void saveToDb() {
        try {
            this.db.delete("table_order_journal", null, null);
            this.db.delete("table_order_journal_manual_added_margins", null, null);
            // For example, once step 7 is confirmed and no step was set again since, nothing is
            // pending and the tables stay empty.
            if (getNextStep() == 0) {
                return;
            }
            ContentValues contentValues = new ContentValues();
            this.db.beginTransaction();
            try {
                contentValues.put("id_order", this.orderId);
                contentValues.put("took_order", Long.valueOf(this.tookOrderTime));
                contentValues.put("set_took_order", Integer.valueOf(this.setTookOrder ? 1 : 0));
                contentValues.put("sent_took_order", Integer.valueOf(this.sentTookOrder ? 1 : 0));
                contentValues.put("saved_took_order", Integer.valueOf(this.savedTookOrder ? 1 : 0));
                contentValues.put("has_left", Long.valueOf(this.hasLeftTime));
                contentValues.put("set_has_left", Integer.valueOf(this.setHasLeft ? 1 : 0));
                contentValues.put("sent_has_left", Integer.valueOf(this.sentHasLeft ? 1 : 0));
                contentValues.put("saved_has_left", Integer.valueOf(this.savedHasLeft ? 1 : 0));
                contentValues.put("waiting_client", Long.valueOf(this.waitingClientTime));
                contentValues.put("set_waiting_client", Integer.valueOf(this.setWaitingClient ? 1 : 0));
                contentValues.put("sent_waiting_client", Integer.valueOf(this.sentWaitingClient ? 1 : 0));
                contentValues.put("saved_waiting_client", Integer.valueOf(this.savedWaitingClient ? 1 : 0));
                contentValues.put("with_client", Long.valueOf(this.withClientTime));
                contentValues.put("set_with_client", Integer.valueOf(this.setWithClient ? 1 : 0));
                contentValues.put("sent_with_client", Integer.valueOf(this.sentWithClient ? 1 : 0));
                contentValues.put("saved_with_client", Integer.valueOf(this.savedWithClient ? 1 : 0));
                contentValues.put("not_paid", Long.valueOf(this.notPaidTime));
                contentValues.put("set_not_paid", Integer.valueOf(this.setNotPaid ? 1 : 0));
                contentValues.put("sent_not_paid", Integer.valueOf(this.sentNotPaid ? 1 : 0));
                contentValues.put("saved_not_paid", Integer.valueOf(this.savedNotPaid ? 1 : 0));
                contentValues.put("order_comlited", Long.valueOf(this.orderCompletedTime));
                contentValues.put("set_order_complited", Integer.valueOf(this.setOrderCompleted ? 1 : 0));
                contentValues.put("sent_order_complited", Integer.valueOf(this.sentOrderCompleted ? 1 : 0));
                contentValues.put("saved_order_complited", Integer.valueOf(this.savedOrderCompleted ? 1 : 0));
                contentValues.put("set_complite_info", Integer.valueOf(this.setCompleteInfo ? 1 : 0));
                contentValues.put("sent_complite_info", Integer.valueOf(this.sentCompleteInfo ? 1 : 0));
                contentValues.put("saved_complite_info", Integer.valueOf(this.savedCompleteInfo ? 1 : 0));
                contentValues.put("total_cost", Double.valueOf(this.totalCost));
                contentValues.put("wait_cost", Double.valueOf(this.waitCost));
                contentValues.put("wait_free_minutes", Integer.valueOf(this.waitFreeMinutes));
                contentValues.put("wait_minutes", Integer.valueOf(this.waitMinutes));
                contentValues.put("is_taxometer", Integer.valueOf(this.isTaxometer ? 1 : 0));
                contentValues.put("taxometer_cost", Double.valueOf(this.taxometerCost));
                contentValues.put("taxometer_time", Double.valueOf(this.taxometerTime));
                contentValues.put("taxometer_distance", Double.valueOf(this.taxometerDistance));
                contentValues.put("taxometer_idle", Double.valueOf(this.taxometerIdle));
                contentValues.put("\u0441ost_from_server", Double.valueOf(this.serverCost));
                contentValues.put("payment_wait_minutes", Integer.valueOf(this.paymentWaitMinutes));
                contentValues.put("time_minutes", Integer.valueOf(this.timeMinutes));
                contentValues.put("driver_set_cost_manual", Integer.valueOf(this.driverSetCostManual ? 1 : 0));
                contentValues.put("driver_manual_cost", Double.valueOf(this.driverManualCost));
                contentValues.put("win_tripDiscount", Double.valueOf(this.winTripDiscount));
                contentValues.put("lat", Double.valueOf(this.lat));
                contentValues.put("lon", Double.valueOf(this.lon));
                contentValues.put("tariff_zones_calculation", this.tariffZonesCalculation);
                contentValues.put("has_tariff_zones_calculation", Integer.valueOf(this.hasTariffZonesCalculation ? 1 : 0));
                this.db.insert("table_order_journal", null, contentValues);
                Vector vector = this.margins;
                if (vector != null) {
                    Enumeration elements = vector.elements();
                    while (elements.hasMoreElements()) {
                        // The shared ContentValues is cleared for each row so journal columns do
                        // not leak into the margin inserts.
                        contentValues.clear();
                        contentValues.put("id_order", this.orderId);
                        TimedRate timedRate = (TimedRate) elements.nextElement();
                        contentValues.put("id_margin", Integer.valueOf(timedRate.getId()));
                        // base_value is taken from getRate and value from getValue.
                        contentValues.put("base_value", Double.valueOf(timedRate.getRate()));
                        contentValues.put("value", Double.valueOf(timedRate.getValue()));
                        this.db.insert("table_order_journal_manual_added_margins", null, contentValues);
                    }
                }
                // Without this call, endTransaction rolls every insert back.
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
            if (DefaultValues.isDisabled()) {
                AppLog.logDebugIfEnabled("DB (order journal)");
            }
        } catch (Exception e) {
            ErrorReporter.reportError(ResourceStore.getString(this.context, (short) 176), e);
        }
    }

    /**
     * Returns every order field to its empty state, including closed and lastCheckTime, so the
     * next non-forced save is not throttled by the old order's timing. context, db, callback,
     * syncing and the static lastSendTime are left as they are.
     */
    public void reset() {
        this.orderId = "";
        this.tookOrderTime = 0L;
        this.setTookOrder = false;
        this.sentTookOrder = false;
        this.savedTookOrder = false;
        this.hasLeftTime = 0L;
        this.setHasLeft = false;
        this.sentHasLeft = false;
        this.savedHasLeft = false;
        this.waitingClientTime = 0L;
        this.setWaitingClient = false;
        this.sentWaitingClient = false;
        this.savedWaitingClient = false;
        this.lat = 0.0d;
        this.lon = 0.0d;
        this.withClientTime = 0L;
        this.setWithClient = false;
        this.sentWithClient = false;
        this.savedWithClient = false;
        this.notPaidTime = 0L;
        this.setNotPaid = false;
        this.sentNotPaid = false;
        this.savedNotPaid = false;
        this.orderCompletedTime = 0L;
        this.setOrderCompleted = false;
        this.sentOrderCompleted = false;
        this.savedOrderCompleted = false;
        this.setCompleteInfo = false;
        this.sentCompleteInfo = false;
        this.savedCompleteInfo = false;
        this.margins = null;
        this.totalCost = 0.0d;
        this.waitCost = 0.0d;
        this.waitFreeMinutes = 0;
        this.waitMinutes = 0;
        this.paymentWaitMinutes = 0;
        this.timeMinutes = 0;
        this.isTaxometer = false;
        this.taxometerCost = 0.0d;
        this.taxometerTime = 0.0d;
        this.taxometerDistance = 0.0d;
        this.taxometerIdle = 0.0d;
        this.tariffZonesCalculation = "";
        this.hasTariffZonesCalculation = false;
        this.serverCost = 0.0d;
        this.driverSetCostManual = false;
        this.driverManualCost = 0.0d;
        this.winTripDiscount = 0.0d;
        this.lastCheckTime = 0L;
        this.closed = false;
    }

    /**
     * Non-forced, so repeated calls within one second send at most once.
     */
    public void saveNow() {
        save(false);
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final long getTookOrderTime() {
        return this.tookOrderTime;
    }

    /**
     * Records step 1 and clears its sent and saved flags, so even a step already confirmed becomes
     * pending again; the other step setters follow the same rule.
     */
    public final void setTookOrderTime(long time) {
        this.tookOrderTime = time;
        this.setTookOrder = true;
        this.sentTookOrder = false;
        this.savedTookOrder = false;
    }

    public final long getHasLeft() {
        return this.hasLeftTime;
    }

    public final long getWaitingClient() {
        return this.waitingClientTime;
    }

    public final long getWithClient() {
        return this.withClientTime;
    }

    public final long getNotPaid() {
        return this.notPaidTime;
    }

    public final long getOrderCompleted() {
        return this.orderCompletedTime;
    }

    /**
     * Copies each TariffItem into a TimedRate; a null argument leaves an empty Vector, so saveToDb
     * then writes no margin rows.
     */
    public final void setMargins(Vector vector) {
        this.margins = new Vector();
        if (vector != null) {
            Enumeration elements = vector.elements();
            while (elements.hasMoreElements()) {
                TariffItem tariffItem = (TariffItem) elements.nextElement();
                this.margins.addElement(new TimedRate(tariffItem.id, tariffItem.label, tariffItem.getValue(), tariffItem.mode));
            }
        }
        // Like the cost setters, clears the complete-info sent and saved flags so step 7 goes out
        // again if it is set.
        resetCompleteInfoFlags();
    }

    public final void setTaxometer(boolean taxometer) {
        this.isTaxometer = taxometer;
        resetCompleteInfoFlags();
    }

    public final void setTotalCost(double d) {
        this.totalCost = d;
        resetCompleteInfoFlags();
    }

    public final void setServerCost(double d) {
        this.serverCost = d;
        resetCompleteInfoFlags();
    }

    /**
     * Unlike the cost setters, this and the manual-cost setters below leave the complete-info
     * flags alone, so a new value reaches the server only in a snapshot sent with step 6 or 7 for
     * another reason.
     */
    public final void setWinTripDiscount(double d) {
        this.winTripDiscount = d;
    }

    public final boolean isDriverSetCostManual() {
        return this.driverSetCostManual;
    }

    public final void setDriverSetCostManual(boolean manual) {
        this.driverSetCostManual = manual;
    }

    public final double getDriverManualCost() {
        return this.driverManualCost;
    }

    public final void setDriverManualCost(double d) {
        this.driverManualCost = d;
    }

    public final void setTaxometerCost(double d) {
        this.taxometerCost = d;
        resetCompleteInfoFlags();
    }

    public final void setTaxometerTime(double d) {
        this.taxometerTime = d;
        resetCompleteInfoFlags();
    }

    public final void setTaxometerDistance(double d) {
        this.taxometerDistance = d;
        resetCompleteInfoFlags();
    }

    public final void setTaxometerIdle(double d) {
        this.taxometerIdle = d;
        resetCompleteInfoFlags();
    }

    /**
     * Also leaves the complete-info flags alone; hasTariffZonesCalculation then stays true until
     * reset or loadFromDb.
     */
    public void setTariffZonesCalculation(String calculation) {
        this.tariffZonesCalculation = calculation;
        this.hasTariffZonesCalculation = true;
    }

    public final void setWaitFreeMinutes(int i) {
        this.waitFreeMinutes = i;
        resetCompleteInfoFlags();
    }

    public final void setWaitCost(double d) {
        this.waitCost = d;
        resetCompleteInfoFlags();
    }

    public final void setWaitMinutes(int i) {
        this.waitMinutes = i;
        resetCompleteInfoFlags();
    }

    public final void setPaymentWaitMinutes(int i) {
        this.paymentWaitMinutes = i;
        resetCompleteInfoFlags();
    }

    public final void setTimeMinutes(int i) {
        this.timeMinutes = i;
        resetCompleteInfoFlags();
    }

    /**
     * Passing false keeps step 7 out of findNextStep; either way its sent and saved flags are
     * cleared.
     */
    public final void setCompleteInfo(boolean completeInfo) {
        this.setCompleteInfo = completeInfo;
        this.sentCompleteInfo = false;
        this.savedCompleteInfo = false;
    }

    public final boolean isClosed() {
        return this.closed;
    }

    public final void setClosed(boolean closed) {
        this.closed = closed;
    }

    public final boolean isCompleteInfo() {
        return this.setCompleteInfo;
    }

    /**
     * Leaves setCompleteInfo unchanged, so step 7 becomes pending only if it was already
     * requested.
     */
    void resetCompleteInfoFlags() {
        this.sentCompleteInfo = false;
        this.savedCompleteInfo = false;
    }

    /**
     * A different id, compared null-safely, wipes the journal with reset before storing it, while
     * the same id keeps all steps and costs. For example, switching from order A to order B drops
     * A's pending steps from memory; the database keeps them until the next saveToDb.
     */
    public final void setOrderId(String orderId) {
        if (this.orderId == null ? orderId != null : !this.orderId.equals(orderId)) {
            reset();
        }
        this.orderId = orderId;
    }

    public final void setHasLeft(long time) {
        this.hasLeftTime = time;
        this.setHasLeft = true;
        this.sentHasLeft = false;
        this.savedHasLeft = false;
    }

    public final void setWaitingClient(Context context, long time) {
        this.waitingClientTime = time;
        this.setWaitingClient = true;
        this.sentWaitingClient = false;
        this.savedWaitingClient = false;
        // The position is stored only with a good signal and both coordinates valid, element 0 as
        // lat and element 1 as lon; otherwise lat and lon keep their previous values, which are 0
        // after reset.
        if (GpsListener.getInstance().hasGoodSignal()) {
            Vector vector = GpsListener.getInstance().getCurrentPosition();
            if (vector == null || MathUtils.isInvalid(((Double) vector.get(0)).doubleValue()) || MathUtils.isInvalid(((Double) vector.get(1)).doubleValue())) {
                return;
            }
            this.lat = ((Double) vector.get(0)).doubleValue();
            this.lon = ((Double) vector.get(1)).doubleValue();
        }
    }

    public final void setWithClient(long time) {
        this.withClientTime = time;
        this.setWithClient = true;
        this.sentWithClient = false;
        this.savedWithClient = false;
    }

    public final void setNotPaid(long time) {
        this.notPaidTime = time;
        this.setNotPaid = true;
        this.sentNotPaid = false;
        this.savedNotPaid = false;
    }

    /**
     * The only step setter that also calls saveToDb, so the completed step and its cost fields are
     * on disk before anything is sent.
     */
    public final void setOrderCompleted(long time) {
        this.orderCompletedTime = time;
        this.setOrderCompleted = true;
        this.sentOrderCompleted = false;
        this.savedOrderCompleted = false;
        saveToDb();
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so it never fails; the return type lets callers
        // write throw sneakyThrow(t) so the compiler sees the branch end.
        throw (T) thrown;
    }
}
