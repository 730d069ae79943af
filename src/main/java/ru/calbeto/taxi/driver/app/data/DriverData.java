/*
 * Keeps one shared DriverData per process through getInstance and fills it from the server
 * packets. The main-info packet builds a fresh OrderUpdate from the packet and the DriverSettings
 * values. The service and state packets store their data and pass it on to the TaxometerController
 * singleton. loadState rebuilds the order data from the last main-info packet, clearDriver drops
 * the driver's identity, and the taximeter fields plus the FareListener list hold the last meter
 * figures set through updateTaximeter.
 */
package ru.calbeto.taxi.driver.app.data;

import java.util.HashMap;
import java.util.Vector;

import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.fare.FareListener;
import ru.calbeto.taxi.driver.app.taxometer.Message2;
import ru.calbeto.taxi.driver.app.taxometer.OrderJournal;
import ru.calbeto.taxi.driver.app.taxometer.OrderUpdate;
import ru.calbeto.taxi.driver.app.taxometer.ServerPacket;
import ru.calbeto.taxi.driver.states.AppState;
import ru.calbeto.taxi.driver.util.AppLog;

/**
 * The driver's session data the service keeps between packets: who is logged on, the terminal
 * (order) data of the last main-info packet, the last meter figures and the address location.
 */
public class DriverData {
    /**
     * Created lazily by getInstance and never reset, so clearDriver and releaseTaximeter empty
     * only some fields of the same object.
     */
    static DriverData instance;

    byte driverId;
    String driverGuid = "";
    public int driverToken;
    public String phone = "";
    OrderUpdate terminalData = new OrderUpdate();
    ServerPacket mainInfo;
    Object serviceData;
    byte state;
    String stateText;
    Message2 driverInfo;
    boolean authorized;
    Vector taximeterListeners = new Vector();

    String orderId;
    String tariff;
    int cost;
    int distance;
    int time;
    long startTime;
    int waitTime;
    int stops;
    long lastUpdate;

    String address;
    double latitude;
    double longitude;

    /**
     * synchronized, so two threads calling it first at the same time still get the same object.
     */
    public static synchronized DriverData getInstance() {
        if (instance == null) {
            instance = new DriverData();
        }
        return instance;
    }

    public byte getDriverId() {
        return driverId;
    }

    public String getDriverGuid() {
        return driverGuid;
    }

    /**
     * Reads nothing from this object and returns the OrderJournal singleton.
     */
    public OrderJournal getLogonData() {
        return OrderJournal.getInstance();
    }

    public OrderUpdate getTerminalData() {
        return terminalData;
    }

    public void trackEvent(String name, HashMap params) {
        // The event is only logged when DefaultValues.isDisabled() is true. Otherwise the call
        // does nothing.
        if (DefaultValues.isDisabled()) {
            AppLog.logInfo("Событие: " + name + (params != null ? " " + params : ""));
        }
    }

