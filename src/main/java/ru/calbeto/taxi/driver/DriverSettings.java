/*
 * Holds the driver app's runtime settings as one lazily created instance plus many static fields,
 * filled mainly by applySettings from a Hashtable keyed by Integer codes that the server sends.
 * Besides copying values into fields, applySettings pushes some of them to TaxometerController,
 * NotificationPlayer, TaxiService and the default SharedPreferences, and keeps the table itself so
 * getSetting, getOption and getSlotValue can read it later. A separate JSON config is read once
 * from an app asset, hex-decoded and passed through XorText, then served by getJsonSetting,
 * getStringSetting and getBooleanSetting under the static lock, which also guards the server list
 * in tariffTable. getCorrectedTime turns the device clock into server time using timeOffset,
 * guarded by timeLock, and folds local clock jumps into a drift.
 */
package ru.calbeto.taxi.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.event.Message2;
import ru.calbeto.event.MessageSender;
import ru.calbeto.taxi.driver.app.ActiveDriver;
import ru.calbeto.taxi.driver.app.DatedNote;
import ru.calbeto.taxi.driver.app.taxometer.OrderJournal;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.packet.DriverParams;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.service.TaxiService;
import ru.calbeto.taxi.driver.model.TableStorage;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ByteUtils;
import ru.calbeto.taxi.driver.util.ByteUtils2;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.NotificationPlayer;
import ru.calbeto.taxi.driver.util.VersionNumber;
import ru.calbeto.taxi.driver.util.XorText;
import ru.calbeto.utils.net.api.JsonUtils;
import ru.calbeto.utils.servers.ServerList;
import ru.calbeto.utils.servers.TextCursor;

public class DriverSettings {

    /**
     * Static, so the count is shared process-wide; setRetryCount is its only writer in this class.
     */
    static int retryCount;
    /**
     * Created by the first getInstance call and never replaced in this class.
     */
    static DriverSettings instance;
    private static boolean debugMode;
    /**
     * Dotted form of versionParts, built and cached by getVersion.
     */
    static String versionCache;
    public int detailLevel;
    public boolean showPhone;
    public boolean showChat;
    public boolean showRating;
    public boolean showBalance;
    public int maxOrderTime;
    public int queueLimit;
    public int startTimeout;
    public int minDistance;
    public int maxDistance;
    public double rate;
    public int limit;
    public int companyId;
    public int districtId;
    public int zoneId;
    public int cityId;
    public byte timeZone = -1;
    public byte dayMode = -1;
    /**
     * These defaults equal what applySettings gets when it splits the packed value 0x17000900:
     * alpha 0x17 (23), red 0, green 9, blue 0.
     */
    public byte alphaChannel = 23;
    public byte redChannel = 0;
    public byte greenChannel = 9;
    public byte blueChannel = 0;
    public int vehicleType;
    public int carClass;
    public boolean autoRetry;
    public int refreshInterval;
    public String name;
    public String email;
    public String address;
    public String comment;
    public int tariffId;
    public String label = "";
    public int paymentType;
    public double fareLimit;
    public boolean hasFareLimit;
    public boolean autoStart;
    public String region;
    public static String serverHost;
    public static String serverPath;
    public static String productId;
    public static boolean telemetryEnabled;
    public static boolean verboseLogging;
    public static int maxRetries;
    public static int pollInterval;
    public static int connectTimeout;
    public static boolean useSsl;
    public static String baseUrl;
    public static byte[] keyBytes = new byte[0];
    public static byte[] ivBytes = new byte[0];
    public static int versionCode = 0;
    public static int[] versionParts = new int[0];
    /**
     * Slot number that getSlotValue maps to key 39; slots 1 to 4 map directly to keys 35 to 38.
     */
    public static final int specialSlotIndex = 6;
    public static boolean allowCalls = false;
    public static boolean allowPush = false;
    public static String hostName = "";
    public static String hostAlias = "";
    public static String hostSecondary = "";
    public static String hostTertiary = "";
    public static String hostLegacy = "";
    public static boolean silentMode = false;
    public static boolean trackingEnabled = false;
    public static int limitCount = 0;
    public static boolean autoRefresh = true;
    public static boolean optionalMonitorEnabled = false;
    public static String fcmApplicationId;
    public static String fcmApiKey;
    public static String fcmDatabaseUrl;
    public static String fcmSenderId;
    public static String fcmStorageBucket;
    public static String serversConfigName = "servers";
    public static String clientAddress;
    public static Object sessionInfo;
    public int authFlags;
    /** Terminal parameters of the authorisation packet (its slots). */
    public Vector terminalParams;

