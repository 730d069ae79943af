/*
 * Runs one taxi order on the driver's device, from taking it through the ride to payment or
 * closing. It keeps the order's pricing inputs (server cost, fare items, waiting and pause
 * tariffs, discount, bonus, surcharge) and builds the screen for each stage. It turns button
 * commands into stage changes through transitionTable. init creates the static instance, opens the
 * meter database and shares it with OrderJournal, then starts the journal checker. Server handlers
 * (onStateRequest, onStateChanged, onOrderUpdated) and UI callbacks (onCommand, onItemSelected)
 * all go through setState, which shows the next screen and writes the stage time to the journal.
 * calculateCost derives the payable sum, and per-zone meter progress is kept in SQLite tables so
 * startTaxometer can restore it.
 */
package ru.calbeto.taxi.driver.app.taxometer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;

import ru.calbeto.messaging.LogListener;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.messaging.TriggerListener;
import ru.calbeto.location.GpsListener;
import ru.calbeto.location.MapNavigator;
import ru.calbeto.location.SpeedTracker;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.CommandList;
import ru.calbeto.taxi.driver.app.fare.CostSummary;
import ru.calbeto.taxi.driver.app.fare.OrderBundle;
import ru.calbeto.taxi.driver.app.fare.TariffRecord;
import ru.calbeto.taxi.driver.app.taxometer.TariffZone;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages.CashlessPaymentMessage;
import ru.calbeto.taxi.driver.messages.FiscalCheckMessage;
import ru.calbeto.taxi.driver.messages.requests.FiscalCheckRequest;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.event.MessageSender;
import ru.calbeto.event.StatusMessage;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.ui.CostRow;
import ru.calbeto.taxi.driver.ui.FormRow;
import ru.calbeto.taxi.driver.ui.ItemListener;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.ObjectValue;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.OrderRow;
import ru.calbeto.taxi.driver.ui.PriceListView;
import ru.calbeto.taxi.driver.ui.TaxometerView;
import ru.calbeto.taxi.driver.ui.TimedIndicator;
import ru.calbeto.taxi.driver.ui.measurement.CoordinateMeasurement;
import ru.calbeto.taxi.driver.ui.measurement.IntervalMeasurement;
import ru.calbeto.taxi.driver.ui.measurement.Measurement;
import ru.calbeto.taxi.driver.ui.measurement.PausedIntervalMeasurement;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FiscalReceipt;
import ru.calbeto.taxi.driver.util.MathUtils;
import ru.calbeto.taxi.driver.util.RoundingInterval;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.geo.LatLng;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * The single controller behind the order screens. It takes selections from its screens through
 * onItemSelected, and onTrigger closes its database.
 */
public final class TaxometerController implements TriggerListener, ItemListener {

    /**
     * Set once by the first setOrderTime call, which caches the default zone's raw offset. The raw
     * offset does not include daylight saving.
     */
    static boolean timeZoneInitialized;
    /**
     * Raw offset in milliseconds. It is subtracted from server times (order time, client-wait
     * start) before they are compared with getCorrectedTime.
     */
    static int timeZoneOffset;
    /**
     * Created by init and read by getInstance and release. Every caller shares this one object.
     */
    static TaxometerController instance;
    /**
     * Order cost before any discount, set by setPricing. It is only shown on the receipt.
     */
    double originalCost;
    /**
     * Order-level fare items from the server. addExtraItem creates the vector the first time it is
     * needed. onOrderUpdated and reset empty it in place rather than dropping it.
     */
    Vector fareItems;
    /**
     * Tariff for the meter. Null means the ride is priced without a meter, and getPhase sets it to
     * null when neither network nor a good GPS signal is available.
     */
    OrderRecord order;
    /**
     * Surcharge applied by calculateCost after the discount and before the minimum cost.
     * onOrderUpdated builds it from the update's adjustment fields.
     */
    SurchargeItem adjustment;
    String onWayNote;
    String arrivedNote;
    String waitingNote;
    public String receiptContact;
    public boolean receiptElectronic;
    /**
     * Journal checker scheduled by startTimer.
     */
    JournalChecker timer;
    /**
     * Paid-waiting charge worked out by showWaitingCostScreen. calculateCost adds it to the meter
     * total unless the server cost is fixed.
     */
    double waitingCost;
    /**
     * Paid waiting minutes. The server can preset them through setWaitingMinutes. Otherwise
     * showWaitingCostScreen derives them from the wait start and rounds them by the waiting
     * tariff's threshold.
     */
    double idleMinutes;
    /**
     * Meter view while a metered ride runs. Many checks treat a non-null value together with a
     * non-null order as "the meter is active".
     */
    TaxometerView summaryPanel;
    boolean waitingCharged;
    /**
     * Meter cost from the summary's buildResult, or the summary total when more than one zone was
     * used (see saveState).
     */
    double taxometerCost;
    /**
     * Meter total from the summary. It is the part that calculateCost and the discount base use.
     */
    double taxometerTotal;
    /**
     * Last surcharge amount, stored by calculateCost each time it runs.
     */
    double adjustmentValue;
    /**
     * Manual-cost dialog opened by command 39. onItemSelected checks the entry against
     * minEditableCost.
     */
    FormRow costInputDialog;
    OptionsGroup currentScreen;
    boolean costEditable;
    /**
     * Lowest cost the driver may enter by hand. An entry that rounds to exactly this value is
     * accepted.
     */
    double minEditableCost;
    boolean notifyOnPayment;
    boolean hasBonus;
    String bonusName;
    byte bonusType;
    double bonusValue;
    boolean bonusApplied;
    int bonusMode;
    /**
     * When set, a ride with no meter or a zero meter total is closed through the close screen
     * instead of the payment screen.
     */
    boolean closeViaDispatcher;
    /**
     * Close mode 2 makes command 20 call closePhone instead of messaging. It also leaves command
     * 15 off the close screen.
     */
    int closeMode;
    String closePhone;
    public int paymentCode;
    /**
     * Pause screen. Its selection adds the time since pauseStart to elapsedMillis.
     */
    OrderRow pauseScreen;
    public boolean hasDiscount;
    public byte discountType;
    public double discountValue;
    public String discountName;
    public double pickupLatitude;
    public double pickupLongitude;
    /**
     * Notice about the waiting charge, shown before the ride screen. Confirming it opens the ride
     * screen and clears this field.
     */
    OptionsGroup waitingCostScreen;
    String minutesUnit;
    OptionsGroup arrivalScreen;
    /**
     * Total waited minutes, free plus paid, as shown on the waiting notice.
     */
    long waitedTotal;
    /**
     * Free waiting minutes, rounded by the waiting tariff's threshold when a tariff exists.
     */
    long freeWaitingMinutes;
    /**
     * Start, in milliseconds, of the ride screen without a meter. onItemSelected turns the time
     * since then into pausedMinutes and sets this back to 0.
     */
    long rideTimerStart;
    /**
     * Whole minutes spent on the ride screen without a meter. saveState writes them as the ride
     * time.
     */
    int pausedMinutes;
    OptionsGroup waitingScreen;
    OptionsGroup clientWaitScreen;
    /**
     * Start of paid-waiting timing. showWaitingScreen sets it to 0 and showClientWaitScreen sets
     * it. While it is 0, showWaitingCostScreen charges nothing.
     */
    long waitStartTime;
    OptionsGroup onWayScreen;
    OptionsGroup tookScreen;
    OptionsGroup paymentScreen;
    OrderRow addExtraScreen;
    OrderRow removeExtraScreen;
    String closeTitle;
    OrderRow closeScreen;
    TaxometerController activeInstance;
    /**
     * Extras the driver added on the payment screen. The add branch of onItemSelected creates the
     * vector, and saveState clears it after handing it to the journal.
     */
    Vector selectedItems;
    /**
     * Index into passengerItems. It is kept while the extra-cost dialog is open so the entered
     * amount goes to the right item.
     */
    int selectedExtraIndex;
    FormRow extraCostDialog;
    OrderView view;
    public boolean pickupNavigation;
    public double destinationLatitude;
    public double destinationLongitude;
    public boolean destinationNavigation;
    /**
     * Pickup radius drawn around the pickup point on the map. A value above 0 also turns on the
     * one-time cashless confirmation in onCommand.
     */
    int pickupRadius;
    /**
     * Cached order details. getSession returns them, or asks the service for them while this is
     * null.
     */
    Message2 orderInfo;
    private boolean onlineMode;
    private boolean dispatchMode;
    private boolean pickupMode;
    private Vector receiptItems;
    /**
     * Fiscal receipt for the current receipt items. While it is null, payment commands first send
     * a fiscal-check request.
     */
    FiscalReceipt receipt;
    int receiptType;
    Context context;
    LogListener messenger;
    /**
     * Rounding mode passed with roundStep to MathUtils.round.
     */
    byte roundMode;
    /**
     * Rounding step for every payable figure. setMinimumFare sets it.
     */
    double roundStep;
    public String phone;
    /**
     * Order hint, shown as the row of the ride screen without the taxometer.
     */
    String hint;
    /**
     * Second address line, shown above the waiting text.
     */
    String addressLine2;
    /**
     * Cashless payment state chosen in the status popup; EMPTY until one is chosen.
     */
    CommandData paymentRequest = CommandData.EMPTY;
    int paymentType;
    Boolean cashless;
    String orderId;
    /** The order whose saved meter figures startTaxometer has created or restored; the meter saves its own from then on. */
    public volatile String taxometerDataOrderId;
    String orderDescription;
    long orderTime;
    long freeWaitingTime;
    /**
     * Tariff for paid waiting at pickup. Null means waiting is never charged.
     */
    FareCalculator waitingTariff;
    /**
     * Pause tariff, set by setPauseTariff. showPauseScreen, getElapsedMinutes, setPauseMinutes and
     * onItemSelected use it to price elapsedMillis.
     */
    FareCalculator zone;
    /**
     * Server cost. calculateCost uses it instead of the meter and waiting figures when
     * serverCostFixed is set.
     */
    double distanceFee;
    /**
     * Floor for calculateCost. setPricing sets it, and onOrderUpdated passes the discounted server
     * cost as the floor.
     */
    double minimumCost;
    private final byte MODE_IDLE = 0;
    private final byte MODE_BUSY = 1;
    private final byte MODE_DONE = 2;

    // command, required state, new state
    byte[][] transitionTable = {
        {13, 1, 2},
        {16, 2, 3},
        {17, 2, 4},
        {17, 3, 4},
        {18, 4, 6}
    };

    /**
     * Marks that the close request has already been made. setState keeps it only while
     * closeViaDispatcher holds, it is already set and the stage is 6.
     */
    public boolean rideFinished = false;
    /**
     * Maps a command to its ButtonAction. setRates fills it, and onCommand and sendButtonAction
     * read it.
     */
    Hashtable buttonHandlers = new Hashtable();
    /**
     * Catalogue of extras offered by command 28. Each item's position in this vector is its list
     * key on the add screen.
     */
    Vector passengerItems = new Vector();
    /**
     * Phone numbers keyed by Byte objects. A lookup must also use a Byte, because an Integer key
     * with the same value does not match.
     */
    Hashtable phoneNumbers = new Hashtable();
    boolean pendingCheck = false;
    /**
     * Set by setFlag. onStateRequest reads it when the server message carries state 0.
     */
    boolean pendingRefresh = false;
    /**
     * Network flag read by getPhase when it decides whether the meter can run.
     */
    boolean networkAvailable = false;
    /**
     * Order stage: 0 none, 1 took, 2 on way, 3 waiting, 4 ride, 6 payment or close. The
     * show*OptionsGroup methods set it.
     */
    public byte state = 0;
    /**
     * How the ride is priced: 0 not decided yet, 1 without the meter, 2 with the meter. getPhase
     * decides it once per order.
     */
    byte phase = 0;
    /**
     * Makes the cashless confirmation go out at most once per order. reset clears it.
     */
    boolean cashlessRequested = false;
    /**
     * Time the ride stage was first entered. canExecute measures minRideSeconds from it.
     */
    long rideStartTime = 0L;
    /**
     * Makes onClientWaitStarted act only once per order.
     */
    boolean clientWaitShown = false;
    /**
     * Bonus amount taken off the payable sum. calculateCost sets it only for an applied bonus with
     * a manual cost, and it is capped at that cost.
     */
    double extraFare = 0.0;
    /**
     * Set when the order time is more than five minutes in the past. showWaitingCostScreen then
     * charges no waiting.
     */
    boolean orderLate = false;
    /**
     * Accumulated pause time in milliseconds. It starts at 1, not 0, and reset sets it back to 1.
     */
    int elapsedMillis = 1;
    /**
     * Time the pause screen was last opened.
     */
    long pauseStart = 0L;
    /**
     * Pause charge from the pause tariff for elapsedMillis. calculateCost always adds it.
     */
    double pauseCost = 0.0;
    /**
     * When set, waiting is timed from the order time instead of the client-wait start.
     */
    boolean waitFromOrderTime = false;
    /**
     * When set, calculateCost uses distanceFee and skips the meter, the waiting charge and the
     * order items.
     */
    boolean serverCostFixed = false;
    boolean hasPaymentCode = false;
    final int STATE_TOOK = 1;
    final int STATE_ON_WAY = 2;
    final int STATE_WAITING = 3;
    boolean cashPaid = false;
    boolean timeExpired = false;
    boolean useSavedTime = false;
    boolean isCancelled = false;
    OrderDbHelper dbHelper;
    SQLiteDatabase db;

    /**
     * If the database cannot be opened, the exception is logged and not rethrown, so the object is
     * still built.
     */
    TaxometerController(Context context) {
        try {
            dbHelper = new OrderDbHelper(context);
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            AppLog.logErrorException("Ошибка при открытии базы таксометра", e);
        }
    }

    /**
     * The journal is initialised with this controller's database before the timer starts. This way
     * the journal checker and the meter use the same connection.
     */
    public static void init(Context context, LogListener messenger, OrderView view) {
        instance = new TaxometerController(context);
        TaxometerController controller = instance;
        controller.context = context;
        controller.messenger = messenger;
        controller.view = view;
        OrderJournal.init(controller.context, controller.db, controller.dbHelper);
        // The journal checker resends overdue journal steps every 30 s.
        controller.startTimer();
    }