    // Main-info packet (13): the order data of the terminal and its tariff block.
    public void applyModelData(AppState model, ServerPacket info) {
        // The packet is stored even when null, so a later loadState with a null packet does
        // nothing and the old terminalData stays.
        mainInfo = info;
        if (info == null) {
            return;
        }
        // A new object each time, so any field this packet does not set falls back to its default:
        // orderId "", false, 0 or null.
        terminalData = new OrderUpdate();
        terminalData.orderId = String.valueOf(info.orderId);
        terminalData.comment = info.comment;
        // The order's discount (block 8: type, value, name) and its items (block 7), charged on top.
        terminalData.hasDiscount = info.dataReceived;
        terminalData.discountType = info.statusCode;
        terminalData.discountValue = info.balance;
        terminalData.discountName = info.statusText;
        terminalData.fareItems = info.points;
        // The second of its two minute tariffs (block 11, after the waiting one in block 5) prices a pause.
        terminalData.pauseTariff = info.targetPosition;
        // Without a sub-block the tariff stays null on the new object, because setTariff is never
        // called for it.
        if (info.hasSubBlock) {
            terminalData.setTariff(info.subBlock);
        }
        // The order's price (tag 18) is its cost, the least it charges; its waiting tariff (block 5),
        // time (tag 4), address (tag 9) and place (tags 6, 14).
        terminalData.cost = info.fare;
        terminalData.waitingTariff = info.currentPosition;
        terminalData.orderTime = info.timestamp;
        terminalData.addressFrom = info.address;
        terminalData.pickupLatitude = info.latitude;
        terminalData.pickupLongitude = info.longitude;
        // What the driver params set for every order: its buttons (-4), extras (7) and rounding (11, 12).
        terminalData.rates = (Vector) DriverSettings.getSetting(-4);
        terminalData.passengerItems = (Vector) DriverSettings.getSetting(7);
        // The casts expect setting 11 to be a Byte and setting 12 a Double. An absent setting
        // (null) or another type throws here, after terminalData has already been replaced.
        terminalData.roundMode = ((Byte) DriverSettings.getSetting(11)).byteValue();
        terminalData.minimumFare = ((Double) DriverSettings.getSetting(12)).doubleValue();
        // A packet without a phone keeps the one stored before.
        if (info.phone != null) {
            phone = info.phone;
        }
        // The waiting tariff's free minutes (block 5) are not charged.
        ru.calbeto.taxi.driver.app.taxometer.TaxometerController.getInstance().setFreeWaitingMinutes(info.getCurrentValue());
    }

    // Service packet (51): its time (tag 252) is when the client's wait at the address began.
    public void applyModelData(AppState model, Object data) {
        // Stored whatever its type. Only a ServicePacket reaches the taxometer.
        serviceData = data;
        if (data instanceof ru.calbeto.taxi.driver.packet.ServicePacket) {
            ru.calbeto.taxi.driver.app.taxometer.TaxometerController.getInstance().onClientWaitStarted(model, ((ru.calbeto.taxi.driver.packet.ServicePacket) data).timestamp);
        }
    }

    // State-array packet (73): the state code and its text, the order it is for.
    public void applyModelData(AppState model, byte state, String text) {
        // Stored first, so the controller can read the new state back from here during its
        // callback.
        this.state = state;
        this.stateText = text;
        ru.calbeto.taxi.driver.app.taxometer.TaxometerController.getInstance().onStateChanged(model, state, text);
    }

    public void applyDriverInfo(Message2 info) {
        driverInfo = info;
    }

    public void setAddressLocation(String address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void onAuthorized() {
        authorized = true;
    }

    // Rebuilds the order data from the last main-info packet.
    public void loadState() {
        // Passes a null model. The main-info overload never reads the model, so replaying it gives
        // the same terminalData as the first time.
        if (mainInfo != null) {
            applyModelData(null, mainInfo);
        }
    }

    public void clearDriver() {
        // Leaves phone, authorized, mainInfo and the taximeter fields untouched. A loadState after
        // this therefore rebuilds the previous order's data.
        driverId = 0;
        driverGuid = "";
        driverToken = 0;
        terminalData = new OrderUpdate();
        driverInfo = null;
    }

    // Tells the screens that the item (event code) changed.
    public void refresh(int what) {
        MessageSender.send(what);
    }

    public void addTaximeterListener(FareListener listener) {
        // Adding the same listener twice keeps one entry, so it is notified once. Vector's
        // contains and add are each synchronized, but the pair is not atomic.
        if (!taximeterListeners.contains(listener)) {
            taximeterListeners.add(listener);
        }
    }

    public void removeTaximeterListener(FareListener listener) {
        taximeterListeners.remove(listener);
    }

    public void releaseTaximeter() {
        // Only the listeners and orderId are reset. Cost, distance and the other meter figures
        // keep their last values.
        taximeterListeners.clear();
        orderId = null;
    }

    public void updateTaximeter(String orderId, String tariff, int cost, int distance, int time, long startTime,
            int waitTime, int stops, long lastUpdate) {
        // Plain stores with no checks, and the listeners are not called from here.
        this.orderId = orderId;
        this.tariff = tariff;
        this.cost = cost;
        this.distance = distance;
        this.time = time;
        this.startTime = startTime;
        this.waitTime = waitTime;
        this.stops = stops;
        this.lastUpdate = lastUpdate;
    }
}