    public void setTerminalParams(Vector terminalParams) {
        this.terminalParams = terminalParams;
    }
    public int regionsTimeout;
    public int orderRadius;
    int brightness = -1;

    public int getBrightness() {
        return brightness;
    }

    /**
     * Compares the version parsed from settings key 57 (VersionNumber.EMPTY before that) with
     * other; pushCounters acts only on a result of exactly 1.
     */
    public static final int compareVersion(VersionNumber other) {
        return VersionNumber.compare(currentVersion, other);
    }

    /**
     * Joins versionParts with dots, e.g. {3, 0, 23} gives "3.0.23", under the class lock; once a
     * non-blank string is cached, later changes to versionParts are not picked up.
     */
    public static String getVersion() {
        synchronized (DriverSettings.class) {
            if (FormatUtils.isBlankString(versionCache)) {
                StringBuilder stringBuilder = new StringBuilder();
                // Works as a flag: 0 before the first part, 1 after, so a dot goes only between
                // parts.
                int separatorNeeded = 0;
                for (int i : versionParts) {
                    stringBuilder.append(separatorNeeded != 0 ? "." : "");
                    stringBuilder.append(i);
                    separatorNeeded = 1;
                }
                versionCache = stringBuilder.toString();
            }
            String version = versionCache;
            return version;
        }
    }

    public static void setServerAddress(String host, String path) {
        serverHost = host;
        serverPath = path;
    }

    /**
     * Synchronized on the class, so threads racing on the first call all get the same object.
     */
    public static final synchronized DriverSettings getInstance() {
        if (instance == null) {
            instance = new DriverSettings();
        }
        return instance;
    }