    /**
     * Copies the current money and time figures into the journal record. It refreshes the meter
     * figures first when a metered ride is active. It clears selectedItems after handing them
     * over, so call it only once the extras are final.
     */
    private void saveState(OrderJournal record) {
        OrderRecord current = order;
        TariffRecord totals;
        if (current != null && summaryPanel != null) {
            ru.calbeto.taxi.driver.app.fare.TaxometerController summary = view.getCostSummary(current);
            totals = summary.buildResult();
            taxometerCost = totals.cost;
            taxometerTotal = view.getCostSummary(order).getTotal();
            // With more than one tariff zone, the zone total replaces the meter cost, and a text
            // breakdown of the zones is saved as well.
            if (summary.hasNonDefaultZone()) {
                taxometerCost = taxometerTotal;
                record.setTariffZonesCalculation(summary.describe(context));
            }
        } else {
            totals = null;
        }
        record.setMargins(this.selectedItems);
        record.setTotalCost(getTotal() - extraFare);
        record.setWinTripDiscount(extraFare);
        record.setWaitCost(waitingCost);
        // Free minutes are total waited minutes minus whole paid minutes. For example, waitedTotal
        // 12 and idleMinutes 7.4 give 12 − 7 = 5.
        record.setWaitFreeMinutes(Double.valueOf(Long.valueOf(waitedTotal - Double.valueOf(idleMinutes).intValue())
                .doubleValue()).intValue());
        record.setWaitMinutes(Double.valueOf(idleMinutes).intValue());
        record.setTaxometer(order != null);
        record.setTaxometerCost(taxometerCost);
        // Records the pause time, rounded by the pause tariff's threshold when one exists.
        record.setPaymentWaitMinutes(Double.valueOf(getElapsedMinutes()).intValue());
        record.setTimeMinutes(pausedMinutes);
        if (order != null && summaryPanel != null && totals != null) {
            // The meter reports time and idle in minutes, and they are stored here multiplied by
            // 60.
            record.setTaxometerTime(totals.time * 60.0);
            record.setTaxometerDistance(totals.distance);
            record.setTaxometerIdle(totals.idleTime * 60.0);
        }
        record.setServerCost(distanceFee);
        Vector selectedItems = this.selectedItems;
        if (selectedItems != null) {
            selectedItems.clear();
        }
    }

    /**
     * Closes the meter database through onTrigger. Any exception is reported under "deInit" and
     * not thrown to the caller.
     */
    public static void release() {
        try {
            if (instance != null) {
                instance.onTrigger();
            }
        } catch (Exception e) {
            ErrorReporter.reportError("deInit", e);
        }
    }

    /**
     * Returns the instance that init created. It is null before the first init.
     */
    public static final synchronized TaxometerController getInstance() {
        return instance;
    }

    /**
     * Builds and shows the pause screen. Its text describes the pause tariff: the base cost and
     * free distance when the base cost is non-zero, then the unit cost per unit distance. It
     * records pauseStart so that confirming the screen in onItemSelected adds the pause to
     * elapsedMillis.
     */
    OptionsGroup showPauseScreen() {
        StringBuffer buffer = new StringBuffer();
        FareCalculator pauseTariff = zone;
        int unitText;
        if (pauseTariff != null) {
            // A zero base cost leaves out the first-period part of the text.
            boolean noFirstPeriod = MathUtils.isZero(pauseTariff.baseCost);
            unitText = 80;
            if (!noFirstPeriod) {
                buffer.append(Double.valueOf(zone.baseCost).intValue());
                buffer.append(" ");
                buffer.append(ResourceStore.getString(context, (short) 60));
                buffer.append(' ');
                buffer.append(ResourceStore.getString(context, (short) 125));
                buffer.append(' ');
                buffer.append(zone.freeDistance);
                buffer.append(ResourceStore.getString(context, (short) 80));
                buffer.append(" ");
                buffer.append(ResourceStore.getString(context, (short) 67));
                buffer.append(" ");
            }
            buffer.append(Double.valueOf(zone.unitCost).intValue());
            buffer.append(" ");
            buffer.append(ResourceStore.getString(context, (short) 60));
            buffer.append(' ');
            buffer.append('/');
            buffer.append(' ');
            buffer.append(zone.unitDistance);
            buffer.append(" ");
        } else {
            unitText = 126;
        }
        StringBuffer text = buffer.append(ResourceStore.getString(context, (short) unitText));
        Vector rows = new Vector();
        RoundingInterval rounding = null;
        FareCalculator waiting = waitingTariff;
        if (waiting != null) {
            // The tariff threshold is in minutes, and the converter takes milliseconds. For
            // example, a threshold of 1 gives 60000.
            rounding = new RoundingInterval(waiting.threshold * 60.0 * 1000.0, waitingTariff.thresholdType);
        }
        // The indicator starts from elapsedMillis + 1, so time from earlier pauses in this order
        // carries over.
        TimedIndicator indicator = new TimedIndicator((byte) 1,
                waitingTariff != null ? ResourceStore.getString(context, (short) 127)
                : ResourceStore.getString(context, (short) 74), elapsedMillis + 1, text.toString(), (byte) 0,
                (byte) 0, (byte) 1);
        if (rounding != null) {
            indicator.setConverter(rounding);
        }
        rows.addElement(indicator);
        Hashtable buttons = new Hashtable();
        buttons.put(7, ResourceStore.getString(context, (short) 128));
        this.pauseScreen = new OrderRow(ResourceStore.getString(context, (short) 74), null, rows, buttons,
                CommandList.of(new int[]{7}),
                CommandList.of(new int[]{255, 253, 251, 23, 250, 37, 157, 21, 26}));
        OrderRow pauseScreen = this.pauseScreen;
        // The pause screen is persistent and cannot be dismissed. It closes only through its own
        // button.
        pauseScreen.persistent = true;
        pauseScreen.dismissable = false;
        this.pauseScreen.setListener(this);
        pauseStart = DriverSettings.getInstance().getCorrectedTime();
        view.show(this.pauseScreen);
        return this.pauseScreen;
    }

    public final boolean isNotifyOnPayment() {
        return notifyOnPayment;
    }

    public boolean isOnlineMode() {
        return onlineMode;
    }

    /**
     * True when any of the three navigation-app checks in MapNavigator passes. Several screens use
     * it to decide whether to hide their navigation commands.
     */
    boolean hasNavigator() {
        return MapNavigator.isYandexAvailable(context, true, true) || MapNavigator.isDgisInstalled(context)
                || MapNavigator.isProgorodInstalled(context);
    }

    public void saveJournal() {
        OrderJournal.getInstance().saveNow();
    }

    public OrderJournal getJournal() {
        return OrderJournal.getInstance();
    }

    /**
     * Returns the cached order details, or asks the service for them and returns null. A caller
     * that gets null must try again later. Errors are logged, sent out as message 76 with the
     * exception text, and turned into null.
     */
    public Message2 getSession() {
        try {
            if (orderInfo != null) {
                return orderInfo;
            }
            ServiceProxy.getInstance().requestOrderInfo(orderId);
            return null;
        } catch (Exception e) {
            AppLog.logError(e);
            MessageSender.send(new ru.calbeto.event.Message2(76, e.getMessage()));
            return null;
        }
    }

    public void clearOrderInfo() {
        orderInfo = null;
    }

    /**
     * Adds fare items to cost. Plain items, from the order items unless skipOrderItems and then
     * from selectedItems, are added directly. Surcharge items are set aside: first every kind-4
     * surcharge is applied to the running total, then every other surcharge. For example, a base
     * of 500 plus a plain item of 100 makes 600. If a kind-4 item's calcAmount gives 60 for 600,
     * the remaining surcharges then see 660.
     */
    double addFareItems(double cost, boolean skipOrderItems, boolean skipBonusDiscount) {
        Vector relativeItems = new Vector();
        Vector percentItems = new Vector();
        if (!skipOrderItems) {
            Vector items = fareItems;
            if (items != null) {
                Enumeration enumeration = items.elements();
                while (enumeration.hasMoreElements()) {
                    TariffItem item = (TariffItem) enumeration.nextElement();
                    // The bonus-discount item is matched by its label, ignoring case, and skipped
                    // only when skipBonusDiscount is set.
                    if (skipBonusDiscount && !FormatUtils.isEmpty(item.label)
                            && item.label.equalsIgnoreCase("Скидка по бонусам")) {
                        continue;
                    }
                    if (item instanceof SurchargeItem) {
                        if (((SurchargeItem) item).getKind() == 4) {
                            percentItems.addElement(item);
                            continue;
                        }
                        relativeItems.addElement(item);
                        continue;
                    }
                    cost += item.getValue();
                }
            }
        }
        Vector selectedItems = this.selectedItems;
        if (selectedItems != null) {
            Enumeration enumeration = selectedItems.elements();
            while (enumeration.hasMoreElements()) {
                TariffItem item = (TariffItem) enumeration.nextElement();
                if (item instanceof SurchargeItem) {
                    if (((SurchargeItem) item).getKind() == 4) {
                        percentItems.addElement(item);
                        continue;
                    }
                    relativeItems.addElement(item);
                    continue;
                }
                cost += item.getValue();
            }
        }
        Enumeration enumeration = percentItems.elements();
        while (enumeration.hasMoreElements()) {
            cost += ((SurchargeItem) enumeration.nextElement()).calcAmount(cost);
        }
        Enumeration enumeration1 = relativeItems.elements();
        while (enumeration1.hasMoreElements()) {
            cost += ((SurchargeItem) enumeration1.nextElement()).calcAmount(cost);
        }
        return cost;
    }