    /**
     * Reads the stored token before overwriting it so ServiceProxy receives both old and new; on
     * the first save the old value is getString's default. commit() writes synchronously before
     * the send.
     */
    public static void saveDeviceToken(Context context, String token) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String prevToken = prefs.getString("device_token", "");
        prefs.edit().putString("device_token", token).commit();
        ServiceProxy.getInstance().sendNamedData(prevToken, token);
    }

    public static void setDebugMode(boolean bl) {
        debugMode = bl;
    }

    public static void setRetryCount(int value) {
        retryCount = value;
    }

    public static int getRetryCount() {
        return retryCount;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Looks name up in the shared config under lock; the default comes back when config is null
     * (not loaded yet, or loading failed), lacks the key, or getString throws.
     */
    public String getStringSetting(Context context, String name, String defaultValue) {
        try {
            String value;
            synchronized (lock) {
                if (config != null && config.has(name)) {
                    value = config.getString(name);
                } else {
                    value = defaultValue;
                }
            }
            return value;
        } catch (JSONException e) {
            AppLog.logException(e);
            return defaultValue;
        }
    }

    static byte flagBitOne = 1;
    static byte flagBitTwo = 2;
    static byte flagBitFour = 4;
    static byte flagBitEight = 8;
    static byte flagBitSixteen = 16;
    static byte flagBitThirtyTwo = 32;
    static byte flagBitSixtyFour = 64;

    /**
     * True only when every bit of the mask is set in flags, e.g. flags 0x0300 with bit 512 gives
     * 0x0200 == 0x0200, true; a mask of 0 is always true.
     */
    final boolean hasFlag(short flags, int bit) {
        return (flags & bit) == bit;
    }

    static short flagBit128 = 128;
    static short flagBit256 = 256;
    static short flagBit512 = 512;
    static short flagBit1024 = 1024;
    boolean flagEnabled;
    public String apiVersion;
    /**
     * Tells isSmallScreen that smallScreen already holds the cached answer.
     */
    boolean screenTypeChecked = false;
    boolean smallScreen = false;
    boolean loaded;
    ServerList tariffTable;
    /**
     * pushCounters sends table id 100 only when compareVersion against this value returns 1.
     */
    public static final VersionNumber minAppVersion = new VersionNumber("3.0.23");
    /**
     * Static but assigned through this in applySettings from key 57, so every caller sees the last
     * version parsed.
     */
    public static VersionNumber currentVersion = VersionNumber.EMPTY;

    /**
     * Loads the config on the first call, then returns the object stored under name, or null when
     * config is absent, lacks the name, or the value is not an object. All of it runs under the
     * static lock, so concurrent first calls load it only once.
     */
    public JSONObject getJsonSetting(Context context, String name) {
        synchronized (lock) {
            try {
                // configLoaded is set on success and on failure alike, so a broken asset is not
                // read again and config then stays null.
                if (!configLoaded) {
                    try {
                        String filename = XorText.xorToString(new byte[]{});
                        InputStream inputStream = context.getResources().getAssets().open(filename);
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        StringBuilder builder = new StringBuilder();
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) break;
                            builder.append(line).append("\n");
                        }
                        // Lines are rejoined with newlines and trimmed, so surrounding whitespace
                        // never reaches hexToBytes.
                        String content = builder.toString().trim();
                        byte[] decoded = ByteUtils2.hexToBytes(content);
                        String plainText = XorText.xorToString(decoded);
                        config = new JSONObject(plainText);
                        configLoaded = true;
                    } catch (Exception e) {
                        configLoaded = true;
                        AppLog.logException(e);
                        // The failure is always logged, but reported only when
                        // DefaultValues.isDisabled() returns true.
                        if (DefaultValues.isDisabled()) {
                            ErrorReporter.reportError("Ошибка при инициализации параметров приложения", e);
                        }
                    }
                }
                if (config != null) {
                    if (!config.has(name)) return null;
                    return config.getJSONObject(name);
                }
            } catch (JSONException e) {
                AppLog.logException(e);
                return null;
            }
        }
        return null;
    }

    /**
     * Turns the byte-encoded name into a String with ByteUtils2.readString, then looks it up as
     * getJsonSetting does, loading the config if needed.
     */
    public final JSONObject getJsonSettingFromBytes(Context context, byte[] nameBytes) {
        String name = ByteUtils2.readString(nameBytes, true);
        return getJsonSetting(context, name);
    }

    SettingsStore preferencesHelper;

    /**
     * Wraps the default SharedPreferences once; later calls return the same SettingsStore whatever
     * context they pass.
     */
    public synchronized SettingsStore getPreferencesHelper(Context context) {
        if (preferencesHelper == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            preferencesHelper = new SettingsStore(prefs);
        }
        return preferencesHelper;
    }

    /**
     * tariffTable starts null, so loadTariffTable must run first; unlike advanceServer and
     * isTariffReady, this method does not check for null.
     */
    public TextCursor loadTariffs(Context context, SharedPreferences prefs) {
        synchronized (lock) {
            return tariffTable.getActive(context, prefs);
        }
    }

    /**
     * Unlike initTimeOffset this always overwrites; resetTimers first clears the jump and drift
     * history so the next getCorrectedTime builds on the new offset.
     */
    public final void setTimeOffset(long offset) {
        synchronized (timeLock) {
            resetTimers();
            timeOffset = offset;
            markDirty();
        }
    }

    protected Vector allowedCodes;

    /**
     * Copies the server's settings table into fields and other components. Absent keys mostly keep
     * the previous value, but limit falls back to 0, address to an empty string and flagEnabled to
     * false. Keys 8, 11, 12, 14, 15, 16, 18 and 20 are unboxed without a containsKey check, so the
     * table must carry them or a NullPointerException stops the method midway.
     */
    public void applySettings(Context context, Hashtable hashtable) {
        // Stored first, so getSetting, getOption and getSlotValue see this table even if a later
        // step throws.
        this.settingsMap = hashtable;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // 2000 ms when key 2 is absent or false; with key 2 true, key 3 is read as seconds, e.g.
        // 15 gives 15000. autoRetry is never set back to false here.
        int refreshMs = 2000;
        if (settingsMap.containsKey(2) && ((Boolean) settingsMap.get(2))) {
            this.autoRetry = true;
            refreshMs = ((Integer) settingsMap.get(3)) * 1000;
        }
        this.refreshInterval = refreshMs;

        if (settingsMap.containsKey(4)) {
            // Takes effect only while timeOffset is still 0; setTimeOffset is the call that
            // overwrites.
            initTimeOffset(((Long) settingsMap.get(4)));
        }
        if (settingsMap.containsKey(4)) {
            initTimeOffset(((Long) settingsMap.get(4)));
        }
        if (settingsMap.containsKey(42)) {
            this.maxOrderTime = (Integer) settingsMap.get(42);
        }
        if (settingsMap.containsKey(54)) {
            this.queueLimit = (Integer) settingsMap.get(54);
        }
        if (settingsMap.containsKey(43)) {
            this.offerTimeout = (Integer) settingsMap.get(43);
        }
        if (settingsMap.containsKey(44)) {
            this.offerDelay = (Integer) settingsMap.get(44);
        }
        if (settingsMap.containsKey(50)) {
            this.waitTime = (Integer) settingsMap.get(50);
        }
        if (settingsMap.containsKey(49)) {
            this.pollTimeout = (Integer) settingsMap.get(49);
        }
        if (settingsMap.containsKey(51)) {
            this.retryDelay = (Integer) settingsMap.get(51);
        }
        if (settingsMap.containsKey(52)) {
            this.historyLimit = (Integer) settingsMap.get(52);
        }
        if (settingsMap.containsKey(55)) {
            this.bonusPoints = (Integer) settingsMap.get(55);
        }
        if (settingsMap.containsKey(48)) {
            this.tableRevision = (Integer) settingsMap.get(48);
        }
        if (settingsMap.containsKey(45)) {
            this.startTimeout = (Integer) settingsMap.get(45);
        }
        if (settingsMap.containsKey(46)) {
            this.minDistance = (Integer) settingsMap.get(46);
        }
        if (settingsMap.containsKey(47)) {
            this.maxDistance = (Integer) settingsMap.get(47);
        }
        if (settingsMap.containsKey(53)) {
            this.rate = (Double) settingsMap.get(53);
        }
        if (settingsMap.containsKey(56)) {
            this.bonusLimit = (Integer) settingsMap.get(56);
        }
        if (settingsMap.containsKey(57)) {
            this.apiVersion = (String) settingsMap.get(57);
            // Drives compareVersion and so the version check in pushCounters.
            this.currentVersion = new VersionNumber(this.apiVersion);
        }

        // Keys -4 and 7 are passed on even when missing, as null.
        TaxometerController.getInstance().setRates((Vector) settingsMap.get(-4));
        if (settingsMap.containsKey(5)) {
            TaxometerController.getInstance().setMessages((Hashtable) settingsMap.get(5));
        }
        TaxometerController.getInstance().setPassengerItems((Vector) settingsMap.get(7));
        TaxometerController.getInstance().setConnected((Boolean) settingsMap.get(8));
        TaxometerController.getInstance().setRoundMode((Byte) settingsMap.get(11));
        TaxometerController.getInstance().setMinimumFare((Double) settingsMap.get(12));
        if (settingsMap.containsKey(13)) {
            String servers = (String) settingsMap.get(13);
            // commit() writes synchronously; a later table without key 13 keeps the stored value.
            prefs.edit().putString("servers", servers).commit();
        }
        if (settingsMap.containsKey(9)) {
            markLoaded(((Boolean) settingsMap.get(9)));
        }
        if (settingsMap.containsKey(10)) {
            setTitle((String) settingsMap.get(10));
        }
        // A true value hides the field by writing false; false leaves the preference untouched, so
        // nothing here shows it again.
        if (((Boolean) settingsMap.get(14))) {
            prefs.edit().putBoolean("servers_is_visible", false).commit();
        }
        if (((Boolean) settingsMap.get(15))) {
            prefs.edit().putBoolean("login_is_visible", false).commit();
        }
        if (((Boolean) settingsMap.get(16))) {
            prefs.edit().putBoolean("password_is_visible", false).commit();
        }
        // Only bit 512 of key 20 counts, e.g. 0x0200 sets featureEnabled and 0x0100 clears it.
        this.featureEnabled = hasFlag((Short) settingsMap.get(20), flagBit512);
        if (settingsMap.containsKey(21)) {
            // four channel bytes packed into one int, highest byte first
            int packed = (Integer) settingsMap.get(21);
            // E.g. 0x17000900 gives blue 0, green 9, red 0, alpha 23; the byte casts make parts
            // above 127 negative, so 200 is stored as -56.
            this.blueChannel = (byte) (packed & 255);
            this.greenChannel = (byte) (packed >> 8 & 255);
            this.redChannel = (byte) (packed >> 16 & 255);
            this.alphaChannel = (byte) (packed >> 24 & 255);
        }
        // Cleared first so a table without key 24 turns it off.
        this.flagEnabled = false;
        if (settingsMap.containsKey(24)) {
            short flags = (Short) settingsMap.get(24);
            NotificationPlayer.setAlertFlags(DriverParams.hasFlag(flags, DriverParams.MODE_1), DriverParams.hasFlag(flags, DriverParams.MODE_2));
            this.flagEnabled = DriverParams.hasFlag(flags, DriverParams.MODE_4);
        }
        OrderJournal.getInstance(context).saveNow();
        // Key 18 is in seconds, e.g. 30 becomes 30000 ms.
        TaxiService.pingTimeout = ((Integer) settingsMap.get(18)) * 1000;
        this.allowedCodes = (Vector) settingsMap.get(19);

        if (settingsMap.containsKey(28)) {
            this.showPhone = (Boolean) settingsMap.get(28);
        }
        if (settingsMap.containsKey(29)) {
            this.showChat = (Boolean) settingsMap.get(29);
        }
        if (settingsMap.containsKey(30)) {
            this.showRating = (Boolean) settingsMap.get(30);
        }
        if (settingsMap.containsKey(31)) {
            this.showBalance = (Boolean) settingsMap.get(31);
        }
        if (settingsMap.containsKey(32)) {
            this.limit = (Integer) settingsMap.get(32);
        } else {
            this.limit = 0;
        }
        if (settingsMap.containsKey(40)) {
            this.label = (String) settingsMap.get(40);
        }
        if (settingsMap.containsKey(41)) {
            this.companyId = (Integer) settingsMap.get(41);
        }
        if (settingsMap.containsKey(67)) {
            this.districtId = (Integer) settingsMap.get(67);
        }
        if (settingsMap.containsKey(68)) {
            this.zoneId = (Integer) settingsMap.get(68);
        }
        if (settingsMap.containsKey(66)) {
            this.cityId = (Integer) settingsMap.get(66);
        }
        if (settingsMap.containsKey(65)) {
            this.detailLevel = (Integer) settingsMap.get(65);
        }
        if (settingsMap.containsKey(60)) {
            this.carClass = (Integer) settingsMap.get(60);
        }
        if (settingsMap.containsKey(59)) {
            this.vehicleType = (Integer) settingsMap.get(59);
        }
        if (settingsMap.containsKey(69)) {
            this.name = (String) settingsMap.get(69);
        }
        if (settingsMap.containsKey(688)) {
            this.email = (String) settingsMap.get(688);
        }
        if (settingsMap.containsKey(58)) {
            this.address = (String) settingsMap.get(58);
        } else {
            this.address = "";
        }
        if (settingsMap.containsKey(62)) {
            this.comment = (String) settingsMap.get(62);
        }
        if (settingsMap.containsKey(61)) {
            this.paymentType = (Integer) settingsMap.get(61);
        }
        if (settingsMap.containsKey(63)) {
            this.fareLimit = (Double) settingsMap.get(63);
            // True for zero and above, false for negatives, e.g. -1 gives false and 0 gives true.
            this.hasFareLimit = !(this.fareLimit < 0.0);
        }
        if (settingsMap.containsKey(64)) {
            this.tariffId = (Integer) settingsMap.get(64);
        }

        // From here on the values go to static fields, shared by every reader of DriverSettings
        // rather than held by this instance.
        if (settingsMap.containsKey(70)) {
            // Stored as decimal text, e.g. 1234 becomes "1234".
            productId = "" + ((Integer) settingsMap.get(70)).intValue();
        }
        if (settingsMap.containsKey(71)) {
            telemetryEnabled = (Boolean) settingsMap.get(71);
        }
        if (settingsMap.containsKey(72)) {
            verboseLogging = (Boolean) settingsMap.get(72);
        }
        if (settingsMap.containsKey(73)) {
            maxRetries = (Integer) settingsMap.get(73);
        }
        if (settingsMap.containsKey(74)) {
            pollInterval = (Integer) settingsMap.get(74);
        }
        if (settingsMap.containsKey(StatusCodes.STATUS_CODE_A)) {
            useSsl = (Boolean) settingsMap.get(StatusCodes.STATUS_CODE_A);
        }
        if (settingsMap.containsKey(StatusCodes.STATUS_CODE_B)) {
            baseUrl = (String) settingsMap.get(StatusCodes.STATUS_CODE_B);
        }
        // the driver's id at the service desk (the authorisation's field 0)
        if (settingsMap.containsKey(77)) {
            connectTimeout = (Integer) settingsMap.get(77);
        }
        if (settingsMap.containsKey(78)) {
            allowCalls = (Boolean) settingsMap.get(78);
        }
        if (settingsMap.containsKey(79)) {
            allowPush = (Boolean) settingsMap.get(79);
        }
        if (settingsMap.containsKey(80)) {
            hostName = (String) settingsMap.get(80);
        }
        if (settingsMap.containsKey(81)) {
            hostAlias = (String) settingsMap.get(81);
        }
        if (settingsMap.containsKey(82)) {
            hostSecondary = (String) settingsMap.get(82);
        }
        if (settingsMap.containsKey(83)) {
            hostTertiary = (String) settingsMap.get(83);
        }
        if (settingsMap.containsKey(84)) {
            hostLegacy = (String) settingsMap.get(84);
        }
        if (settingsMap.containsKey(85)) {
            silentMode = (Boolean) settingsMap.get(85);
        }
        if (settingsMap.containsKey(86)) {
            trackingEnabled = (Boolean) settingsMap.get(86);
        }
        if (settingsMap.containsKey(87)) {
            limitCount = (Integer) settingsMap.get(87);
        }
        if (settingsMap.containsKey(88)) {
            autoRefresh = (Boolean) settingsMap.get(88);
        }
        if (settingsMap.containsKey(89)) {
            versionCode = (Integer) settingsMap.get(89);
        }
    }

    /**
     * A malformed array leaves an empty ServerList rather than null, so loadTariffs and
     * advanceServer still have an object; isTariffReady then depends on hasServers.
     */
    public void loadTariffTable(Context context, JSONArray servers) {
        synchronized (lock) {
            try {
                tariffTable = new ServerList(servers);
            } catch (JSONException e) {
                AppLog.logException(e);
                tariffTable = new ServerList();
            }
        }
    }

    void setTitle(String title) {
        this.title = title;
    }

    Vector routes;
    boolean routesLoaded;
    Vector stops;
    ActiveDriver activeDriver;

    /**
     * routesLoaded is set even when routes is null, so it tells that setRoutes ran, not that
     * routes exist.
     */
    public void setRoutes(Vector routes) {
        this.routes = routes;
        routesLoaded = true;
    }

    /**
     * Announces the driver with a message of code 77 carrying the same object.
     */
    public void setActiveDriver(ActiveDriver activeDriver) {
        this.activeDriver = activeDriver;
        MessageSender.send(new Message2(77, this.activeDriver));
    }

    /**
     * In this class isLoaded becomes true once any table given to applySettings carries key 9.
     */
    void markLoaded(boolean result) {
        loaded = true;
    }

    /**
     * Last table passed to applySettings; null before the first call.
     */
    protected Hashtable settingsMap;

    // Read by the order controller (app/taxometer/TaxometerController). No settings key is known
    // for them yet, so they keep these defaults (factor 1, checks off) until applySettings maps one.
    public double distanceFactor = 1.0;
    public int minRideSeconds;
    public boolean clientCallEnabled;
    public boolean supportCallEnabled;
    public static int maxPickupDistance;
    public static boolean onlineCheck;
    public static int fiscalMode;
    public static boolean cashlessConfirmation;
    String supportPhone = "";
    /** Settings key of the order screens' style (1 = the configured buttons); the key is a guess. */
    public static final int ORDER_SCREEN_STYLE = 90;

    public String getSupportPhone() {
        return supportPhone;
    }

    public boolean isSupportCallEnabled() {
        return supportCallEnabled;
    }

    // A value of the last settings table as it came; null when it was not sent.
    public static Object getSetting(int key) {
        Hashtable map = getInstance().settingsMap;
        // Integer.valueOf matches the boxed Integer keys that applySettings reads.
        return map != null ? map.get(Integer.valueOf(key)) : null;
    }

    // An int read of the last settings table: numbers as they are, true as 1, anything else 0.
    public static int getOption(int key) {
        Object value = getSetting(key);
        if (value instanceof Number) {
            // intValue truncates a Double, e.g. 2.7 becomes 2.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return 0;
    }

    /**
     * Returns false when the code is listed and true otherwise, including when no list was sent.
     * Both c and its signed-byte form are tried, e.g. 200 matches an entry of 200 or -56; entries
     * must be Integer, since contains uses equals and an Integer never equals a Byte or Short.
     */
    public boolean isCodeAllowed(int code) {
        int c = ByteUtils.toUnsignedInt(code);
        if (allowedCodes != null && (allowedCodes.contains(c) || allowedCodes.contains((int) (byte) c))) {
            return false;
        }
        return true;
    }

    /**
     * Same lookup as getStringSetting; a value getBoolean cannot read as a boolean throws
     * JSONException and yields the default.
     */
    public boolean getBooleanSetting(Context context, String name, boolean defaultValue) {
        try {
            boolean value;
            synchronized (lock) {
                if (config != null && config.has(name)) {
                    boolean flag = config.getBoolean(name);
                    value = flag;
                } else {
                    value = defaultValue;
                }
            }
            return value;
        } catch (JSONException e) {
            AppLog.logException(e);
            return defaultValue;
        }
    }

    /**
     * Static, so one lock covers config, configLoaded and tariffTable across all DriverSettings
     * instances.
     */
    static final Object lock = new Object();
    static boolean configLoaded;
    static JSONObject config;

    public static final byte[] emptyBuffer = new byte[0];
    public boolean featureEnabled = false;

    /**
     * Slots 1 to 4 read keys 35 to 38 and slot 6 reads 39; any other slot, including 5, reads key
     * 0. An absent key gives 0. settingsMap must already be set by applySettings, and the value
     * must be an Integer.
     */
    public int getSlotValue(int slot) {
        int key;
        switch (slot) {
            case 1:
                key = 35;
                break;
            case 2:
                key = 36;
                break;
            case 3:
                key = 37;
                break;
            case 4:
                key = 38;
                break;
            case specialSlotIndex:
                key = 39;
                break;
            default:
                key = 0;
                break;
        }
        if (settingsMap.containsKey(key)) {
            return (Integer) settingsMap.get(key);
        }
        return 0;
    }

    /**
     * State of getCorrectedTime: the wall and elapsed clocks at the last call, the last result
     * before drift, the offset then in use, and the sum of local clock jumps.
     */
    long lastCallTime = 0;
    long lastCallElapsed = 0;
    long lastServerTime = 0;
    long lastOffset = 0;
    long accumulatedDrift = 0;
    private boolean dirty = false;

    /**
     * Sets the offset only while it is still 0, so the first nonzero value stays until
     * setTimeOffset; markDirty runs either way. Locks are taken as timeLock then this, since
     * markDirty is synchronized on the instance.
     */
    public final void initTimeOffset(long offset) {
        synchronized (timeLock) {
            if (timeOffset == 0) {
                timeOffset = offset;
            }
            markDirty();
        }
    }

    public void advanceServer(Context context, SharedPreferences prefs) {
        synchronized (lock) {
            // no list from the servers config: the `servers` setting is rotated instead (TaxiService.rotateServers)
            if (tariffTable != null)
                tariffTable.advance(context, prefs);
        }
    }

    /**
     * Milliseconds added to the device clock to get server time; 0 means not yet set.
     */
    long timeOffset = 0;
    Object timeLock = new Object();

    String title = "";

    public int offerTimeout = 0;
    public int offerDelay = 0;
    public int tableRevision = 0;
    public int pollTimeout = 0;
    public int waitTime = 0;
    public int retryDelay = 0;
    public int historyLimit = 0;
    public int bonusPoints = 0;
    public int bonusLimit = 0;

    /**
     * Refills the same stops Vector, so references obtained from getStops see the new content. A
     * blank string leaves it empty; on a JSON error the notes read before it stay.
     */
    public void parseStops(String str) {
        if (stops == null) {
            stops = new Vector();
        } else {
            stops.clear();
        }
        try {
            if (!FormatUtils.isBlankString(str)) {
                JSONArray array = JsonUtils.parseArray(str);
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        stops.add(DatedNote.fromJson(array.getJSONObject(i)));
                    }
                }
            }
        } catch (JSONException e) {
            AppLog.logException(e);
        }
    }

    /**
     * Reads the screen_type resource once and caches the answer; the "" + prefix turns null into
     * the text null, which compares false instead of throwing. Matching ignores case, so SMALL
     * also counts.
     */
    public boolean isSmallScreen(Context context) {
        if (screenTypeChecked) {
            return smallScreen;
        }
        screenTypeChecked = true;
        String screenType = context.getResources().getString(ru.calbeto.taxi.driver.maxima.org1230.disp5.R.string.screen_type);
        smallScreen = ("" + screenType).equalsIgnoreCase("small");
        return smallScreen;
    }

    public boolean isFlagEnabled() {
        return flagEnabled;
    }

    public final synchronized void markDirty() {
        dirty = true;
    }

    /**
     * lastCallElapsed is left alone, so the next getCorrectedTime still measures real time from
     * the last call; with lastCallTime and lastServerTime at 0, that call skips both five-minute
     * checks.
     */
    public final void resetTimers() {
        lastCallTime = 0;
        lastServerTime = 0;
        lastOffset = 0;
        accumulatedDrift = 0;
    }

    public final long getTimeOffset() {
        synchronized (timeLock) {
            return timeOffset;
        }
    }

    /**
     * Returns device time plus timeOffset plus accumulatedDrift. E.g. last call at wall 1,000,000
     * ms, 10,000 ms of real time since, wall now 1,610,000: the gap of 600,000 exceeds 300,000, so
     * drift gains 1,000,000 + 10,000 − 1,610,000 = −600,000 and the result moves as if the clock
     * had not jumped.
     */
    public long getCorrectedTime() {
        long currentTime = System.currentTimeMillis();
        // the real time since the last call, which a clock change leaves alone
        long elapsed = android.os.SystemClock.elapsedRealtime() - lastCallElapsed;
        // Keeps lastCallElapsed equal to the current elapsedRealtime for the next call.
        lastCallElapsed += elapsed;
        boolean isJump = false;
        // a local clock jump of more than five minutes is folded into the drift
        if (lastCallTime > 0) {
            if (Math.abs(currentTime - lastCallTime - elapsed) > 300000) {
                isJump = true;
                accumulatedDrift = accumulatedDrift + lastCallTime + elapsed - currentTime;
            }
        }
        lastCallTime = currentTime;
        long calculated = currentTime + getTimeOffset();
        // A result more than five minutes from the last one, without a local jump, calls
        // initTimeOffset with the previous offset, which changes the offset only when it is 0.
        if (lastServerTime > 0 && Math.abs(calculated - lastServerTime) > 300000 && !isJump) {
            initTimeOffset(lastOffset);
        }
        lastServerTime = calculated;
        lastOffset = getTimeOffset();
        return calculated + accumulatedDrift;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getTitle() {
        return title;
    }

    public int getDefaultValue() {
        return -1;
    }

    /**
     * Passes each counter to TableStorage.checkTableHash under its table id, 87 to 91; id 100 goes
     * only when compareVersion(minAppVersion) returns 1.
     */
    public void pushCounters() {
        TableStorage.getInstance().checkTableHash(89, waitTime);
        TableStorage.getInstance().checkTableHash(88, pollTimeout);
        TableStorage.getInstance().checkTableHash(90, retryDelay);
        TableStorage.getInstance().checkTableHash(91, historyLimit);
        TableStorage.getInstance().checkTableHash(87, tableRevision);
        if (compareVersion(minAppVersion) == 1) {
            TableStorage.getInstance().checkTableHash(100, bonusPoints);
        }
    }

    public boolean isTariffReady() {
        synchronized (lock) {
            return tariffTable != null && tariffTable.hasServers();
        }
    }

    public Vector getRoutes() {
        return routes;
    }

    public boolean isRoutesLoaded() {
        return routesLoaded;
    }

    /**
     * Created on first use so callers never get null; the same object is returned each time.
     */
    public Vector getStops() {
        if (stops == null) {
            stops = new Vector<DatedNote>();
        }
        return stops;
    }

    /**
     * Returns the cached driver, or asks ServiceProxy for it and returns null, so callers must
     * handle null and call again later. An exception is logged and sent as a message of code 78
     * carrying its text.
     */
    public ActiveDriver requireActiveDriver() {
        try {
            if (activeDriver != null) {
                return activeDriver;
            }
            ServiceProxy.getInstance().requestDi();
            return null;
        } catch (Exception e) {
            AppLog.logException(e);
            MessageSender.send(new Message2(78, e.getMessage()));
            return null;
        }
    }

    /**
     * The next requireActiveDriver call will ask ServiceProxy again.
     */
    public void clearActiveDriver() {
        activeDriver = null;
    }
}