    /**
     * Moves the order to newState, shows that stage's screen, records the stage time in the
     * journal and broadcasts the stage name. Stages 1 to 4 each have a screen. Stage 6 finishes
     * the meter and opens either the payment screen or the close flow. Any other value only shows
     * an error with the number. saveTime is passed to showRideScreen only.
     */
    OptionsGroup setState(byte newState, boolean saveTime) {
        MessageSender.send(new ru.calbeto.event.Message2(603));
        // rideFinished survives only for a repeated close in stage 6. Every other call clears it.
        rideFinished = closeViaDispatcher && rideFinished && state == 6;
        OptionsGroup screen = null;
        if (newState != 6) {
            switch (newState) {
                case 1:
                    screen = showTookScreen();
                    currentScreen = screen;
                    OrderJournal.getInstance().setTookOrderTime(DriverSettings.getInstance().getCorrectedTime());
                    OrderJournal.getInstance().saveNow();
                    ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "took");
                    ServiceProxy.getInstance().updateNotification();
                    break;
                case 2:
                    screen = showOnWayScreen();
                    currentScreen = screen;
                    OrderJournal.getInstance().setHasLeft(DriverSettings.getInstance().getCorrectedTime());
                    OrderJournal.getInstance().saveNow();
                    if (tookScreen != null) {
                        tookScreen = null;
                    }
                    ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "has_left");
                    break;
                case 3:
                    screen = showWaitingScreen();
                    currentScreen = screen;
                    OrderJournal.getInstance().setWaitingClient(context,
                            DriverSettings.getInstance().getCorrectedTime());
                    OrderJournal.getInstance().saveNow();
                    if (onWayScreen != null) {
                        onWayScreen = null;
                    }
                    ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "waiting");
                    break;
                case 4:
                    // Only the first entry into the ride stage sets the start time. Later rebuilds
                    // of this stage keep it for the minimum-ride check.
                    if (rideStartTime == 0L) {
                        rideStartTime = DriverSettings.getInstance().getCorrectedTime();
                    }
                    // The waiting-charge notice comes first when there is a charge, and the ride
                    // screen follows once it is confirmed.
                    screen = showWaitingCostScreen();
                    currentScreen = screen;
                    if (screen == null) {
                        screen = showRideScreen(saveTime);
                        currentScreen = screen;
                    } else if (getPhase() == 2 && summaryPanel == null) {
                        startTaxometer(view.getCostSummary(order));
                    }
                    OrderJournal.getInstance().setWithClient(DriverSettings.getInstance().getCorrectedTime());
                    OrderJournal.getInstance().saveNow();
                    ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "with_client");
                    break;
                default:
                    messenger.onError2(FormatUtils.fillPlaceholders(ResourceStore.getString(context, (short) 102),
                            String.valueOf(newState)));
                    break;
            }
        } else {
            boolean taxometerFinished;
            // A running meter is saved here without closing the journal. The payment commands
            // close it later through finishTaxometer(true).
            if (order != null && summaryPanel != null && phase == 2) {
                finishTaxometer(false);
                taxometerFinished = true;
            } else {
                taxometerFinished = false;
            }
            if (paymentScreen != null) {
                paymentScreen = null;
            }
            // The close flow is used when closing goes through the dispatcher and nothing was
            // metered, meaning no tariff or a zero meter total.
            if (closeViaDispatcher && (order == null || MathUtils.isZero(taxometerTotal))) {
                // The view mode is set back only on the first close. A repeated stage-6 request
                // keeps the current mode.
                if (!rideFinished) {
                    view.setMode(0);
                }
                rideFinished = true;
                showCloseScreen();
                requestClose();
            } else {
                // The completion time is written and saved both before and after the payment
                // screen is built.
                OrderJournal journal = OrderJournal.getInstance();
                saveState(journal);
                journal.setOrderCompleted(DriverSettings.getInstance().getCorrectedTime());
                journal.saveNow();
                screen = currentScreen = showPaymentScreen();
                journal.setOrderCompleted(DriverSettings.getInstance().getCorrectedTime());
                journal.saveNow();
                journal.setCompleteInfo(true);
                // When the meter was just finished, the old meter view held in arrivalScreen gets
                // onTrigger.
                if (taxometerFinished) {
                    OptionsGroup previous = arrivalScreen;
                    if (previous instanceof TaxometerView) {
                        ((TaxometerView) previous).onTrigger();
                    }
                }
            }
            ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "complited");
        }
        view.refresh();
        return screen;
    }

    /**
     * Shows the stage screen for a state that the server reported or restored. State 2, or state 0
     * with the pending flag set, shows the on-way screen directly without writing a journal time.
     * Any other non-zero state goes through setState and then starts journal saving. State 0
     * without the flag shows the took screen.
     */
    public final OptionsGroup onStateRequest(Context context, StatusMessage message) {
        boolean leftPending = pendingRefresh;
        if (message.getState() != 0 ? message.getState() == 2 : leftPending) {
            state = 2;
            ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "has_left");
            return showOnWayScreen();
        }
        if (message.getState() != 0) {
            OptionsGroup screen = setState((byte) message.getState(), true);
            OrderJournal.getInstance(context).startSaving();
            return screen;
        }
        state = 1;
        ServiceProxy.getInstance().broadcast("ru.maxima.taxi.driver", "onorder", "took");
        return showTookScreen();
    }

    /**
     * Closes the helper and the database. After this, every database method of this instance fails
     * until init builds a new one.
     */
    @Override
    public void onTrigger() {
        dbHelper.close();
        db.close();
    }

    public final void setRoundMode(byte roundMode) {
        this.roundMode = roundMode;
    }

    public final void setDiscount(byte discountType, double discountValue, String discountName) {
        hasDiscount = true;
        this.discountType = discountType;
        this.discountValue = discountValue;
        this.discountName = discountName;
    }

    /**
     * Keys are boxed as Byte. sendButtonAction looks them up the same way.
     */
    public final void setPhone(byte index, String phone) {
        phoneNumbers.put(new Byte(index), phone);
    }

    /**
     * Stores the rounding step, despite the method name. calculateCost, getMinimumCost, the
     * manual-cost check and the payment screen all use it.
     */
    public final void setMinimumFare(double roundStep) {
        this.roundStep = roundStep;
    }

    /**
     * The first argument is the undiscounted cost, shown only on the receipt. The second is the
     * floor for calculateCost.
     */
    public final void setPricing(double originalCost, double minimumCost) {
        this.minimumCost = minimumCost;
        this.originalCost = originalCost;
    }

    /**
     * Stores the free waiting time in milliseconds. For example, 5 minutes become 300000.
     */
    public final void setFreeWaitingMinutes(int minutes) {
        freeWaitingTime = minutes * 60 * 1000;
    }

    /**
     * Shows the dispatcher's answer to a close request. A positive messageId replaces text with
     * that resource string. Type 2 plays a sound, alerts and resets the status. Type 3 shows the
     * text and alerts. Any other type only updates the close screen's status text.
     */
    public void onCloseResponse(int type, int messageId, String text) {
        if (messageId > 0) {
            text = ResourceStore.getString(context, (short) messageId);
        }
        setCloseStatus(text);
        switch (type) {
            case 2:
                view.playSound(5);
                view.alert(5, true, true);
                view.setStatus(0);
                break;
            case 3:
                messenger.onMessage(text);
                view.alert(5, true, true);
                break;
            default:
                break;
        }
    }

    /**
     * Sorts a screen's commands into the main button and the other buttons, honouring the slot the
     * driver assigned to screenId. Example: main command 13 with slot value 21 puts 21 as the main
     * button and 13 among the others, and drops 21 from commands so it does not appear twice. A
     * slot value of 0 or 13 keeps 13 as the main button. Zero entries and codes the settings do
     * not allow are left out.
     */
    void collectButtons(int screenId, int mainCommand, int[] commands, Vector mainButtons, Vector otherButtons) {
        DriverSettings settings = DriverSettings.getInstance();
        int replacement = settings.getSlotValue(screenId);
        int index = 0;
        boolean replaced = replacement != 0 && replacement != mainCommand;
        if (settings.isCodeAllowed(replaced ? replacement : mainCommand)) {
            mainButtons.addElement(replaced ? replacement : mainCommand);
        }
        if (replaced && settings.isCodeAllowed(mainCommand)) {
            otherButtons.addElement(mainCommand);
        }
        if (commands != null) {
            for (; index < commands.length; index++) {
                if (commands[index] != 0 && (!replaced || commands[index] != replacement)
                        && settings.isCodeAllowed(commands[index])) {
                    otherButtons.addElement(commands[index]);
                }
            }
        }
    }

    /**
     * Opens a one-field amount dialog for an extra item. The field carries the item id, and the
     * entered value is read back in onItemSelected.
     */
    void showExtraCostDialog(int id, String title) {
        Vector fields = new Vector();
        fields.addElement(new ObjectValue(id, (byte) 0, title.toLowerCase(), 0));
        extraCostDialog = new FormRow(context,
                ResourceStore.getString(context, (short) 124) + ": " + title.toLowerCase(), false, fields, false);
        extraCostDialog.setListener(this);
        view.show(extraCostDialog);
    }

    public final void setButtonAction(int command, ButtonAction action) {
        buttonHandlers.put(command, action);
    }

    /**
     * Turns the server order time into device time by taking off the raw offset. The order is
     * marked late when that time is more than 300000 ms before now. For example, an order 6
     * minutes in the past is late, but one 4 minutes in the past is not. Only reset clears the
     * flag.
     */
    public final void setOrderTime(long time) {
        if (!timeZoneInitialized) {
            timeZoneOffset = TimeZone.getDefault().getRawOffset();
            timeZoneInitialized = true;
        }
        orderTime = time - timeZoneOffset;
        long now = DriverSettings.getInstance().getCorrectedTime();
        if (orderTime + 300000L < now) {
            orderLate = true;
        }
    }

    /**
     * Calls enable on the meter view. restoreTaxometer calls the same method when it resumes an
     * idle measurement. resumeTaxometer calls disable.
     */
    public void pauseTaxometer(Context context) {
        TaxometerView panel = summaryPanel;
        if (panel != null) {
            panel.enable(context);
        }
    }

    public void setCashless(Boolean cashless) {
        this.cashless = cashless;
    }

    public final void setBonus(String bonusName, byte bonusType, double bonusValue, boolean bonusApplied,
            int bonusMode) {
        hasBonus = true;
        this.bonusName = bonusName;
        this.bonusType = bonusType;
        this.bonusValue = bonusValue;
        this.bonusApplied = bonusApplied;
        this.bonusMode = bonusMode;
    }

    /**
     * Stores the position for the last-used zone row whose id matches, inside a transaction. If no
     * row matches, nothing changes.
     */
    public void updateZoneLocation(String zoneId, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        db.beginTransaction();
        try {
            values.put("lat", Double.valueOf(latitude));
            values.put("lon", Double.valueOf(longitude));
            db.update("table_taxometer_last_used_tariff_zone_info", values, "tariff_zone_guig=?",
                    new String[]{zoneId});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Starts fresh meter records for an order. All three meter tables are emptied first, so only
     * one order's data is stored at a time. It then inserts a zero data row and one last-used info
     * row with an empty zone id. The new row id is logged only when DefaultValues.isDisabled()
     * returns true.
     */
    public void createTaxometerData(String id, long timestamp, byte calculationType) {
        clearTaxometerData();
        ContentValues values = new ContentValues();
        values.put("id_order", id);
        values.put("tariff_zone_guig", "");
        values.put("distance_meters", Integer.valueOf(0));
        values.put("time", Integer.valueOf(0));
        values.put("idle", Integer.valueOf(0));
        long insert = db.insert("table_taxometer_data", null, values);
        values.clear();
        values.put("tariff_zone_guig", "");
        values.put("start_time_millisec", Integer.valueOf(0));
        values.put("info_timestamp", Long.valueOf(timestamp));
        values.put("calculate_type", Byte.valueOf(calculationType));
        values.put("calculate_type_before_idle", Byte.valueOf((byte) 0));
        db.insert("table_taxometer_last_used_tariff_zone_info", null, values);
        if (DefaultValues.isDisabled()) {
            AppLog.logInfo(String.format("Добавлены данные по таксометру с id=%d", Long.valueOf(insert)));
        }
    }

    /**
     * Stores one zone's totals. It updates the row with that zone id, and inserts a new row with
     * the zone id only when no row was updated. The last-used info update has no where clause, so
     * it rewrites every row in that table, which createTaxometerData keeps to one row.
     */
    public void saveTaxometerData(String id, String zoneId, int distance, int time, int idle, long timestamp,
            int calculationType, int typeBeforeIdle, long startTime) {
        ContentValues values = new ContentValues();
        values.put("distance_meters", Integer.valueOf(distance));
        values.put("time", Integer.valueOf(time));
        values.put("idle", Integer.valueOf(idle));
        values.put("id_order", id);
        int update = db.update("table_taxometer_data", values, "tariff_zone_guig=?", new String[]{zoneId});
        if (update == 0) {
            values.put("tariff_zone_guig", zoneId);
            db.insert("table_taxometer_data", null, values);
        }
        values.clear();
        values.put("start_time_millisec", Long.valueOf(startTime));
        values.put("info_timestamp", Long.valueOf(timestamp));
        values.put("calculate_type", Integer.valueOf(calculationType));
        // The type before idle is kept only while the current type is 3, and is stored as 0
        // otherwise.
        values.put("calculate_type_before_idle", Integer.valueOf(calculationType != 3 ? 0 : typeBeforeIdle));
        values.put("tariff_zone_guig", zoneId);
        int update1 = db.update("table_taxometer_last_used_tariff_zone_info", values, null, null);
        if (DefaultValues.isDisabled()) {
            AppLog.logDebug(String.format("DB (taxometer), обновлено записей: %d (%d)",
                    Integer.valueOf(update), Integer.valueOf(update1)));
        }
    }

    public void setNotes(String onWayNote, String arrivedNote, String waitingNote) {
        this.onWayNote = onWayNote;
        this.arrivedNote = arrivedNote;
        this.waitingNote = waitingNote;
    }

    /**
     * Replaces the stage notes, but only for the current order id (compared ignoring case). Keys
     * 1, 2 and 3 map to the on-way, arrived and waiting notes, and any other key is ignored. For
     * stages below 4, the current stage screen is then rebuilt through setState, which also writes
     * that stage's time to the journal again.
     */
    public void updateNotes(String id, HashMap notes) {
        if (!FormatUtils.isEmpty(id) && id.equalsIgnoreCase(orderId)) {
            for (Map.Entry entry : (Set<Map.Entry>) notes.entrySet()) {
                switch ((Integer) entry.getKey()) {
                    case 1:
                        onWayNote = (String) entry.getValue();
                        break;
                    case 2:
                        arrivedNote = (String) entry.getValue();
                        break;
                    case 3:
                        waitingNote = (String) entry.getValue();
                        break;
                    default:
                        break;
                }
                System.out.println(entry.getKey() + "/" + entry.getValue());
            }
            byte current = state;
            if (current < 4) {
                setState(current, false);
            }
            ServiceProxy.getInstance().updateNotification();
        }
    }

    /**
     * Rebuilds the meter summary from the stored tables for order id. It reads the first last-used
     * info row, loads every zone row of the order into the summary, and then starts a new current
     * measurement for the last-used zone. It returns early when either table has no rows.
     * calculationType must be 1, 2 or 3 here, because no other value gives a measurement.
     */
    void restoreTaxometer(String id, TaxometerView taxometerView, ru.calbeto.taxi.driver.app.fare.TaxometerController summary) {
        if (FormatUtils.isBlankString(id)) {
            return;
        }
        Cursor cursor = db.query("table_taxometer_last_used_tariff_zone_info", null, null, null, null, null, null);
        if (cursor == null) {
            cursor.close();
            return;
        }
        try {
            if (!cursor.moveToFirst()) {
                return;
            }
            int zoneIndex = cursor.getColumnIndex("tariff_zone_guig");
            int typeIndex = cursor.getColumnIndex("calculate_type");
            int typeBeforeIdleIndex = cursor.getColumnIndex("calculate_type_before_idle");
            int latitudeIndex = cursor.getColumnIndex("lat");
            int longitudeIndex = cursor.getColumnIndex("lon");
            int startTimeIndex = cursor.getColumnIndex("start_time_millisec");
            String zoneId = cursor.getString(zoneIndex);
            byte calculationType = (byte) cursor.getInt(typeIndex);
            byte typeBeforeIdle = (byte) cursor.getInt(typeBeforeIdleIndex);
            double latitude = cursor.getDouble(latitudeIndex);
            double longitude = cursor.getDouble(longitudeIndex);
            cursor.getLong(startTimeIndex);
            Cursor dataCursor = db.query("table_taxometer_data", null, "id_order=?", new String[]{id}, null, null,
                    null);
            if (dataCursor == null) {
                dataCursor.close();
                return;
            }
            try {
                if (!dataCursor.moveToFirst()) {
                    return;
                }
                // Earlier history is dropped so zone totals are not counted twice.
                summary.clearHistory();
                int zoneColumn = dataCursor.getColumnIndex("tariff_zone_guig");
                dataCursor.getColumnIndex("distance_meters");
                int distanceColumn = dataCursor.getColumnIndex("distance_meters");
                int timeColumn = dataCursor.getColumnIndex("time");
                int idleColumn = dataCursor.getColumnIndex("idle");
                do {
                    String rowZoneId = dataCursor.getString(zoneColumn);
                    int distance = dataCursor.getInt(distanceColumn);
                    int time = dataCursor.getInt(timeColumn);
                    int idle = dataCursor.getInt(idleColumn);
                    rowZoneId.equalsIgnoreCase(zoneId);
                    summary.addZone(rowZoneId, distance, time, idle);
                } while (dataCursor.moveToNext());
                Measurement measurement = null;
                CostSummary tariffZone = summary.getZoneTariff(zoneId);
                // Type 2 is distance. If a cached GPS fix exists, the measurement starts from that
                // fix and already counts the straight-line distance from the stored point times
                // distanceFactor. For example, 1.2 km with a factor of 1.1 gives 1.32. Without a
                // fix it starts at the stored point with a distance of 0.
                if (calculationType == 2) {
                    CoordinateMeasurement distanceMeasurement = new CoordinateMeasurement(
                            tariffZone.getDistanceRate(), tariffZone.distanceStep);
                    distanceMeasurement.distance = 0.0;
                    distanceMeasurement.latitude = latitude;
                    distanceMeasurement.longitude = longitude;
                    Vector location = new Vector();
                    if (GpsListener.fillCachedPosition(location)) {
                        distanceMeasurement = new CoordinateMeasurement(tariffZone.getDistanceRate(),
                                tariffZone.distanceStep);
                        distanceMeasurement.latitude = ((Double) location.elementAt(0)).doubleValue();
                        distanceMeasurement.longitude = ((Double) location.elementAt(1)).doubleValue();
                        distanceMeasurement.distance = GeoUtils.distanceKm(latitude, longitude,
                                distanceMeasurement.latitude.doubleValue(),
                                distanceMeasurement.longitude.doubleValue())
                                * DriverSettings.getInstance().distanceFactor;
                    }
                    measurement = distanceMeasurement;
                } else if (calculationType == 1) {
                    measurement = new IntervalMeasurement(tariffZone.getTimeRate(), tariffZone.timeStep);
                } else if (calculationType == 3) {
                    measurement = new PausedIntervalMeasurement(tariffZone.getIdleRate(), tariffZone.idleStep);
                }
                // Start and end are both set to now, so the new part counts only from the moment
                // of restoring.
                measurement.startTime = measurement.endTime = DriverSettings.getInstance().getCorrectedTime();
                summary.setCurrentPart(zoneId, measurement);
                // An idle measurement, kind 3, also switches the view and the summary into idle
                // and remembers which type to return to.
                if (measurement.getKind() == 3) {
                    taxometerView.enable(context);
                    summary.beginSwitch();
                    summary.setRestoreType(typeBeforeIdle);
                }
            } finally {
                dataCursor.close();
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces every stored phone number. Integer keys are narrowed to bytes through setPhone.
     */
    public final void setMessages(Hashtable phones) {
        phoneNumbers.clear();
        if (phones != null) {
            for (Map.Entry entry : (Set<Map.Entry>) phones.entrySet()) {
                setPhone(((Integer) entry.getKey()).byteValue(), (String) entry.getValue());
            }
        }
    }

    /**
     * Replaces every button handler with one built from each entry's online-only flag,
     * server-command flag and phone index.
     */
    public final void setRates(Vector buttons) {
        buttonHandlers.clear();
        if (buttons != null) {
            Enumeration enumeration = buttons.elements();
            while (enumeration.hasMoreElements()) {
                ShiftEntry info = (ShiftEntry) enumeration.nextElement();
                setButtonAction(info.getCommand(),
                        new ButtonAction(info.isOnlineOnly(), info.isServerCommand(), info.getPhoneIndex()));
            }
        }
    }

    /**
     * Caches the order details and sends them out as message 75.
     */
    public void setOrderInfo(Message2 orderInfo) {
        this.orderInfo = orderInfo;
        MessageSender.send(new ru.calbeto.event.Message2(75, this.orderInfo));
    }

    public final void setTariff(OrderRecord order) {
        this.order = order;
    }

    public final void setWaitingTariff(FareCalculator tariff) {
        waitingTariff = tariff;
    }

    public final void addExtra(TariffItem item) {
        passengerItems.addElement(item);
    }

    public final void setSurcharge(SurchargeItem adjustment) {
        this.adjustment = adjustment;
    }

    /**
     * Creates the meter view and starts the meter, at most once, while summaryPanel is null. The
     * view becomes the summary panel, the arrival screen and the current screen. The meter starts
     * with the minimum cost, the full order-items cost and the waiting charge. Stored data for the
     * order is restored. Otherwise the summary is reset and new records are created, after the
     * reset so the saved part type matches it.
     */
    void startTaxometer(ru.calbeto.taxi.driver.app.fare.TaxometerController summary) {
        if (summaryPanel == null) {
            Hashtable buttons = new Hashtable();
            buttons.put(8, ResourceStore.getString(context, (short) 94));
            buttons.put(248, ResourceStore.getString(context, (short) 95));
            TaxometerView taxometerView = new TaxometerView(orderId, buttons);
            summaryPanel = taxometerView;
            arrivalScreen = taxometerView;
            currentScreen = taxometerView;
            // The destination-navigation command stays only when destination navigation is on and
            // a navigator is present.
            if (!destinationNavigation || !hasNavigator()) {
                summaryPanel.hide(153);
            }
            summaryPanel.setZones(order.tariffs);
            TaxometerView panel = summaryPanel;
            panel.persistent = true;
            panel.setListener(this);
            view.startTaxometer(orderId, order, elapsedMillis, minimumCost, calculateItemsCost(false), waitingCost);
            if (hasTaxometerData(orderId)) {
                restoreTaxometer(orderId, summaryPanel, summary);
            } else {
                summary.reset();
                createTaxometerData(orderId, DriverSettings.getInstance().getCorrectedTime(),
                        summary.getPartType());
            }
            // Set last, once the data for orderId exists.
            taxometerDataOrderId = orderId;
        }
    }

    /**
     * A server finish during a taxometer ride goes through view.requestFinish() instead of jumping
     * to state 6. Mismatch code 2 means another order id. Code 3 means the message is not an
     * order-state message, or there is no active order. message is the service's state the data
     * came in (an order's: OrderState).
     */
    public void onStateChanged(ru.calbeto.taxi.driver.states.AppState message, byte newState, String id) {
        int code;
        if (message instanceof ru.calbeto.taxi.driver.states.OrderState && state != 0) {
            if (orderId.equalsIgnoreCase(id)) {
                if (state == 4 && order != null && summaryPanel != null && newState == 6) {
                    view.requestFinish();
                } else {
                    setState(newState, true);
                }
                return;
            }
            code = 2;
        } else {
            code = 3;
        }
        view.reportMismatch((byte) code, orderId, state);
    }

    /**
     * Opens the client-waiting screen once per order, and only in stage 3. The server's start time
     * is moved to device time with the cached offset. The plain waiting screen is dropped in its
     * favour.
     */
    public void onClientWaitStarted(ru.calbeto.taxi.driver.states.AppState message, long time) {
        if (message instanceof ru.calbeto.taxi.driver.states.OrderState && !clientWaitShown && state == 3) {
            clientWaitShown = true;
            currentScreen = showClientWaitScreen(time - timeZoneOffset);
            OptionsGroup screen = currentScreen;
            if (screen instanceof OrderRow) {
                ((OrderRow) screen).setEnabled(true);
            }
            if (waitingScreen != null) {
                waitingScreen = null;
            }
            view.refresh();
        }
    }

    /**
     * Applies the server's changes to the current order and refreshes the screens. Nothing happens
     * in stage 6 or for another order id. The meter figures and payable sum are taken before any
     * setting changes so that a difference can be reported afterwards. A running meter gets the
     * new tariff and costs. The method then either continues to stage 6 or rebuilds the current
     * stage.
     */
    public final void onOrderUpdated(ru.calbeto.event.Message2 message, OrderUpdate update) {
        if (state == 6) {
            return;
        }
        if (!orderId.equalsIgnoreCase(update.orderId)) {
            view.log((byte) 2, "Пришло изменение по заказу (" + update.orderId
                    + "), не совпадающему с текущим (" + orderId + ")");
            return;
        }
        if (update.hasPaymentCode) {
            setPaymentCode(update.paymentCode);
        }
        // The floor becomes the discounted cost. For example, a cost of 400 with discount type 0
        // and value 50 gives 350, and type 1 with value 10 gives 400 − 40 = 360.
        if (update.hasDiscount) {
            setDiscount(update.discountType, update.discountValue, update.discountName);
            getInstance().setPricing(update.getCost(), update.getCost()
                    - (update.discountType == 0 ? update.discountValue
                    : update.getCost() * update.discountValue / 100.0));
        } else {
            hasDiscount = false;
            setPricing(update.getCost(), update.getCost());
        }
        setNotes(update.onWayNote, update.arrivedNote, update.waitingNote);
        OrderRecord current = order;
        TariffRecord totals;
        boolean taxometerRunning;
        if (current != null && summaryPanel != null) {
            totals = view.getCostSummary(current).buildResult();
            taxometerCost = totals.cost;
            taxometerTotal = view.getCostSummary(order).getTotal();
            taxometerRunning = true;
        } else {
            totals = null;
            taxometerRunning = false;
        }
        // Payable sum under the old settings, compared after the update.
        double previousCost = getTotal() - extraFare;
        setServerCost(update.getServerCost());
        setDescription(update.getDescription());
        setTariff(update.getTariff());
        if (update.hasAdjustment()) {
            setSurcharge(new SurchargeItem(-1, update.getAdjustmentName(), (byte) 3,
                    update.getAdjustmentKind(), update.getAdjustmentValue(), true));
        }
        // The order items are replaced wholesale. An update without items leaves the list empty.
        Vector items = update.getFareItems();
        if (items != null) {
            Vector currentItems = fareItems;
            if (currentItems != null) {
                currentItems.removeAllElements();
            }
            for (int index = 0; index < items.size(); index++) {
                addExtraItem((TariffItem) items.elementAt(index));
            }
        } else {
            Vector currentItems = fareItems;
            if (currentItems != null) {
                currentItems.removeAllElements();
            }
        }
        setWaitingTariff(update.getWaitingTariff());
        setPauseTariff(update.getPauseTariff());
        // Zero minutes from the server keep the local waiting and pause counts.
        if (update.getWaitingMinutes() != 0) {
            setWaitingMinutes(update.getWaitingMinutes());
        }
        if (update.getPauseMinutes() != 0) {
            setPauseMinutes(update.getPauseMinutes());
        }
        setWaitFromOrderTime(update.isWaitFromOrderTime());
        setServerCostFixed(update.isServerCostFixed());
        setCostEditable(update.isCostEditable());
        setMinEditableCost(update.getMinEditableCost());
        setNotifyOnPayment(update.isNotifyOnPayment());
        if (update.hasBonus()) {
            setBonus(update.getBonusName(), update.getBonusType(), update.getBonusValue(),
                    update.getBonusMode() == 0, update.getBonusMode());
        }
        setPickupNavigation(update.pickupNavigation, update.pickupLatitude, update.pickupLongitude);
        // A meter running before the update gets the new zones, settings, minimum, items cost and
        // waiting charge.
        if (taxometerRunning && order != null) {
            summaryPanel.setZones(update.getTariff().tariffs);
            ru.calbeto.taxi.driver.app.fare.TaxometerController summary = view.getCostSummary(order);
            summary.updateSettings(update.getTariff());
            summary.setMinimumCost(minimumCost);
            summary.setExtraCost(calculateItemsCost(false));
            summary.setSurcharge(waitingCost);
        }
        // The meter figures are cleared, then re-read only when the meter is still running.
        taxometerCost = 0.0;
        taxometerTotal = 0.0;
        if (order != null) {
            // A tariff arriving for a ride without a running meter re-decides the phase.
            // showArrivalScreen asks getPhase whether the meter can start now, and it sets the
            // stage to 4.
            if (!taxometerRunning && message instanceof StatusMessage) {
                phase = 0;
                showArrivalScreen();
            }
            if (summaryPanel != null && totals != null) {
                taxometerCost = totals.cost;
                taxometerTotal = view.getCostSummary(order).getTotal();
            }
        } else {
            // Without a tariff the meter view is dropped, and a ride in progress falls back to the
            // screen without the meter.
            summaryPanel = null;
            if (state == 4) {
                phase = 0;
                showArrivalScreen();
            }
        }
        // The driver hears and sees a notice only when the payable sum moved by more than 1. For
        // example, 500 to 502 gives a notice, but 500 to 500.8 does not.
        if (Math.abs(getTotal() - extraFare - previousCost) > 1.0) {
            view.playSound(3);
            messenger.onMessage(ResourceStore.getString(context, (short) 129));
        }
        if (rideFinished && message instanceof StatusMessage) {
            setState((byte) 6, false);
        } else {
            byte currentState = state;
            if (currentState < 4) {
                setState(currentState, false);
            }
            ServiceProxy.getInstance().updateNotification();
        }
    }

    /**
     * Acts on whichever screen reported a selection, compared by identity. The checks run in a
     * fixed order: waiting notice, add-extra list, remove-extra list, extra-cost dialog, ride
     * screen without meter, meter view, pause screen, and then the manual-cost dialog. Branches
     * that end with break share the final refresh. The return branches skip it.
     */
    @Override
    public void onItemSelected(OptionsGroup screen) {
        activeInstance = instance;
        OptionsGroup waitingCostNotice = waitingCostScreen;
        boolean changed = true;
        if (waitingCostNotice != null && screen == waitingCostNotice) {
            currentScreen = showRideScreen(true);
            view.refresh();
            waitingCostScreen = null;
        } else {
            byte currentState = state;
            int index = 0;
            // Each branch leaves this block with break to reach the shared refresh.
            handled: {
                if (currentState == 6) {
                    OrderRow addScreen = this.addExtraScreen;
                    if (screen == addScreen) {
                        // An empty key, or a last command of 7, counts as no choice. The list is
                        // still closed and the payment screen rebuilt.
                        if (!FormatUtils.isBlankString(addScreen.getSelectedKey())
                                && this.addExtraScreen.getLastCommand() != 7) {
                            if (this.selectedItems == null) {
                                this.selectedItems = new Vector();
                            }
                            TariffItem item = (TariffItem) passengerItems.elementAt(
                                    Integer.parseInt(this.addExtraScreen.getSelectedKey()));
                            // Kinds 0, 3 and 4 are added as they are. Kinds 1 and 2 open an amount
                            // dialog, each with its own title, and remember the index. Any other
                            // kind is ignored.
                            if (item.getKind() != 0) {
                                if (item.getKind() == 1) {
                                    selectedExtraIndex = Integer.parseInt(this.addExtraScreen.getSelectedKey());
                                    showExtraCostDialog(item.getId(), ResourceStore.getString(context, (short) 121));
                                    changed = false;
                                } else if (item.getKind() != 2) {
                                    if (item.getKind() != 4 && item.getKind() != 3) {
                                        changed = false;
                                    } else {
                                        this.selectedItems.addElement(item.self());
                                    }
                                } else {
                                    selectedExtraIndex = Integer.parseInt(this.addExtraScreen.getSelectedKey());
                                    showExtraCostDialog(item.getId(), ResourceStore.getString(context, (short) 120));
                                    changed = false;
                                }
                            } else {
                                this.selectedItems.addElement(item.self());
                            }
                        } else {
                            changed = false;
                        }
                        // The screen is dropped so the next command 28 builds a new list from
                        // passengerItems.
                        this.addExtraScreen.setListener((ItemListener) null);
                        this.addExtraScreen = null;
                        if (changed) {
                            saveExtras();
                        }
                        currentScreen = showPaymentScreen();
                        break handled;
                    }
                }
                if (state == 6) {
                    OrderRow removeScreen = this.removeExtraScreen;
                    if (screen == removeScreen) {
                        if (!FormatUtils.isBlankString(removeScreen.getSelectedKey())
                                && this.removeExtraScreen.getLastCommand() != 7) {
                            // The key is the item id, and only the first selected item with that
                            // id is removed.
                            int id = Integer.parseInt(this.removeExtraScreen.getSelectedKey());
                            Vector selectedItems = this.selectedItems;
                            if (selectedItems != null && selectedItems.size() > 0) {
                                for (; index < this.selectedItems.size(); index++) {
                                    if (((TariffItem) this.selectedItems.elementAt(index)).id == id) {
                                        this.selectedItems.removeElementAt(index);
                                        break;
                                    }
                                }
                            }
                        } else {
                            changed = false;
                        }
                        this.removeExtraScreen = null;
                        if (changed) {
                            saveExtras();
                        }
                        currentScreen = showPaymentScreen();
                        break handled;
                    }
                }
                if (state == 6) {
                    FormRow extraDialog = this.extraCostDialog;
                    if (screen == extraDialog) {
                        // The entered amount is applied only when isAllowEmpty returns true.
                        // selectedItems already exists because the add branch creates it before
                        // opening this dialog. If the entry cannot be parsed, the error is
                        // reported and the item is not added, but extras are still saved and the
                        // payment screen rebuilt.
                        if (extraDialog.isAllowEmpty()) {
                            Tariff item = (Tariff) ((Tariff) passengerItems
                                    .elementAt(selectedExtraIndex)).self();
                            try {
                                item.calculateFare(Double.parseDouble((String) this.extraCostDialog.getFieldValue(context, 0)));
                                this.selectedItems.addElement(item);
                            } catch (Exception e) {
                                ErrorReporter.reportError(ResourceStore.getString(context, (short) 122), e);
                            }
                            saveExtras();
                            currentScreen = showPaymentScreen();
                        }
                        break handled;
                    }
                }
                // The ride screen without a meter adds the time since rideTimerStart to
                // pausedMinutes in whole minutes. For example, 150000 ms adds 2, and the rest is
                // dropped.
                if (screen == arrivalScreen && summaryPanel == null) {
                    if (rideTimerStart != 0L) {
                        pausedMinutes = (int) (pausedMinutes
                                + (DriverSettings.getInstance().getCorrectedTime() - rideTimerStart) / 60000L);
                        rideTimerStart = 0L;
                    }
                    return;
                }
                // On the meter view, the meter is saved without closing. Unless the ride is
                // already finished, command 18 then moves the order from stage 4 to stage 6.
                if (state == 4) {
                    TaxometerView panel = summaryPanel;
                    if (screen == panel) {
                        if (panel != null) {
                            finishTaxometer(false);
                        }
                        if (!rideFinished) {
                            onCommand(18);
                        }
                        return;
                    }
                }
                OrderRow pause = this.pauseScreen;
                double enteredCost = 0.0;
                // The pause just ended is added to elapsedMillis, and the pause charge is worked
                // out again from the total minutes. For example, 1 plus 180000 ms gives about
                // 3.00002 minutes.
                if (screen == pause) {
                    elapsedMillis = (int) (elapsedMillis
                            + (DriverSettings.getInstance().getCorrectedTime() - pauseStart));
                    FareCalculator pauseTariff = zone;
                    if (pauseTariff != null) {
                        double millis = elapsedMillis;
                        double minutes = millis / 60000.0;
                        if (minutes > 0.0) {
                            pauseCost = pauseTariff.calcCost(minutes);
                            return;
                        }
                        pauseCost = 0.0;
                    }
                    return;
                }
                if (screen != costInputDialog) {
                    return;
                }
                FormRow costDialog = (FormRow) screen;
                // An unparsable entry leaves enteredCost at 0.0, which is then rounded and checked
                // like any other value. A rounded value equal to or above minEditableCost becomes
                // the manual cost. A lower one only shows a message for 3000 ms. Example: minimum
                // 300 and entry 250 is rejected.
                if (costDialog.isAllowEmpty()) {
                    Object value = costDialog.getFieldValue(context, 0);
                    if (value != null && value instanceof String) {
                        try {
                            enteredCost = Double.parseDouble((String) value);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        double rounded = MathUtils.round(enteredCost, roundStep, roundMode);
                        if (!MathUtils.equal(rounded, minEditableCost) && !(rounded > minEditableCost)) {
                            currentScreen = showPaymentScreen();
                            messenger.onEvent("",
                                    FormatUtils.fillPlaceholders(ResourceStore.getString(context, (short) 123),
                                    minEditableCost + " " + ResourceStore.getString(context, (short) 60)), 3000);
                        } else {
                            OrderJournal.getInstance().setDriverSetCostManual(true);
                            OrderJournal.getInstance().setDriverManualCost(rounded);
                            currentScreen = showPaymentScreen();
                        }
                    }
                } else {
                    currentScreen = showPaymentScreen();
                }
            }
            view.refresh();
        }
    }

    public final void setConnected(boolean networkAvailable) {
        this.networkAvailable = networkAvailable;
    }

    public void setPickupNavigation(boolean pickupNavigation, double pickupLatitude, double pickupLongitude) {
        this.pickupNavigation = pickupNavigation;
        this.pickupLatitude = pickupLatitude;
        this.pickupLongitude = pickupLongitude;
    }

    public final void setCloseOptions(boolean closeViaDispatcher, int closeMode, String closePhone) {
        this.closeViaDispatcher = closeViaDispatcher;
        this.closeMode = closeMode;
        this.closePhone = closePhone;
    }

    /**
     * Blocks command 18 in the ride stage until minRideSeconds have passed since rideStartTime.
     * For example, with 60 s required and 45 s elapsed it shows a 5000 ms notice and returns
     * false. A zero or negative elapsed time, or a setting of 0, lets the command through.
     */
    public boolean canExecute(int command, LogListener listener) {
        if (command == 18 && state == 4 && DriverSettings.getInstance().minRideSeconds > 0 && rideStartTime > 0L) {
            long elapsed = DriverSettings.getInstance().getCorrectedTime() - rideStartTime;
            if (elapsed > 0L && elapsed / 1000L < DriverSettings.getInstance().minRideSeconds) {
                listener.onEvent(ResourceStore.getString(context, (short) 187),
                        ResourceStore.getString(context, (short) 344), 5000);
                return false;
            }
        }
        return true;
    }

    /**
     * True when at least one meter data row exists for the order.
     */
    boolean hasTaxometerData(String id) {
        Cursor cursor = db.query("table_taxometer_data", null, "id_order=?", new String[]{id}, null, null, null);
        if (cursor == null) {
            cursor.close();
            return false;
        }
        boolean found;
        try {
            found = cursor.moveToFirst();
        } catch (Throwable e) {
            cursor.close();
            throw e;
        }
        if (!found) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Returns the payable sum. A manual cost from the journal overrides the calculation.
     * Otherwise, pause cost plus either the server cost or waiting plus meter is extended with the
     * fare items (order items skipped when the server cost is fixed). Then the discount, the
     * surcharge, the minimum floor and rounding are applied, in that order. Each call may also
     * update adjustmentValue and extraFare.
     */
    double calculateCost(boolean skipBonusDiscount) {
        double result;
        if (OrderJournal.getInstance().isDriverSetCostManual()) {
            result = OrderJournal.getInstance().getDriverManualCost();
        } else {
            double cost = addFareItems(pauseCost + (!serverCostFixed ? waitingCost + taxometerTotal : distanceFee),
                    serverCostFixed, skipBonusDiscount);
            // The discount base is pause plus meter, without waiting or the server cost, plus
            // every plain item not marked noDiscount. Example: meter 420, waiting 30 and one item
            // of 50 give a cost of 500 and a base of 470. A 10% discount takes round(47) = 47,
            // leaving 453.
            if (hasDiscount) {
                double base = pauseCost + (!serverCostFixed ? taxometerTotal : 0.0);
                Vector items = fareItems;
                if (items != null) {
                    Enumeration enumeration = items.elements();
                    while (enumeration.hasMoreElements()) {
                        TariffItem item = (TariffItem) enumeration.nextElement();
                        if (!item.noDiscount && !(item instanceof SurchargeItem)) {
                            base += item.getValue();
                        }
                    }
                }
                Vector selectedItems = this.selectedItems;
                if (selectedItems != null) {
                    Enumeration enumeration = selectedItems.elements();
                    while (enumeration.hasMoreElements()) {
                        TariffItem item = (TariffItem) enumeration.nextElement();
                        if (!item.noDiscount && !(item instanceof SurchargeItem)) {
                            base += item.getValue();
                        }
                    }
                }
                // A percent discount is rounded with step 1.0 and mode 0 before it is subtracted.
                // A type-0 discount is subtracted as it is.
                cost -= discountType == 0 ? discountValue : MathUtils.round(base * discountValue / 100.0, 1.0, 0);
            }
            SurchargeItem currentAdjustment = adjustment;
            if (currentAdjustment != null) {
                adjustmentValue = currentAdjustment.calcAmount(cost);
                cost += adjustmentValue;
            }
            double minimum = this.minimumCost;
            // The floor comes before rounding. For example, a cost of 280 with a minimum of 300
            // gives round(300).
            result = MathUtils.round(cost < minimum ? minimum : cost, roundStep, roundMode);
        }
        // A bonus applies only with a manual cost. It is either the absolute value or a percent of
        // the result, capped at the result. For example, 50% of 300 gives 150, and an absolute 400
        // is capped to 300.
        if (hasBonus && bonusApplied && OrderJournal.getInstance().isDriverSetCostManual()) {
            extraFare = bonusType == BonusType.ABSOLUTE ? bonusValue : bonusValue * result / 100.0;
            if (extraFare > result) {
                extraFare = result;
            }
        }
        return result;
    }

    /**
     * Builds the client-waiting screen with timers for before the start, the free wait and the
     * paid wait. waitStart is the server's start time, or the order time when waitFromOrderTime is
     * set. remaining is positive before the start and negative after it. The method also sets
     * waitStartTime, which showWaitingCostScreen prices from, and sets the stage to 3.
     */
    OptionsGroup showClientWaitScreen(long waitStart) {
        Vector rows = new Vector();
        String note = new StringBuilder().append("").append(FormatUtils.isBlankString(waitingNote) ? "" : "\n" + waitingNote)
                .toString();
        // The current time is used here only to work out remaining. The field is overwritten right
        // after.
        this.waitStartTime = DriverSettings.getInstance().getCorrectedTime();
        if (waitFromOrderTime) {
            waitStart = orderTime;
        }
        long remaining = waitStart - this.waitStartTime;
        this.waitStartTime = waitStart;
        TimedIndicator last;
        // Paid waiting is shown when a waiting tariff exists, and either waiting is not timed from
        // the order time, or the free time is non-negative and the start is less than 180000 ms (3
        // minutes) past.
        if (!waitFromOrderTime && hasWaitingTariff()
                || hasWaitingTariff() && freeWaitingTime >= 0L && 180000L + remaining > 0L) {
            // Before the start there are three timers: the countdown, the full free time, and a
            // paid-wait timer.
            if (remaining > 0L) {
                TimedIndicator beforeStart = new TimedIndicator((byte) 1,
                        ResourceStore.getString(context, (short) 103), remaining + 1L, note, (byte) 0, (byte) 1,
                        (byte) 0);
                beforeStart.addItem((byte) 4, Integer.valueOf(1));
                beforeStart.addItem((byte) 2, null);
                rows.addElement(beforeStart);
                TimedIndicator freeWait = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 86),
                        freeWaitingTime + 1L, note, (byte) 3, (byte) 1, (byte) 0);
                freeWait.setNormalColor(R.color.indicator_normal__waiting_client);
                freeWait.addItem((byte) 4, Integer.valueOf(2));
                freeWait.addItem((byte) 2, null);
                rows.addElement(freeWait);
                last = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 104), 1L, note,
                        (byte) 3, (byte) 0, (byte) 1);
            } else {
                // After the start, the free timer shows what is left. Example: 300000 ms free with
                // 120000 ms already past gives 180000 ms. If 400000 ms are past, the free timer
                // shows 1 and the paid timer 100000.
                TimedIndicator freeWait = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 86),
                        remaining + freeWaitingTime > 0L ? remaining + freeWaitingTime : 1L, note, (byte) 0,
                        (byte) 1, (byte) 0);
                freeWait.setNormalColor(R.color.indicator_normal__waiting_client);
                freeWait.addItem((byte) 4, Integer.valueOf(1));
                freeWait.addItem((byte) 2, null);
                rows.addElement(freeWait);
                last = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 104),
                        remaining + freeWaitingTime > 0L ? 1L : Math.abs(remaining + freeWaitingTime), note,
                        (byte) 3, (byte) 0, (byte) 1);
            }
        } else {
            // Without paid waiting the start is cleared, so showWaitingCostScreen charges nothing.
            this.waitStartTime = 0L;
            last = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 105), 1L, note, (byte) 0,
                    (byte) 0, (byte) 1);
        }
        rows.addElement(last);
        currentScreen = this.clientWaitScreen = new OrderRow(false, -1, ResourceStore.getString(context, (short) 74),
                null, rows, null, 0, null, null, "", 0, (short) 91,
                DriverSettings.getInstance().historyLimit, (short) 0, 0, false, false, (byte) 0);
        if (!pickupNavigation || !hasNavigator()) {
            this.clientWaitScreen.hide(153);
        }
        OptionsGroup screen = this.clientWaitScreen;
        ((OrderRow) screen).persistent = true;
        state = 3;
        ((OrderRow) screen).setEnabled(true);
        return currentScreen = this.clientWaitScreen;
    }

    public final void setServerCost(double distanceFee) {
        this.distanceFee = distanceFee;
    }

    /**
     * Calls disable on the meter view. pauseTaxometer calls enable.
     */
    public void resumeTaxometer(Context context) {
        TaxometerView panel = summaryPanel;
        if (panel != null) {
            panel.disable(context);
        }
    }

    public final void setDescription(String orderDescription) {
        this.orderDescription = orderDescription;
    }

    /**
     * Replaces the catalogue of extras. The order of the list sets the keys used on the add
     * screen.
     */
    public final void setPassengerItems(Vector extras) {
        passengerItems.removeAllElements();
        if (extras != null) {
            Enumeration enumeration = extras.elements();
            while (enumeration.hasMoreElements()) {
                addExtra((TariffItem) enumeration.nextElement());
            }
        }
    }

    /**
     * Prices the pause time already accumulated with the new tariff. A null tariff keeps the
     * earlier pause charge.
     */
    public final void setPauseTariff(FareCalculator tariff) {
        zone = tariff;
        if (tariff != null) {
            double millis = elapsedMillis;
            pauseCost = tariff.calcCost(millis / 60000.0);
        }
    }

    public final void addExtraItem(TariffItem item) {
        if (fareItems == null) {
            fareItems = new Vector();
        }
        fareItems.addElement(item);
    }

    public void setDestination(boolean destinationNavigation, double destinationLatitude,
            double destinationLongitude) {
        this.destinationNavigation = destinationNavigation;
        this.destinationLatitude = destinationLatitude;
        this.destinationLongitude = destinationLongitude;
    }

    /**
     * Handles a button command and returns whether it was handled. Special codes come first:
     * cashless (163), fiscal receipts, the cashless confirmation, the estimate tasks, close-screen
     * commands and calls. Then come the button handler checks, the meter buttons, the manual-cost
     * dialog, stage-6 actions and finally the transition table. The checks for 163, 31, 1, 9, 152
     * and 153 use the unsigned form of the code, and the rest compare command directly.
     */
    public boolean onCommand(int command) {
        int mapped = ByteUtils.toUnsignedInt(command);
        // Cashless goes to the view unless online checks are on in online mode. In that case it
        // needs fiscal mode 2 and is then handled as command 31.
        if (mapped == 163) {
            if (!DriverSettings.onlineCheck || !isOnlineMode()) {
                view.handleCashlessPayment();
                return true;
            }
            if (DriverSettings.fiscalMode != 2) {
                MessageSender.sendText(AppAplication.appContext
                        .getString(R.string.online_check__casheless_no_fiskalization));
                return true;
            }
            mapped = ByteUtils.toUnsignedInt(31);
            command = 31;
        }
        // For payment commands with receipt items, a missing receipt first sends a fiscal-check
        // request with a callback and stops there. When a receipt exists, commands 1 and 9 are
        // sent to the server and handling continues.
        if (mapped == 31 || mapped == 1 || mapped == 9) {
            Vector items = this.receiptItems;
            if (items != null && items.size() > 0) {
                if (receipt == null) {
                    MessageSender.send(new ru.calbeto.event.Message2(66, new FiscalCheckMessage(new FiscalCheckRequest(receiptType,
                            receiptContact, this.receiptItems, receiptElectronic,
                            new StatusCallback(this, mapped)))));
                    return true;
                }
                if (mapped == 1 || mapped == 9) {
                    view.sendCommand(mapped);
                }
            }
        }
        // With cashless confirmation on and a pickup radius set, the first command 31 of an order
        // sends a cashless request instead of paying.
        if (mapped == 31 && DriverSettings.cashlessConfirmation && !cashlessRequested && pickupRadius > 0) {
            MessageSender.send(new ru.calbeto.event.Message2(66, new CashlessPaymentMessage(orderId)));
            cashlessRequested = true;
            return true;
        }
        if (mapped == 163) {
            return true;
        }
        if (mapped == 152) {
            TaskScheduler.getInstance().schedule(new FareEstimateTask(this, 0), true);
            return true;
        }
        // The destination estimate needs destination navigation and non-zero destination
        // coordinates. Otherwise the driver sees a message.
        if (mapped == 153) {
            if (destinationNavigation && !SpeedTracker.isZeroCoordinate(destinationLatitude, destinationLongitude)) {
                TaskScheduler.getInstance().schedule(new FareEstimateAltTask(this, 0), true);
                return true;
            }
            messenger.onMessage("Координаты адреса доставки не заданы");
            return true;
        }
        // Commands 20 and 15 go to the close handling at the end once a close screen exists. Every
        // other command takes this path.
        if (command != 20 && command != 15 || closeScreen == null) {
            if (command == 26 && DriverSettings.getInstance().clientCallEnabled) {
                if (!FormatUtils.isBlankString(phone)) {
                    view.call(phone);
                } else {
                    messenger.onError2(ResourceStore.getString(context, (short) 319));
                }
                return true;
            }
            if (command == 250 && DriverSettings.getInstance().isSupportCallEnabled()
                    && !FormatUtils.isBlankString(DriverSettings.getInstance().getSupportPhone())) {
                view.call(DriverSettings.getInstance().getSupportPhone());
                return true;
            }
            // A blocked command still returns true, so the caller treats it as handled.
            if (!canExecute(command, messenger)) {
                return true;
            }
            // Online-only buttons are refused while offline, before anything else runs.
            Object handler = buttonHandlers.get(command);
            String offlineText = ResourceStore.getString(context, (short) 87);
            ButtonAction action;
            if (handler != null) {
                action = (ButtonAction) handler;
                if (action.isOnlineOnly() && !view.isOnline()) {
                    messenger.onError2(offlineText);
                    return true;
                }
            } else {
                action = null;
            }
            // The meter buttons 248 and 8 go straight to the server, and are refused with a
            // message while offline.
            if (command != 248 && command != 8) {
                if (command == 39) {
                    Vector fields = new Vector();
                    // The dialog opens with the current payable sum cut to a whole number.
                    fields.addElement(new ObjectValue(0, (byte) 0, "", Double.valueOf(getTotal()).intValue()));
                    costInputDialog = new FormRow(context, ResourceStore.getString(context, (short) 88), true,
                            fields, false);
                    costInputDialog.setListener(this);
                    view.show(costInputDialog);
                    return true;
                }
                if (command == 30 && !view.isOnline() && view.isOnline()) {
                    return false;
                }
                boolean result = true;
                boolean transition = false;
                try {
                    if (command == 33) {
                        showPauseScreen();
                    } else if (command == 255) {
                        if (state != 0) {
                            messenger.onEvent(ResourceStore.getString(context, (short) 97), orderDescription, 0);
                        }
                    } else if (state == 6 && command == 28) {
                        // The add list is built once from passengerItems, keyed by position.
                        // onItemSelected drops it after each use.
                        if (addExtraScreen == null) {
                            Vector items = new Vector();
                            Enumeration enumeration = passengerItems.elements();
                            int index = 0;
                            while (enumeration.hasMoreElements()) {
                                TariffItem item = (TariffItem) enumeration.nextElement();
                                String key = "" + index;
                                items.addElement(new ListItem2(key, item.getLabel()));
                                index++;
                            }
                            addExtraScreen = new OrderRow(-1, (byte) 0, 0,
                                    ResourceStore.getString(context, (short) 98), items, null, "", null,
                                    new ClosedStatusList(this), 0, new ActiveStatusList(this), false);
                        }
                        addExtraScreen.setListener(this);
                        view.show(addExtraScreen);
                    } else if (state == 6 && command == 38) {
                        if (selectedItems != null && selectedItems.size() != 0) {
                            if (removeExtraScreen != null) {
                                removeExtraScreen = null;
                            }
                            Vector items = new Vector();
                            Enumeration enumeration = selectedItems.elements();
                            while (enumeration.hasMoreElements()) {
                                TariffItem item = (TariffItem) enumeration.nextElement();
                                items.addElement(new ListItem2("" + item.getId(), item.getLabel()));
                            }
                            removeExtraScreen = new OrderRow(-1, (byte) 0, 0,
                                    ResourceStore.getString(context, (short) 100), items, null, "", null,
                                    new FinishedStatusList(this), 0, new PendingStatusList(this), false);
                            removeExtraScreen.setListener(this);
                            view.show(removeExtraScreen);
                        } else {
                            messenger.onMessage(ResourceStore.getString(context, (short) 99));
                        }
                    } else if (state == 6 && command == 29) {
                        showReceipt();
                    } else if (state == 6 && (command == 31 || command == 34 || command == 9 || command == 1)) {
                        // Command 34 while offline marks the order as not paid. Every payment
                        // command then closes the journal through finishTaxometer(true), and only
                        // 31 and 34 return true.
                        if (command == 34 && !view.isOnline()) {
                            OrderJournal.getInstance().setNotPaid(DriverSettings.getInstance().getCorrectedTime());
                            OrderJournal.getInstance().saveNow();
                        }
                        finishTaxometer(true);
                        result = command == 31 || command == 34;
                    } else {
                        // Every table row whose command and required stage match is applied. With
                        // the current rows, at most one matches. A command with no matching row
                        // returns false.
                        transition = true;
                        result = false;
                        for (int index = 0; index < transitionTable.length; index++) {
                            if (transitionTable[index][0] == command && transitionTable[index][1] == state) {
                                // Command 16, which moves stage 2 to 3, is refused when the
                                // current GPS position is further than maxPickupDistance meters
                                // from the pickup point. For example, 0.35 km is 350 m, which
                                // fails a 300 m limit. Without a GPS position the check is
                                // skipped.
                                if (command == 16 && DriverSettings.maxPickupDistance > 0) {
                                    new Vector();
                                    double latitude = GpsListener.getLatitude();
                                    double longitude = GpsListener.getLongitude();
                                    if (!GeoUtils.isMissingCoordinates(Double.valueOf(latitude), Double.valueOf(longitude))) {
                                        double distance = GeoUtils.distanceKm(latitude, longitude, pickupLatitude,
                                                pickupLongitude) * 1000.0;
                                        if (distance > 0.0 && distance > DriverSettings.maxPickupDistance) {
                                            MessageSender.sendText(AppAplication.appContext
                                                    .getString(R.string.addr_from_distance_too_mach));
                                            return true;
                                        }
                                    }
                                }
                                // The time is saved by setState when the view is offline.
                                setState(transitionTable[index][2], !view.isOnline());
                                view.refresh();
                                result = true;
                            }
                        }
                    }
                } catch (Throwable e) {
                    // The button action is sent even when handling throws, and the exception is
                    // then rethrown.
                    sendButtonAction(command, action);
                    throw e;
                }
                sendButtonAction(command, action);
                if (transition) {
                    // A table transition marks the journal info as not complete again.
                    OrderJournal.getInstance().setCompleteInfo(false);
                }
                return result;
            }
            if (!view.isOnline()) {
                messenger.onError2(offlineText);
            } else {
                view.sendCommand(command);
            }
            return true;
        }
        // Command 20 sends a close message unless the close mode is 2. Command 15, or 20 in mode
        // 2, calls closePhone, or shows an error when none is set.
        if (command == 20 && closeMode != 2) {
            setCloseStatus(ResourceStore.getString(context, (short) 337));
            view.sendMessage(ResourceStore.getString(context, (short) 337));
        } else if (!FormatUtils.isBlankString(closePhone)) {
            setCloseStatus(FormatUtils.fillPlaceholders(ResourceStore.getString(context, (short) 336), closePhone));
            view.call(closePhone);
        } else {
            messenger.onError2(ResourceStore.getString(context, (short) 338));
        }
        return true;
    }

    // Passes the button to the server, or calls its phone when offline.
    private void sendButtonAction(int command, ButtonAction action) {
        if (action != null && action.isServerCommand()) {
            if (view.isOnline()) {
                if (action.isOnlineOnly() || command == 31 || command == 34 || command == 9 || command == 1) {
                    view.sendCommand(command);
                } else {
                    Vector location;
                    int accuracy;
                    double latitude;
                    double longitude;
                    if ((command == 16 || command == 21) && GpsListener.getInstance().isGpsEnabled()
                            && GpsListener.fillCachedPosition(location = new Vector())) {
                        latitude = (Double) location.elementAt(0);
                        longitude = (Double) location.elementAt(1);
                        accuracy = ((Double) location.elementAt(2)).intValue();
                        GpsListener.log("Отправляем координаты для уточнения адреса подачи: "
                                + latitude + ", " + longitude);
                    } else {
                        latitude = 0.0;
                        longitude = 0.0;
                        accuracy = 0;
                    }
                    view.sendCommand(command, latitude, longitude, accuracy);
                }
            } else if (action.getPhoneIndex() != 0) {
                String phone = "";
                try {
                    phone = (String) phoneNumbers.get(new Byte(action.getPhoneIndex()));
                    if (phone != null && !("" + phone).trim().isEmpty()) {
                        view.call(phone);
                    }
                } catch (Exception e) {
                    ErrorReporter.reportError(FormatUtils.fillPlaceholders(ResourceStore.getString(context, (short) 101),
                            phone), e);
                }
            }
        }
    }

    /**
     * Same ordering as addFareItems, but over the order items only. The bonus item is always
     * skipped, and item.label is read without a null check, so every item needs a name. skipPickup
     * drops the pickup item by exact name.
     */
    double calculateItemsCost(boolean skipPickup) {
        Vector relativeItems = new Vector();
        Vector percentItems = new Vector();
        Vector items = fareItems;
        double cost = 0.0;
        if (items != null) {
            Enumeration enumeration = items.elements();
            while (enumeration.hasMoreElements()) {
                TariffItem item = (TariffItem) enumeration.nextElement();
                if (item.label.equalsIgnoreCase("Скидка по бонусам")) {
                    continue;
                }
                if (item instanceof SurchargeItem) {
                    if (((SurchargeItem) item).getKind() == 4) {
                        percentItems.addElement(item);
                        continue;
                    }
                    relativeItems.addElement(item);
                    continue;
                }
                // Only plain items are checked against the pickup name, after surcharges have been
                // set aside.
                if (skipPickup && item.label.equals("Подача")) {
                    continue;
                }
                cost += item.getValue();
            }
        }
        Enumeration enumeration = percentItems.elements();
        while (enumeration.hasMoreElements()) {
            cost += ((SurchargeItem) enumeration.nextElement()).calcAmount(cost);
        }
        Enumeration enumeration1 = relativeItems.elements();
        while (enumeration1.hasMoreElements()) {
            cost += ((SurchargeItem) enumeration1.nextElement()).calcAmount(cost);
        }
        return cost;
    }

    /**
     * Empties every meter table, including the GPS data, for all orders.
     */
    public void clearTaxometerData() {
        db.delete("table_taxometer_data", null, null);
        db.delete("table_taxometer_last_used_tariff_zone_info", null, null);
        db.delete("table_taxometer_gps_data", null, null);
    }

    public final void setMinEditableCost(double minEditableCost) {
        this.minEditableCost = minEditableCost;
    }

    public void setWaitingMinutes(int minutes) {
        idleMinutes = Integer.valueOf(minutes).doubleValue();
    }

    /**
     * The journal gets the same id, so the two stay in step.
     */
    public final void setOrderId(String id) {
        orderId = id;
        OrderJournal.getInstance().setOrderId(id);
    }

    /**
     * A new set of items drops the old receipt, so the next payment command requests a new fiscal
     * check.
     */
    public void setReceiptItems(Vector receiptItems) {
        this.receiptItems = receiptItems;
        receipt = null;
    }

    /**
     * Shows the ride screen through showArrivalScreen and drops the on-way and client-wait
     * screens. With saveStart set, the with-client time is written here as well as in setState.
     * Online, command 30 is sent with zero coordinates.
     */
    OptionsGroup showRideScreen(boolean saveStart) {
        OptionsGroup screen = showArrivalScreen();
        if (saveStart) {
            OrderJournal.getInstance().setWithClient(DriverSettings.getInstance().getCorrectedTime());
            OrderJournal.getInstance().saveNow();
        }
        if (onWayScreen != null) {
            onWayScreen = null;
        }
        if (clientWaitScreen != null) {
            clientWaitScreen = null;
        }
        if (view.isOnline()) {
            view.sendCommand(30, 0.0, 0.0, 0);
        }
        currentScreen = screen;
        return screen;
    }

    /**
     * Stores the pause time in milliseconds and prices it with the pause tariff. For example, 4
     * minutes become 240000 ms.
     */
    public void setPauseMinutes(int minutes) {
        elapsedMillis = minutes * 1000 * 60;
        FareCalculator pauseTariff = zone;
        if (pauseTariff != null) {
            pauseCost = pauseTariff.calcCost(minutes);
        }
    }

    /**
     * Blank text, or a missing close screen, leaves the status as it is.
     */
    void setCloseStatus(String text) {
        if (!FormatUtils.isBlankString(text)) {
            OrderRow screen = this.closeScreen;
            if (screen != null) {
                view.setStatusText(screen.getWidth(), text);
            }
        }
    }

    public final Vector getFareItems() {
        return fareItems;
    }

    public final void setPaymentCode(int paymentCode) {
        hasPaymentCode = true;
        this.paymentCode = paymentCode;
    }

    public void setReceiptContact(String contact) {
        receiptContact = contact;
    }

    /**
     * Writes the current figures to the journal. With close set, it also closes the journal, but
     * only the first time: once the journal is closed, later close calls change nothing. A call
     * without close always saves.
     */
    public void finishTaxometer(boolean close) {
        OrderJournal journal = OrderJournal.getInstance();
        if (!journal.isClosed() || !close) {
            saveState(journal);
            if (close) {
                journal.setClosed(true);
            }
            journal.saveNow();
            journal.setCompleteInfo(close);
        }
    }

    public final byte getState() {
        return state;
    }

    public void setPickupRadius(int pickupRadius) {
        this.pickupRadius = pickupRadius;
    }

    public final void setWaitFromOrderTime(boolean waitFromOrderTime) {
        this.waitFromOrderTime = waitFromOrderTime;
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    public final void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public final String getOrderId() {
        return orderId;
    }

    public void setReceiptType(int receiptType) {
        this.receiptType = receiptType;
    }

    public final void setServerCostFixed(boolean serverCostFixed) {
        this.serverCostFixed = serverCostFixed;
    }

    /**
     * Clears the per-order pricing, timing, screens and receipt fields for the next order, and
     * sends onTrigger to a running meter view. selectedItems, passengerItems, phoneNumbers,
     * buttonHandlers, rideFinished, closeScreen and the remove screen are not touched here.
     */
    public void reset() {
        orderId = "";
        cashlessRequested = false;
        state = 0;
        phase = 0;
        clientWaitShown = false;
        orderDescription = "";
        orderTime = 0L;
        freeWaitingTime = 0L;
        waitingTariff = null;
        zone = null;
        distanceFee = 0.0;
        minimumCost = 0.0;
        originalCost = 0.0;
        Vector items = fareItems;
        if (items != null) {
            items.removeAllElements();
        }
        order = null;
        adjustment = null;
        waitFromOrderTime = false;
        serverCostFixed = false;
        minEditableCost = 0.0;
        costEditable = false;
        notifyOnPayment = false;
        hasBonus = false;
        bonusName = null;
        bonusType = BonusType.DEFAULT;
        bonusValue = 0.0;
        bonusApplied = false;
        bonusMode = 0;
        extraFare = 0.0;
        closeViaDispatcher = false;
        closeMode = 0;
        closePhone = "";
        hasPaymentCode = false;
        paymentCode = 0;
        hasDiscount = false;
        discountType = 0;
        discountValue = 0.0;
        discountName = "";
        waitingCost = 0.0;
        idleMinutes = 0.0;
        waitStartTime = 0L;
        orderLate = false;
        waitingCharged = false;
        taxometerCost = 0.0;
        taxometerTotal = 0.0;
        waitedTotal = 0L;
        freeWaitingMinutes = 0L;
        adjustmentValue = 0.0;
        elapsedMillis = 1;
        pauseCost = 0.0;
        currentScreen = null;
        arrivalScreen = null;
        clientWaitScreen = null;
        waitingCostScreen = null;
        tookScreen = null;
        TaxometerView panel = summaryPanel;
        if (panel != null) {
            panel.onTrigger();
            summaryPanel = null;
        }
        addExtraScreen = null;
        pauseScreen = null;
        onWayScreen = null;
        paymentScreen = null;
        rideStartTime = 0L;
        setPickupNavigation(false, 0.0, 0.0);
        setDestination(false, 0.0, 0.0);
        pickupRadius = 0;
        onWayNote = "";
        arrivedNote = "";
        waitingNote = "";
        receiptItems = null;
        receipt = null;
        receiptElectronic = false;
        receiptContact = "";
        receiptType = 0;
    }

    public final void setCostEditable(boolean costEditable) {
        this.costEditable = costEditable;
    }

    /**
     * Any earlier checker gets enable() and is dropped. Then a new checker is scheduled, so only
     * the newest one is kept in timer.
     */
    public void startTimer() {
        JournalChecker current = timer;
        if (current != null) {
            current.enable();
            timer = null;
        }
        if (timer == null) {
            timer = new JournalChecker(this);
            TaskScheduler.getInstance().schedule(timer, true);
        }
    }

    public final void setNotifyOnPayment(boolean notifyOnPayment) {
        this.notifyOnPayment = notifyOnPayment;
    }

    public final OptionsGroup getCurrentScreen() {
        return currentScreen;
    }

    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }

    /**
     * Works out the sum again on every call, with the bonus discount included.
     */
    double getTotal() {
        return calculateCost(false);
    }

    public void setDispatchMode(boolean dispatchMode) {
        this.dispatchMode = dispatchMode;
    }

    /**
     * The floor rounded the same way as the payable sum.
     */
    double getMinimumCost() {
        return MathUtils.round(minimumCost, roundStep, roundMode);
    }

    public void setPickupMode(boolean pickupMode) {
        this.pickupMode = pickupMode;
    }

    /**
     * The unit string is read once and then cached.
     */
    final String getMinutesUnit() {
        if (FormatUtils.isBlankString(minutesUnit)) {
            minutesUnit = ResourceStore.getString(context, (short) 80);
        }
        return minutesUnit;
    }

    public void setReceiptElectronic(boolean electronic) {
        receiptElectronic = electronic;
    }

    /**
     * Works out the paid-waiting charge when the ride starts and shows a notice if it is positive.
     * Nothing is charged for a late order or while waitStartTime is 0. It returns the notice, or
     * null when there is nothing to show.
     */
    OptionsGroup showWaitingCostScreen() {
        boolean late = this.orderLate;
        if (!late && waitStartTime != 0L) {
            long remaining = (!late && waitFromOrderTime ? orderTime : waitStartTime)
                    - DriverSettings.getInstance().getCorrectedTime();
            waitingCharged = false;
            // The charge is worked out from the clock only when the start is more than 180000 ms
            // past and no paid minutes were preset.
            if (180000L + remaining < 0L && MathUtils.isZero(idleMinutes)) {
                if (freeWaitingTime + remaining >= 0L || waitingTariff == null) {
                    idleMinutes = 0.0;
                    waitingCost = 0.0;
                } else {
                    // Paid minutes are the overdue time minus the free time. Example: 720000 ms
                    // overdue with 300000 free gives 7.0 paid and 5 free. The tariff is then
                    // applied to 7 + 5 = 12 minutes, after threshold rounding.
                    long overdue = Math.abs(remaining);
                    long free = freeWaitingTime;
                    this.freeWaitingMinutes = free / 60000L;
                    double paid = overdue - free;
                    idleMinutes = paid / 60000.0;
                    FareCalculator tariff = waitingTariff;
                    if (tariff != null) {
                        this.freeWaitingMinutes = Double.valueOf(MathUtils.round(free / 60000L,
                                tariff.getThreshold(), waitingTariff.getThresholdType())).longValue();
                        idleMinutes = MathUtils.round(idleMinutes, waitingTariff.getThreshold(),
                                waitingTariff.getThresholdType());
                        FareCalculator currentTariff = waitingTariff;
                        double paidMinutes = idleMinutes;
                        double freeMinutes = this.freeWaitingMinutes;
                        waitingCost = currentTariff.calcCost(paidMinutes + freeMinutes);
                    } else {
                        waitingCost = 0.0;
                    }
                    waitingCharged = true;
                    waitedTotal = this.freeWaitingMinutes + Double.valueOf(idleMinutes).longValue();
                    // The journal gets the total without the waiting charge here.
                    OrderJournal.getInstance().setTotalCost(getTotal() - waitingCost);
                    OrderJournal.getInstance().setWinTripDiscount(extraFare);
                    OrderJournal.getInstance().setWaitFreeMinutes(
                            Double.valueOf(Long.valueOf(this.freeWaitingMinutes).doubleValue()).intValue());
                    OrderJournal.getInstance().saveNow();
                }
            } else if (!MathUtils.isZero(idleMinutes)) {
                // Preset minutes are priced before they are rounded, and the rounded minutes are
                // only shown and saved.
                FareCalculator tariff = waitingTariff;
                if (tariff != null) {
                    waitingCost = tariff.calcCost(idleMinutes);
                    idleMinutes = MathUtils.round(idleMinutes, waitingTariff.getThreshold(),
                            waitingTariff.getThresholdType());
                } else {
                    waitingCost = 0.0;
                }
                waitingCharged = true;
                waitedTotal = Double.valueOf(idleMinutes).intValue();
                OrderJournal.getInstance().setTotalCost(getTotal());
                OrderJournal.getInstance().setWaitFreeMinutes(Double.valueOf(Long.valueOf(
                        waitedTotal - Double.valueOf(idleMinutes).intValue()).doubleValue()).intValue());
                OrderJournal.getInstance().saveNow();
            }
            // The notice is kept in waitingCostScreen, and confirming it opens the ride screen.
            if (waitingCost > 0.0) {
                waitingCostScreen = OrderRow.create(ResourceStore.getString(context, (short) 83),
                        ResourceStore.getString(context, (short) 84) + " - " + Double.valueOf(waitingCost).intValue()
                        + " " + ResourceStore.getString(context, (short) 60) + "\n\n"
                        + ResourceStore.getString(context, (short) 85) + " - " + waitedTotal + " "
                        + getMinutesUnit() + "\n"
                        + ResourceStore.getString(context, (short) 86) + " - " + this.freeWaitingMinutes + " "
                        + getMinutesUnit() + "\n"
                        + ResourceStore.getString(context, (short) 83) + " - " + Double.valueOf(idleMinutes).intValue()
                        + " " + getMinutesUnit());
                waitingCostScreen.setListener(this);
                view.show(waitingCostScreen);
                return waitingCostScreen;
            }
        }
        return null;
    }

    /**
     * Pause time in minutes, rounded by the pause tariff's threshold when a tariff exists.
     * Example: elapsedMillis 90000 gives 1.5 before rounding.
     */
    double getElapsedMinutes() {
        FareCalculator pauseTariff = zone;
        if (pauseTariff != null) {
            double millis = elapsedMillis;
            return MathUtils.round(millis / 60000.0, pauseTariff.threshold, zone.thresholdType);
        }
        double millis = elapsedMillis;
        return millis / 60000.0;
    }

    /**
     * Shows the ride screen and sets the stage to 4. When getPhase gives 2 and a tariff exists,
     * the meter view is started if needed and becomes the screen. Otherwise a screen without the
     * meter is built, which starts rideTimerStart and first sends onTrigger to any old meter view.
     */
    OptionsGroup showArrivalScreen() {
        String reason = "";
        boolean withoutTaxometer;
        if (getPhase() == 0) {
            phase = 1;
            order = null;
            reason = ResourceStore.getString(context, (short) 93);
            withoutTaxometer = true;
        } else {
            withoutTaxometer = false;
        }
        OrderRecord record;
        if (phase != 1 && (record = order) != null) {
            if (summaryPanel == null) {
                startTaxometer(view.getCostSummary(record));
            }
            phase = 2;
        } else {
            rideTimerStart = DriverSettings.getInstance().getCorrectedTime();
            Hashtable buttons = new Hashtable();
            buttons.put(8, ResourceStore.getString(context, (short) 94));
            buttons.put(248, ResourceStore.getString(context, (short) 95));
            OptionsGroup previous = arrivalScreen;
            if (previous != null && previous instanceof TaxometerView) {
                previous.onTrigger();
            }
            arrivalScreen = new OrderRow(false, -1, ResourceStore.getString(context, (short) 89),
                    new InfoItems(this), null, null, 0, null, null, "", 0, (short) 87,
                    DriverSettings.getInstance().tableRevision, (short) 0, 0, false, false, (byte) 0);
            if (!pickupNavigation || !hasNavigator()) {
                arrivalScreen.hide(153);
            }
            phase = 1;
            if (withoutTaxometer) {
                messenger.onMessage(FormatUtils.fillPlaceholders(ResourceStore.getString(context, (short) 90), reason));
            }
        }
        state = 4;
        OptionsGroup screen = arrivalScreen;
        if (screen instanceof OrderRow) {
            ((OrderRow) screen).setEnabled(true);
        }
        return currentScreen = arrivalScreen;
    }

    /**
     * Decides the phase once per order: 1 without a tariff, 2 with a tariff and either network or
     * a good GPS signal, and otherwise 1 with the tariff dropped. Once set, the phase stays until
     * reset or onOrderUpdated sets it back to 0.
     */
    byte getPhase() {
        if (phase == 0) {
            if (order == null) {
                phase = 1;
            } else if (networkAvailable || GpsListener.getInstance().hasGoodSignal()) {
                phase = 2;
            } else {
                phase = 1;
                order = null;
            }
        }
        return phase;
    }

    /**
     * A tariff whose unit and base costs are both zero counts as no waiting tariff.
     */
    boolean hasWaitingTariff() {
        FareCalculator tariff = waitingTariff;
        return tariff != null && (!MathUtils.isZero(tariff.unitCost) || !MathUtils.isZero(waitingTariff.baseCost));
    }

    /**
     * Clears waitStartTime, so no waiting is charged until showClientWaitScreen sets a start.
     */
    OptionsGroup showWaitingScreen() {
        waitStartTime = 0L;
        waitingScreen = new OrderRow(false, -1, ResourceStore.getString(context, (short) 74),
                new DetailItems(this), null, null, 0, null, null, "", 0, (short) 90,
                DriverSettings.getInstance().retryDelay, (short) 0, 0, false, false, (byte) 0);
        if (!pickupNavigation || !hasNavigator()) {
            waitingScreen.hide(153);
        }
        ((OrderRow) waitingScreen).marked = true;
        state = 3;
        ((OrderRow) waitingScreen).setEnabled(true);
        return currentScreen = waitingScreen;
    }

    OptionsGroup showOnWayScreen() {
        Vector rows = new Vector();
        String text = new StringBuilder().append(ResourceStore.getString(context, (short) 109)).append(' ')
                .append(FormatUtils.formatDateTime(true, orderTime))
                .append(FormatUtils.isBlankString(onWayNote) ? "" : "\n" + onWayNote).toString();
        // A future order time gets a countdown timer followed by an overdue timer starting at 1. A
        // past one gets only the overdue timer, started at the time already overdue.
        long remaining = orderTime - DriverSettings.getInstance().getCorrectedTime();
        TimedIndicator last;
        if (remaining >= 0L) {
            TimedIndicator untilOrder = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 103),
                    remaining, text, (byte) 0, (byte) 1, (byte) 0);
            untilOrder.addItem((byte) 4, Integer.valueOf(1));
            untilOrder.addItem((byte) 2, null);
            rows.addElement(untilOrder);
            last = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 107), 1L, text, (byte) 3,
                    (byte) 0, (byte) 1);
        } else {
            last = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 107), Math.abs(remaining),
                    text, (byte) 0, (byte) 0, (byte) 1);
        }
        rows.addElement(last);
        this.onWayScreen = new OrderRow(false, -1, ResourceStore.getString(context, (short) 108), null, rows,
                null, 0, null, null, "", 0, (short) 89, DriverSettings.getInstance().waitTime, (short) 0,
                0, false, false, (byte) 0);
        // Here command 152 is the one hidden, not 153 as on the other stage screens.
        if (!pickupNavigation || !hasNavigator()) {
            this.onWayScreen.hide(152);
        }
        ((OrderRow) this.onWayScreen).setShowMap(true);
        if (!SpeedTracker.isZeroCoordinate(pickupLatitude, pickupLongitude)) {
            ((OrderRow) this.onWayScreen).addMapPoint(new LatLng(pickupLatitude, pickupLongitude));
            ((OrderRow) this.onWayScreen).mapRadius = pickupRadius;
        }
        OptionsGroup screen = this.onWayScreen;
        ((OrderRow) screen).persistent = true;
        state = 2;
        ((OrderRow) screen).setEnabled(true);
        return currentScreen = this.onWayScreen;
    }

    /**
     * Builds the took-order screen with the same timers as the on-way screen and sets the stage to
     * 1. Its buttons come from collectButtons with 13 as the main command. Navigation command 152
     * is offered only with pickup navigation and a navigator, and a 0 in the list leaves it out.
     * Screen style option 1 builds a layout without these button lists.
     */
    OptionsGroup showTookScreen() {
        Vector rows = new Vector();
        String text = ResourceStore.getString(context, (short) 109) + " " + FormatUtils.formatDateTime(true, orderTime);
        long remaining = orderTime - DriverSettings.getInstance().getCorrectedTime();
        TimedIndicator last;
        if (remaining >= 0L) {
            TimedIndicator untilOrder = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 103),
                    remaining, text, (byte) 0, (byte) 1, (byte) 0);
            untilOrder.addItem((byte) 4, Integer.valueOf(1));
            untilOrder.addItem((byte) 2, null);
            rows.addElement(untilOrder);
            last = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 107), 1L, text, (byte) 3,
                    (byte) 0, (byte) 1);
        } else {
            last = new TimedIndicator((byte) 1, ResourceStore.getString(context, (short) 107), Math.abs(remaining),
                    text, (byte) 0, (byte) 0, (byte) 1);
        }
        rows.addElement(last);
        Vector mainButtons = new Vector();
        Vector otherButtons = new Vector();
        collectButtons(1, 13, new int[]{255, pickupNavigation && hasNavigator() ? 152 : 0, 252, 241, 251, 23, 250,
                37, 157, 21, 26}, mainButtons, otherButtons);
        this.tookScreen = DriverSettings.getOption(DriverSettings.ORDER_SCREEN_STYLE) == 1
                ? new OrderRow(false, -1, ResourceStore.getString(context, (short) 110), null, rows, null, 0,
                null, null, "", 0, (short) 100, DriverSettings.getInstance().bonusPoints, (short) 0, 0,
                false, false, (byte) 0)
                : new OrderRow(ResourceStore.getString(context, (short) 110), null, rows, null, mainButtons,
                otherButtons);
        ((OrderRow) this.tookScreen).setShowMap(true);
        if (!SpeedTracker.isZeroCoordinate(pickupLatitude, pickupLongitude)) {
            ((OrderRow) this.tookScreen).addMapPoint(new LatLng(pickupLatitude, pickupLongitude));
            ((OrderRow) this.tookScreen).mapRadius = pickupRadius;
        }
        OptionsGroup screen = this.tookScreen;
        ((OrderRow) screen).persistent = true;
        state = 1;
        ((OrderRow) screen).setEnabled(true);
        return currentScreen = this.tookScreen;
    }

    /**
     * Builds the payment screen and sets the stage to 6 before any sum is worked out. Commands 28,
     * 38 and 39 are hidden when there are no extras, no selected extras, or the cost cannot be
     * edited. The default amount is the sum less the bonus. A bonus-discount item passes its value
     * together with the sum worked out without it.
     */
    OptionsGroup showPaymentScreen() {
        if (isNotifyOnPayment()) {
            view.playSound(14);
        }
        Double noBonus = null;
        CostRow payment = new CostRow(ResourceStore.getString(context, (short) 111), null);
        paymentScreen = payment;
        Vector extras = passengerItems;
        if (extras == null || extras.size() <= 0) {
            payment.hide(28);
        }
        Vector selectedItems = this.selectedItems;
        if (selectedItems == null || selectedItems.size() <= 0) {
            payment.hide(38);
        }
        if (!costEditable) {
            payment.hide(39);
        }
        state = 6;
        if (adjustment != null && MathUtils.isZero(adjustmentValue)) {
            payment.setRange(Double.valueOf(getTotal() - adjustmentValue), Double.valueOf(adjustmentValue));
        }
        payment.setDefaultValue(Double.valueOf(getTotal() - extraFare));
        payment.setRatio(roundStep);
        Vector items = fareItems;
        if (items != null) {
            Iterator iterator = items.iterator();
            while (iterator.hasNext()) {
                TariffItem item = (TariffItem) iterator.next();
                if (!FormatUtils.isBlankString(item.label) && item.label.equalsIgnoreCase("Скидка по бонусам")) {
                    payment.setLocation(item.getValue(), calculateCost(true));
                    break;
                }
            }
        }
        // Only a metered ride passes its distance, time and idle figures to the screen.
        if (phase == 2) {
            TariffRecord totals = view.getCostSummary(order).buildResult();
            payment.setTip(Double.valueOf(totals.distance), Double.valueOf(totals.time),
                    Double.valueOf(totals.idleTime));
        }
        if (hasBonus) {
            payment.setNote(bonusName, bonusApplied && OrderJournal.getInstance().isDriverSetCostManual()
                    ? Double.valueOf(extraFare) : noBonus, bonusType, bonusMode);
        }
        return currentScreen = paymentScreen;
    }

    /**
     * Shows the receipt. With a manual cost it shows only the manual-cost notice and the bonus
     * split. Otherwise it shows the meter or tariff breakdown, the item lines, the discount, the
     * surcharge, and the bonus split or total. Any exception is reported, and the screen is still
     * shown with what was added.
     */
    void showReceipt() {
        PriceListView receiptScreen = new PriceListView(ResourceStore.getString(context, (short) 119),
                CommandList.of(new int[]{7}), null, null);
        try {
            if (OrderJournal.getInstance().isDriverSetCostManual() && (!hasBonus || !bonusApplied)) {
                receiptScreen.addNotice(context, OrderJournal.getInstance().isDriverSetCostManual());
            }
            if (OrderJournal.getInstance().isDriverSetCostManual()) {
                receiptScreen.addWaitInfo(context, hasBonus, bonusName, bonusApplied, Double.valueOf(getTotal()),
                        Double.valueOf(extraFare), Double.valueOf(getTotal() - extraFare));
            } else {
                if (order != null) {
                    TariffRecord totals = ServiceProxy.getInstance().getTvvInfo();
                    receiptScreen.addRouteDetails(context, order,
                            view.getCostSummary(order).getSnapshot(), Double.valueOf(minimumCost),
                            Double.valueOf(waitingCost), Double.valueOf(idleMinutes), waitingTariff,
                            Double.valueOf(totals.cost), Double.valueOf(originalCost));
                } else {
                    receiptScreen.addTariffDetails(context, Double.valueOf(minimumCost), Double.valueOf(getTotal()),
                            Double.valueOf(getMinimumCost()), Double.valueOf(waitingCost), Double.valueOf(idleMinutes),
                            waitingTariff, Double.valueOf(pauseCost), Double.valueOf(elapsedMillis / 60000), zone,
                            Double.valueOf(originalCost));
                }
                // Item lines are left out when the sum equals a non-zero minimum, because the
                // floor then set the price.
                if (!MathUtils.equal(getTotal(), getMinimumCost()) || MathUtils.isZero(minimumCost)) {
                    Vector relativeItems = new Vector();
                    Vector percentItems = new Vector();
                    TariffRecord totals = ServiceProxy.getInstance().getTvvInfo();
                    // Order items are also left out when the meter result equals a non-zero
                    // minimum.
                    if ((order == null || totals == null || !MathUtils.equal(totals.cost, minimumCost)
                            || MathUtils.isZero(minimumCost)) && fareItems != null) {
                        Enumeration enumeration = fareItems.elements();
                        while (enumeration.hasMoreElements()) {
                            TariffItem item = (TariffItem) enumeration.nextElement();
                            if (item instanceof SurchargeItem) {
                                if (((SurchargeItem) item).getKind() == 4) {
                                    percentItems.addElement(item);
                                    continue;
                                }
                                relativeItems.addElement(item);
                                continue;
                            }
                            receiptScreen.addLabeledValue(context, item.getLabel(), Double.valueOf(item.getValue()));
                        }
                    }
                    if (selectedItems != null) {
                        Enumeration enumeration = selectedItems.elements();
                        while (enumeration.hasMoreElements()) {
                            TariffItem item = (TariffItem) enumeration.nextElement();
                            if (item instanceof SurchargeItem) {
                                if (((SurchargeItem) item).getKind() == 4) {
                                    percentItems.addElement(item);
                                    continue;
                                }
                                relativeItems.addElement(item);
                                continue;
                            }
                            receiptScreen.addMarkedValue(context, item.getLabel(), Double.valueOf(item.getValue()));
                        }
                    }
                    Enumeration enumeration = percentItems.elements();
                    while (enumeration.hasMoreElements()) {
                        SurchargeItem item = (SurchargeItem) enumeration.nextElement();
                        receiptScreen.addNoteValue(context, item.getLabel(), Double.valueOf(item.getValue()));
                    }
                    Enumeration enumeration1 = relativeItems.elements();
                    while (enumeration1.hasMoreElements()) {
                        SurchargeItem item = (SurchargeItem) enumeration1.nextElement();
                        receiptScreen.addLabeledAmount(context, item.getLabel(), Double.valueOf(item.getValue()));
                    }
                }
                if (hasDiscount) {
                    StringBuffer buffer = new StringBuffer().append("\n")
                            .append(ResourceStore.getString(context, (short) 113)).append(": ")
                            .append(Double.valueOf(discountValue).intValue())
                            .append(discountType == 0 ? ResourceStore.getString(context, (short) 60) : "%").append(" ")
                            .append("(").append(discountName).append(")").append(" ").append("\n\n");
                    receiptScreen.addText(context, buffer.toString());
                }
                if (adjustment != null) {
                    receiptScreen.addText(context, " ");
                    receiptScreen.addAdjustedValue(context, adjustment.getLabel(), Double.valueOf(adjustment.getValue()));
                }
                if (hasBonus) {
                    receiptScreen.addTimeInfo(context, bonusName, bonusApplied && OrderJournal.getInstance().isDriverSetCostManual(),
                            Double.valueOf(getTotal()), Double.valueOf(extraFare),
                            Double.valueOf(getTotal() - extraFare));
                } else {
                    receiptScreen.addDistance(context, Double.valueOf(getTotal()), roundStep);
                }
            }
        } catch (Exception e) {
            ErrorReporter.reportError(ResourceStore.getString(context, (short) 81), e);
        }
        view.show(receiptScreen);
    }

    /**
     * Builds the close screen and also stores it as the payment screen. Command 15 is offered only
     * with a close phone and a mode other than 2.
     */
    void showCloseScreen() {
        closeTitle = ResourceStore.getString(context, (short) 335);
        OrderRow screen = new OrderRow(ResourceStore.getString(context, (short) 343),
                new OrderItems(this), null, null, CommandList.of(new int[]{20}),
                CommandList.of(new int[]{!FormatUtils.isBlankString(closePhone) && closeMode != 2 ? 15 : 0}));
        closeScreen = screen;
        paymentScreen = screen;
        currentScreen = screen;
        OptionsGroup current = currentScreen;
        if (current instanceof OrderRow) {
            ((OrderRow) current).setEnabled(true);
        }
        ServiceProxy.getInstance().updateNotification();
    }

    /**
     * Sent through onCommand after the close screen exists, so command 20 reaches the close
     * handling.
     */
    void requestClose() {
        onCommand(20);
    }

    /**
     * Saves the payable sum less the bonus, the bonus and the selected extras to the journal at
     * once.
     */
    void saveExtras() {
        OrderJournal.getInstance().setTotalCost(getTotal() - extraFare);
        OrderJournal.getInstance().setWinTripDiscount(extraFare);
        OrderJournal.getInstance().setMargins(selectedItems);
        OrderJournal.getInstance().saveNow();
    }

    // Order data handed over by the order state (states/OrderState) when an order is taken or
    // restored.
    Vector paymentOptions;
    boolean paused;
    double limitAmount;
    int limitTime;
    double limitDistance;
    int passengers;
    String addressFrom;
    String addressTo;
    String addressVia;
    double bonusTotal;
    String comment;

    /**
     * The server's flag for an order whose stage is not sent: onStateRequest with state 0 gives
     * the on-way screen when it is set, the took screen otherwise.
     */
    public final void setFlag(boolean flag) {
        pendingRefresh = flag;
    }

    public final void setPaymentOptions(Vector paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public final void setUseSavedTime(boolean useSavedTime) {
        this.useSavedTime = useSavedTime;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void setCashPaid(boolean cashPaid) {
        this.cashPaid = cashPaid;
    }

    public final void setLimit(double limitAmount, int limitTime, double limitDistance) {
        this.limitAmount = limitAmount;
        this.limitTime = limitTime;
        this.limitDistance = limitDistance;
    }

    public final void setPassengers(int passengers) {
        this.passengers = passengers;
    }

    public final void setAddresses(String addressFrom, String addressTo, String addressVia) {
        this.addressFrom = addressFrom;
        this.addressTo = addressTo;
        this.addressVia = addressVia;
    }

    public final void calculateBonusTotal(double bonusTotal) {
        this.bonusTotal = bonusTotal;
    }

    public final void setComment(String comment) {
        this.comment = comment;
    }
}
