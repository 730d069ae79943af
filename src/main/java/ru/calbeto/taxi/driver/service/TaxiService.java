/*
 * Runs as the driver app's foreground Android service and owns the server connection, the current
 * state model and the stack of on-screen UIs. Server packets reach handle() through the
 * PacketProcessor; processPacket dispatches them by type into model changes (applyState,
 * setModel), new UIs (addHistoryUi) or Message2 events, and sendEvent posts those to the Handlers
 * the activities registered. Outgoing packets leave on a new thread through sendPacketAsync, and
 * those needing confirmation wait in pendingPackets until confirmed or resent after the next
 * connect. connect() picks a server address, a watchdog thread guards first connections, and
 * onHandshake then onAuthResult carry the logon through to the DisconnectState model. Tariff zones
 * are cached in SQLite, update files are assembled from parts, GPS fixes are sent with a back-off
 * while the car stands still, and sound signals are loaded from settings.
 */
package ru.calbeto.taxi.driver.service;

import android.app.ActivityManager;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plugins.PluginHost;
import plugins.PluginManager;
import ru.calbeto.callback.Task;
import ru.calbeto.core.ServiceCallbacks;
import ru.calbeto.messaging.LogListener;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.core.event.ErrorEvent;
import ru.calbeto.event.MessageSender;
import ru.calbeto.event.TimedValue;
import ru.calbeto.core.event.ListUpdateEvent;
import ru.calbeto.event.Message2;
import ru.calbeto.core.event.NotificationData;
import ru.calbeto.location.CoordinateListener;
import ru.calbeto.location.GpsListener;
import ru.calbeto.location.StateObserver;
import ru.calbeto.location.SpeedTracker;
import ru.calbeto.packet.Connection;
import ru.calbeto.net.ConnectionListener;
import ru.calbeto.packet.PacketHandler;
import ru.calbeto.packet.PacketProcessor;
import ru.calbeto.net.PingListener;
import ru.calbeto.net.packet.SignalPacket;
import ru.calbeto.packet.EnabledListener;
import ru.calbeto.packet2.CommandPacket;
import ru.calbeto.packet2.ChunkedTrackMessage;
import ru.calbeto.packet2.Packet;
import ru.calbeto.packet2.ProtocolException;
import ru.calbeto.packet.ErrorHandler;
import ru.calbeto.packet2.PacketFactory;
import ru.calbeto.packet2.PacketListener;
import ru.calbeto.packet2.UnknownPacket;
import ru.calbeto.packet2.ValuePacket;
import ru.calbeto.taxi.driver.DefaultValues;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.SettingsStore;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.ZoneInfo;
import ru.calbeto.taxi.driver.app.GridSettings;
import ru.calbeto.taxi.driver.app.PhotoInspectionProcessor;
import ru.calbeto.taxi.driver.app.AppListener;
import ru.calbeto.taxi.driver.app.MonitorHost;
import mms.MmsCallback;
import mms.MmsSender;
import ru.calbeto.taxi.driver.app.RouteInfo;
import ru.calbeto.taxi.driver.app.TerminalMonitor;
import ru.calbeto.taxi.driver.app.data.DriverData;
import ru.calbeto.taxi.driver.app.taxometer.OrderView;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.app.taxometer.OrderRecord;
import ru.calbeto.taxi.driver.app.taxometer.TariffZone;
import ru.calbeto.taxi.driver.app.taxometer.TariffInfo;
import ru.calbeto.taxi.driver.app.data.TerminalConfig;
import ru.calbeto.taxi.driver.app.taxometer.OrderUpdate;
import ru.calbeto.taxi.driver.app.fare.FareListener;
import ru.calbeto.taxi.driver.app.fare.TariffRecord;
import ru.calbeto.taxi.driver.database.DatabaseHelper;
import ru.calbeto.taxi.driver.lock.LockManager;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.messages2.RegistrationController;
import ru.calbeto.taxi.driver.states.OrderState;
import ru.calbeto.taxi.driver.states.DisconnectState;
import ru.calbeto.taxi.driver.states.AppState;
import ru.calbeto.taxi.driver.model.ModelChange;
import ru.calbeto.taxi.driver.states.OverlayState;
import ru.calbeto.taxi.driver.states.ModalState;
import ru.calbeto.taxi.driver.states.DisconnectListener;
import ru.calbeto.taxi.driver.states.SheetState;
import ru.calbeto.taxi.driver.messages.OrderMessage;
import ru.calbeto.taxi.driver.messages.RouteMessage;
import ru.calbeto.taxi.driver.messages.DispatchMessage;
import ru.calbeto.taxi.driver.messages.model.OrderModel;
import ru.calbeto.taxi.driver.messages.model.RouteModel;
import ru.calbeto.taxi.driver.progress.ServiceAction;
import ru.calbeto.taxi.driver.model.ResourceRef;
import ru.calbeto.taxi.driver.model.ResourceStore;
import ru.calbeto.taxi.driver.model.Table;
import ru.calbeto.taxi.driver.model.TableListener;
import ru.calbeto.taxi.driver.model.TableStorage;
import ru.calbeto.taxi.driver.model.Row;
import ru.calbeto.taxi.driver.ui.OptionsGroup;
import ru.calbeto.taxi.driver.ui.OrderInfo;
import ru.calbeto.taxi.driver.ui.MessageUi;
import ru.calbeto.taxi.driver.ui.NewOfferUi;
import ru.calbeto.taxi.driver.ui.OfferUi;
import ru.calbeto.taxi.driver.ui.MessageView;
import ru.calbeto.taxi.driver.ui.TaxometerView;
import ru.calbeto.taxi.driver.ui.ListItemBase;
import ru.calbeto.taxi.driver.ui.ListItem2;
import ru.calbeto.taxi.driver.ui.ButtonPairRow;
import ru.calbeto.taxi.driver.util.CompareResult;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.BitmapSaver;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.CommandData;
import ru.calbeto.taxi.driver.util.SoundManager;
import ru.calbeto.taxi.driver.util.NotificationPlayer;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.VersionNumber;
import ru.calbeto.taxi.driver.util.PlaybackCheck;
import ru.calbeto.taxi.driver.util.StatusCallback;
import ru.calbeto.utils.geo.LatLng;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.TrackingController;
import ru.calbeto.utils.servers.TextCursor;
import ru.calbeto.utils.net.api.HttpClient;
import ru.calbeto.utils.net.api.JsonUtils;
import ru.calbeto.utils.geocode.responses.ServerResponse;
import ru.calbeto.utils.geocode.responses.FeedTitleResponse;

public class TaxiService extends Service implements PluginHost, ServiceCallbacks, CoordinateListener, StateObserver,
        PacketListener, ConnectionListener, PingListener, PacketHandler, ErrorHandler, LogListener,
        OrderView, FareListener, MmsCallback,
        AppListener, MonitorHost, TableListener, DisconnectListener, PlaybackCheck, StatusCallback {
    /**
     * Read by onConnectionSuccess: at 1, every successful connection resends the current alarm
     * flag as command 21.
     */
    protected static int readyStateMode;
    /**
     * Milliseconds isConnectionAlive allows since the last server response (or since the first
     * check, before any response) before the link counts as dead.
     */
    public static int pingTimeout = 60000;
    /**
     * Guards reconnectListeners, connectEventRaised and connectThreadStarted; static, so it is
     * shared by every instance in the process.
     */
    static Object listenersLock = new Object();
    /**
     * Set by startUpdate and reported through isUpdating and isBusy.
     */
    public static boolean updating = false;
    /**
     * Stamped by onPacketActivity and cancelLongOperationTimeout with the time of the last packet
     * that ended a long operation.
     */
    static long lastPacketTime = 0L;
    /**
     * Set by markServerResponse; 0 means no response since the last resetPing or
     * disconnectFromServer, which isConnectionAlive treats specially.
     */
    static long lastServerResponseTime = 0L;
    /**
     * Set lazily by isConnectionAlive when both clocks are 0, so the timeout is measured from the
     * first check after a reset.
     */
    static long pingStartTime = 0L;
    /**
     * JSON setting read once by loadServersConfig; while non-null and not disabled, connect goes
     * through the tariff table or the last connected server.
     */
    JSONObject serversConfig;
    /**
     * When true, connect and loadServersConfig act as if serversConfig were absent.
     */
    boolean serversConfigDisabled;
    String directServerUrl; // Активный адрес сервера
    /**
     * With a directServerUrl set, makes getServerList and rotateServers use the rotated list saved
     * under DIRECT_URL_ACTUAL.
     */
    boolean useActualDirectUrl;
    /**
     * DownloadManager id of the queued update; 0 means none, which cancelUpdateDownload and
     * sendAnswer test before touching the download.
     */
    long downloadId;
    String updateFilePath;
    /**
     * The update offer shown for packet 75; any earlier prompt is removed before a new one, and
     * startUpdate and cancelUpdate remove it too.
     */
    ButtonPairRow updatePrompt;
    String updateFileName;
    /**
     * Number of slots in updateFileParts; onUpdateFilePart rejects parts whose totals or index
     * disagree with it.
     */
    int totalUpdateFileDataParts;
    /**
     * One byte[] slot per part index, pre-sized with nulls so parts may arrive in any order.
     */
    Vector updateFileParts;
    /**
     * Restarted after each update part and stopped after the last one; every access holds
     * updateLock.
     */
    UpdateMonitor updateTimeoutTask;
    /**
     * Last alarm state set by setAlarm; onConnectionSuccess resends it when readyStateMode is 1.
     */
    protected boolean alarmOn;
    ru.calbeto.taxi.driver.app.taxometer.OrderInfo terminalInfo; // Здесь храним присланную таблицу terminal_info каждый раз при ее перезаливке
    /**
     * The current model's screen, replaced only by setModel and refreshMainUi, which close the
     * previous one first.
     */
    protected ListItemBase mainUi;
    AppState model; // Модель, которая в данный момент заправляет работой UI
    /**
     * setActiveUi triggers the previous active UI before replacing it; removeUi, setModel and
     * clearActiveQuestionUi clear it.
     */
    protected ListItemBase activeUi; // UI, который в данный момент отображается
    LockManager lockManager;
    SoundManager soundSignals;
    Vibrator vibrator;
    /**
     * Created by beginRequestSession; a new session replaces any existing one; endRequestSession
     * drops it.
     */
    ServiceAction requestSession;
    ServiceAction secondarySession;
    /**
     * The running meter: created lazily by getCostSummary and stopped and dropped by setModel when
     * the new model is not an OrderState.
     */
    ru.calbeto.taxi.driver.app.fare.TaxometerController taximeter;
    /**
     * At most one instance is scheduled: restartOptionalMonitor cancels the previous one before
     * scheduling a new one.
     */
    NewMessagesChecker optionalMonitor;
    StateChecker stateMonitor;
    ru.calbeto.messaging.TerminalMonitor terminalMonitor;
    Thread terminalMonitorThread;
    /**
     * Last time the connection watchdog was started or touched.
     */
    long watchdogTouchTime;
    LongOperationTimeout longOperationTimeout;
    /**
     * Last non-zero server state carried by a packet; setServerState sends event 41 on each change
     * and resetConnectionState returns it to 0.
     */
    int serverState;
    /**
     * Time of the most recent fix handled by processGpsData, sent or not.
     */
    long lastGpsTime;
    /**
     * Time of the last fix actually sent; processGpsData compares it with refreshInterval and
     * gpsSendDelay.
     */
    long lastGpsSendTime;
    /**
     * Last recorded position; 0,0 means nothing recorded yet, which processGpsData treats as "no
     * reference point".
     */
    double lastSentLat;
    double lastSentLon;
    int lastMockCount;
    /**
     * Extra send interval while the car stands still: 0 normally, raised to 1.3 × refreshInterval
     * after a send without movement.
     */
    int gpsSendDelay;
    NotificationManager notificationManager;
    NotificationChannel notificationChannel;
    Intent notificationIntent;
    NotificationCompat.Builder notificationBuilder;
    Notification notification;
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    protected GpsListener gpsManager;
    SharedPreferences preferences;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    PacketProcessor packetProcessor;
    Thread packetProcessorThread;
    protected Connection connection;
    /**
     * Created on first addReconnectListener; raiseConnectToServerEvent copies it under
     * listenersLock before notifying.
     */
    Vector reconnectListeners;
    /**
     * Set by shutdown; from then on connect, isReady, isConnectionAlive and onStartCommand all
     * refuse to work.
     */
    boolean stopping = false;
    ServiceBinder binder = new ServiceBinder(this);
    /**
     * Last order number sent by sendOrderState; a repeat of the same number (case-insensitive) is
     * not sent again.
     */
    String lastOrderState = "";
    long createTime = 0L;
    Object handlersLock = new Object(); // Блокировка для очереди обработчиков событий (сообщения)
    /**
     * Order matters: the first handler alone receives top-priority and first-handler events, the
     * last one alone receives last-handler events, and all of them receive the rest.
     */
    Vector handlers = new Vector<>(); // Обработчики событий (интерфейс пользователя)
    Object connectionLock = new Object();
    Object pendingLock = new Object();
    Vector pendingPackets = new Vector<>(); // Пакеты, по которым нет ответа
    /**
     * True from the connection event until onChangedServerConnection(false), so listeners are
     * notified once per connection.
     */
    boolean connectEventRaised = false;
    /**
     * The NotifyConnectionTask thread is started at most once in the service's lifetime.
     */
    boolean connectThreadStarted = false;
    boolean serverConnected = false; // Признак подключения к серверу
    /**
     * The first switch to connected after resetConnectionState sends request 84 instead of playing
     * a signal; this flag records that it went out.
     */
    boolean stateRequested = false;
    protected boolean foreground = false;
    public boolean initialConnect = false; // первоначальное подключение к серверу
    /**
     * Set by cancelConnecting and cleared by login; while set, connect and connectAsync return at
     * once.
     */
    boolean connectCancelled = false;
    /**
     * Makes loadServersConfig read the JSON setting once per service instance.
     */
    boolean serversConfigLoaded = false;
    /**
     * Registered for DOWNLOAD_COMPLETE by downloadUpdate each time an update download is queued.
     */
    BroadcastReceiver downloadReceiver = new UpdateInstallReceiver(this);
    /**
     * Counts received update parts; reset by startUpdateFileReceive.
     */
    int receivedUpdateParts = 0;
    Object updateLock = new Object();
    /**
     * Count from a state packet whose order is waiting for tariff zones; onTariffZonesReceived
     * acknowledges it with a ValuePacket when above 0.
     */
    int pendingStateId = 0;
    boolean driverLogonSent = false; // выполнялось ли подключение от имени водителя
    Object monitorLock = new Object();
    /**
     * Cleared by stopConnectionWatchdog before the thread is stopped; set with each new watchdog.
     */
    boolean watchdogActive = false;
    Object watchdogLock = new Object();
    ConnectionMonitor connectionWatchdog = null;
    /**
     * Set by connectToNextAddress when the connection moves to the next server address.
     */
    boolean switchedToNextAddress = false;
    long lastReconnectAttempt = 0L;
    private Object longOperationLock = new Object();
    /**
     * processGpsData drops the first unreliable fix that follows a reliable one; this records
     * whether the last fix was unreliable.
     */
    boolean lastUnreliable = false;
    /**
     * Guards activeUi, activeUis, historyUis and the model swap in setModel, so lookups see a
     * consistent UI set.
     */
    protected final Object uiLock = new Object();
    protected Vector activeUis = new Vector<>();
    protected Vector historyUis = new Vector<>(); // Список UI, к которым можно получить доступ через историю
    Object timeoutsLock = new Object();
    /**
     * At most one DialogTimeoutTask per dialog key (type id, or creation order when the type id is
     * 0); guarded by timeoutsLock.
     */
    Vector dialogTimeouts = new Vector<>();
    /**
     * signalsLock guards creation and replacement of soundSignals; vibratorLock guards the lazily
     * fetched vibrator.
     */
    Object signalsLock = new Object();
    Object vibratorLock = new Object();
    RegistrationController registrationController;

    /**
     * Registers this instance with ErrorReporter as soon as it is constructed, before onCreate
     * runs.
     */
    public TaxiService() {
        createTime = System.currentTimeMillis();
        ErrorReporter.service = this;
    }

    /**
     * Turns one server-table entry into a host by its type: 2 is the address itself; 0 fetches the
     * entry's URL and takes the reply's server, 1 the feed title; 10 and 11 do the same but pass
     * the result as a host to resolveServerAddressById. Any blank reply, error reply or other type
     * gives "", which resolveServerAddresses treats as a failed entry.
     */
    private String resolveServerAddress(TextCursor address) {
        if (address.type == 1) {
            String response = HttpClient.get(address.address);
            if (!FormatUtils.isBlankString(response)) {
                FeedTitleResponse info = new FeedTitleResponse(response);
                if (!info.isError() && !FormatUtils.isBlankString(info.title)) {
                    return info.title;
                }
            }
        } else if (address.type == 0) {
            String response = HttpClient.get(address.address);
            if (!FormatUtils.isBlankString(response)) {
                ServerResponse addressResponse = new ServerResponse(response);
                if (!addressResponse.isError()) {
                    return stripHttpPrefix(addressResponse.getServer());
                }
            }
        } else {
            if (address.type == 2) {
                return address.address;
            }
            if (address.type == 11) {
                String response = HttpClient.get(address.address);
                if (!FormatUtils.isBlankString(response)) {
                    FeedTitleResponse info = new FeedTitleResponse(response);
                    if (!info.isError() && !FormatUtils.isBlankString(info.title)) {
                        return resolveServerAddressById(info.title);
                    }
                }
            } else if (address.type == 10) {
                String response = HttpClient.get(address.address);
                if (!FormatUtils.isBlankString(response)) {
                    ServerResponse addressResponse = new ServerResponse(response);
                    if (!addressResponse.isError() && !FormatUtils.isBlankString(addressResponse.getServer())) {
                        return resolveServerAddressById(addressResponse.getServer());
                    }
                }
            }
        }
        return "";
    }

    // Puts a loaded tariff zone into every tariff of the order whose zone name is the zone's guid.
    private void attachZone(OrderRecord tariffs, TariffZone zone) {
        if (tariffs == null || tariffs.tariffs == null) {
            return;
        }
        for (TariffInfo item : (Vector<TariffInfo>) tariffs.tariffs) {
            // Matching ignores case because saveTariffZone and loadTariffZone store guids
            // lowercased; a zone without a guid attaches to nothing.
            if (zone.guid != null && zone.guid.equalsIgnoreCase(item.zoneName)) {
                item.zone = zone;
            }
        }
    }

    /**
     * Reads a cached zone with its polygon from SQLite. It returns null when the id is blank, no
     * row exists, the zone has no points, or the stored crc differs from crc; in the last case the
     * stale row is deleted first, so the caller requests the zone again. A hit stamps
     * last_query_timestamp, which keeps the zone out of onCreate's cleanup.
     */
    private TariffZone loadTariffZone(String id, long crc) {
        if (FormatUtils.isBlankString(id)) {
            AppLog.logInfo("Не задан идентификатор тарифной зоны");
            return null;
        }
        // The id is lowercased because saveTariffZone stores guids that way.
        Cursor curzone = database.query("table_tariff_zones", null, "id_guid=?", new String[]{id.toLowerCase()},
                null, null, null);
        if (curzone != null) {
            try {
                if (curzone.moveToFirst()) {
                    TariffZone rs = new TariffZone();
                    rs.guid = id.toLowerCase();
                    rs.name = curzone.getString(curzone.getColumnIndex("name"));
                    rs.timestamp = curzone.getLong(curzone.getColumnIndex("crc"));
                    // A crc mismatch means the cached polygon is outdated: deleting it here makes
                    // applyState list the zone as absent and ask the server for it.
                    if (rs.timestamp != crc) {
                        deleteTariffZone(curzone.getInt(curzone.getColumnIndex("id")), id, database);
                        return null;
                    }
                    rs.points = new Vector<>();
                    // order_view ascending restores the polygon in the order saveTariffZone wrote
                    // it (0, 1, 2 …).
                    Cursor cur = database.query("table_tariff_zone_points", null, "id_tariff_zone=?",
                            new String[]{"" + curzone.getInt(curzone.getColumnIndex("id"))}, null, null,
                            "order_view asc");
                    if (cur != null) {
                        try {
                            if (cur.moveToFirst()) {
                                int lat = cur.getColumnIndex("lat");
                                int lon = cur.getColumnIndex("lon");
                                do {
                                    rs.points.add(new LatLng(cur.getFloat(lat), cur.getFloat(lon)));
                                } while (cur.moveToNext());
                                // The timestamp is only refreshed on a successful read, so zones
                                // that stop being used age out after the onCreate cleanup window.
                                ContentValues values = new ContentValues();
                                values.put("last_query_timestamp", Long.valueOf(System.currentTimeMillis()));
                                database.update("table_tariff_zones", values, "id_guid=?",
                                        new String[]{id.toLowerCase()});
                                return rs;
                            }
                        } finally {
                            cur.close();
                        }
                    }
                }
            } finally {
                curzone.close();
            }
        }
        return null;
    }

    private void notifyMainUi(byte type, String text, Vector items) {
        AppState model = this.model;
        // With items null the text always goes out; otherwise only when the current model matches
        // the given types.
        if (items == null || model != null && model.matchesTypes(items)) {
            ListItemBase mainUi = this.mainUi;
            if (mainUi != null) {
                mainUi.setText(text);
            }
            sendEvent(new Message2(160, text));
        }
    }

    /**
     * Stores one chunk of the update file announced by packet 78 and, once every slot is filled,
     * joins the chunks in index order, saves the file, starts the package installer and shuts the
     * service down. Each chunk before the last restarts the update timeout. Any failed check or
     * write is shown and reported with the updating_fail_on_load text.
     */
    private void onUpdateFilePart(int partId, int totalParts, byte[] data) {
        try {
            if (FormatUtils.isBlankString(updateFileName)) {
                throw new Exception("Не указано имя файла-обновления");
            }
            // Refuses names that resolve outside external storage, e.g. "../x.apk", before
            // anything is written.
            if (!isInsideExternalStorage(updateFileName)) {
                throw new Exception("Недопустимое имя файла-обновления: " + updateFileName);
            }
            if (updateFileParts == null) {
                throw new Exception("Не создан буфер для хранения файла-обновления");
            }
            if (totalParts != totalUpdateFileDataParts) {
                throw new Exception("totalParts != totalUpdateFileDataParts");
            }
            // Only the upper bound is checked here; a negative index makes Vector.set throw, which
            // lands in the catch below.
            if (partId >= totalUpdateFileDataParts) {
                throw new Exception("idPart >= totalParts");
            }
            updateFileParts.set(partId, data);
            // Every call counts, so a repeated partId also counts toward the total.
            receivedUpdateParts++;
            if (receivedUpdateParts == totalUpdateFileDataParts) {
                stopUpdateTimeout();
                Iterator iterator = updateFileParts.iterator();
                // Two passes: first sum the lengths, then copy at running offsets; e.g. parts of
                // 1000, 1000 and 200 bytes give a 2200-byte array filled at offsets 0, 1000 and
                // 2000.
                int totalLength = 0;
                while (iterator.hasNext()) {
                    totalLength += ((byte[]) iterator.next()).length;
                }
                byte[] fileData = new byte[totalLength];
                Iterator partsIterator = updateFileParts.iterator();
                int offset = 0;
                while (partsIterator.hasNext()) {
                    byte[] part = (byte[]) partsIterator.next();
                    System.arraycopy(part, 0, fileData, offset, part.length);
                    offset += part.length;
                }
                FileUtils.save("", updateFileName, fileData);
                if (DefaultValues.isDisabled()) {
                    AppLog.logDebug("Запускаем обновление: " + updateFileName);
                }
                // The installer gets the file under the same external-storage base that
                // isInsideExternalStorage checked the name against.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator
                        + updateFileName)), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendEvent(new Message2(39));
                startActivity(intent);
                // The service stops itself once the installer activity has been launched.
                shutdown();
            } else {
                restartUpdateTimeout();
            }
        } catch (Exception e1) {
            showError(getString(R.string.updating_fail_on_load) + e1.getMessage());
            ErrorReporter.reportSevere(getString(R.string.updating_fail_on_load), e1);
        }
    }

    /**
     * Canonical paths resolve ".." and links before the prefix test; appending a separator keeps a
     * sibling such as "/sdcard0" from passing for the base "/sdcard".
     */
    private boolean isInsideExternalStorage(String fileName) throws java.io.IOException {
        File base = Environment.getExternalStorageDirectory();
        String basePath = base.getCanonicalPath();
        String targetPath = new File(base, fileName).getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Sends the crew list as event 18 with delay in the message's arg field.
     */
    private void sendCrewListEvent(int delay, Vector crews, Vector parkedCrews) {
        Message2 m = new Message2(18, crews);
        m.arg = delay;
        sendEvent(m);
    }

    private void trackEvent(String name, HashMap params) {
        DriverData.getInstance().trackEvent(name, params);
    }

    private void sendListUpdateEvent(Vector updates, boolean hasMore, boolean swap, Vector images) {
        sendEvent(new Message2(40, new ListUpdateEvent(updates, hasMore, swap, images)));
    }

    private void addToPending(Packet packet, Vector pending) {
        pending.add(packet);
    }

    /**
     * Parks the order info and the state packet's count until packet 44 delivers the missing zones
     * to onTariffZonesReceived, then asks the server for those zone ids.
     */
    private void requestTariffZones(ru.calbeto.taxi.driver.app.taxometer.OrderInfo info, int stateId, Vector zoneIds) {
        terminalInfo = info;
        pendingStateId = stateId;
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.BulkTextRequest(zoneIds), false);
    }

    /**
     * Replaces a zone's cache in one transaction: an existing row with the same lowercased guid
     * and its points are deleted, then the zone row and its points are inserted with order_view 0,
     * 1, 2 …. A failed insert returns before setTransactionSuccessful, so endTransaction rolls
     * everything back, including the delete.
     */
    private void saveTariffZone(TariffZone zone) {
        ContentValues values = new ContentValues();
        this.database.beginTransaction();
        try {
            SQLiteDatabase database = this.database;
            int order = 0;
            Cursor curzone = database.query("table_tariff_zones", null, "id_guid=?",
                    new String[]{zone.guid.toLowerCase()}, null, null, null);
            if (curzone != null && curzone.moveToFirst()) {
                deleteTariffZone(curzone.getInt(curzone.getColumnIndex("id")), zone.guid, this.database);
            }
            values.put("id_guid", zone.guid.toLowerCase());
            values.put("name", zone.name);
            values.put("crc", Long.valueOf(zone.timestamp));
            values.put("store_timestamp", Long.valueOf(System.currentTimeMillis()));
            values.put("last_query_timestamp", Long.valueOf(System.currentTimeMillis()));
            long zoneID = this.database.insert("table_tariff_zones", null, values);
            String sql;
            // insert returns -1 on failure, so a negative id skips the points and logs the failure
            // without marking the transaction successful.
            if (zoneID >= 0L) {
                if (zone.points != null) {
                    for (LatLng point : (Vector<LatLng>) zone.points) {
                        ContentValues pointValues = new ContentValues();
                        pointValues.put("id_tariff_zone", Long.valueOf(zoneID));
                        pointValues.put("lat", Double.valueOf(point.getLatitude()));
                        pointValues.put("lon", Double.valueOf(point.getLongitude()));
                        // pointNumber is one-based for the log while order_view stays zero-based:
                        // the third point is stored as 2 and reported as No. 3.
                        int pointNumber = order + 1;
                        pointValues.put("order_view", Integer.valueOf(order));
                        if (this.database.insert("table_tariff_zone_points", null, pointValues) < 0L) {
                            sql = "Не смогли сохранить в БД данные по точке №" + pointNumber + " тарифной зоны: "
                                    + zone.name + " / " + zone.guid;
                            AppLog.logInfo(sql);
                            return;
                        }
                        order = pointNumber;
                    }
                }
                this.database.setTransactionSuccessful();
                return;
            }
            sql = "Не смогли сохранить в БД данные по тарифной зоне: " + zone.name + " / " + zone.guid;
            AppLog.logInfo(sql);
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Packets of this kind go out through MessageSender rather than this service's handler list.
     */
    private void handleNotifyPacket(ru.calbeto.taxi.driver.packet.DriverListPacket packet) {
        MessageSender.send(new Message2(69, packet.getItems()));
    }

    /**
     * Reached from processPacket type 96: mode -1 sends event 72 with the info, 1 sends 73 with
     * the data, 2 sends 74 with the info, and any other mode is dropped.
     */
    private void handleParkedInfoPacket(ru.calbeto.taxi.driver.packet.ExtendedInfoPacket packet) {
        int mode = packet.mode;
        Message2 event;
        if (mode != -1) {
            switch (mode) {
                case 1:
                    // the online check is ready: its QR image (PaymentCheckFragment reads bytes)
                    event = new Message2(73, packet.data);
                    break;
                case 2:
                    event = new Message2(74, packet.info);
                    break;
                default:
                    return;
            }
        } else {
            event = new Message2(72, packet.info);
        }
        MessageSender.send(event);
    }

    private void handleLogsRequestPacket(ru.calbeto.taxi.driver.packet.ReasonPacket packet) {
        MessageSender.send(new ru.calbeto.event.FriendsMessage(packet.getReason()));
    }

    private void handleAccessParamsPacket(ru.calbeto.taxi.driver.packet.ProfilePacket packet) {
        MessageSender.send(packet.denied ? new Message2(65, packet.reason)
                : new ru.calbeto.event.ReferencesMessage(packet.title, packet.message, packet.okText, packet.cancelText, packet.commandText));
    }

    private void handleQuestionPacket(ru.calbeto.taxi.driver.packet.OrderData packet) {
        MessageSender.send(new Message2(66, new DispatchMessage(packet.toModel())));
    }

    private void handleAuctionPacket(ru.calbeto.taxi.driver.packet.TripInfo packet) {
        MessageSender.send(new Message2(66, new RouteMessage(packet.toModel())));
    }

    /**
     * Loads the sound for one signal type when its enabled setting is on and its sound setting is
     * not the "-1" default. A value parsing above 0 (or, for "0", the setting's default) names a
     * built-in sound resource; anything else is a file name in the chosen sound folder and is
     * skipped with a log line when missing. signalType 0 registers nothing.
     */
    private void registerSignal(SoundManager signalSoundUtils, SettingsStore settings, int signalType,
            int enabledKey, int soundKey) {
        String signalInfo = settings.getString(soundKey, "-1");
        if (signalType != 0 && settings.getBooleanOrDefault(enabledKey, false) && !signalInfo.equals("-1")) {
            // "0" (По-умолчанию): the signal's own default sound
            int soundFromApp = parseSoundId(signalInfo.equals("0") ? settings.getDefaultString(soundKey) : signalInfo);
            if (soundFromApp > 0) {
                if (DefaultValues.isDisabled()) {
                    AppLog.logDebug(String.format("Добавили информацию о сигнале в SoundManager: id=%d type=%s (звук по-умолчанию)",
                            Integer.valueOf(signalType), settings.getString(soundKey, "-1")));
                }
                signalSoundUtils.loadResource(signalType, NotificationPlayer.getSoundResId(soundFromApp));
            } else {
                // the folder picked on the signals screen, else the default one (as the screen lists them)
                String sndFolder = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.sound_path_key), "");
                if (FormatUtils.isEmptyString(sndFolder))
                    sndFolder = FileUtils.getRootPath() + "/Maxima/Driver/Sounds/";
                StringBuilder builder;
                // The folder is given a trailing separator before the file name, e.g. "/x/Sounds"
                // and "a.mp3" give "/x/Sounds/a.mp3"; fn only feeds the log lines.
                if (sndFolder != null && sndFolder.endsWith(File.separator)) {
                    builder = new StringBuilder();
                    builder.append(sndFolder);
                } else {
                    builder = new StringBuilder();
                    builder.append(sndFolder);
                    builder.append(File.separator);
                }
                String fn = builder.append(signalInfo).toString();
                if (!FileUtils.exists(sndFolder, signalInfo)) {
                    AppLog.logDebug(String.format("Звуковой файл отсутствует: id=%d type=%s path=%s",
                            Integer.valueOf(signalType), signalInfo, fn));
                    return;
                }
                if (DefaultValues.isDisabled()) {
                    AppLog.logDebug(String.format("Добавили информацию о сигнале в SoundManager: id=%d type=%s path=%s",
                            Integer.valueOf(signalType), signalInfo, fn));
                }
                signalSoundUtils.loadFile(signalType, sndFolder, signalInfo);
            }
        }
    }

    /**
     * Only OptionsGroup dialogs take the new entries; their timeout restarts and event 17 carries
     * the dialog's creation order. Other UI types are left as they are.
     */
    private void updateDialogUi(ListItemBase ui, Vector items, Vector extra) {
        if (ui instanceof OptionsGroup) {
            OptionsGroup dialog = (OptionsGroup) ui;
            dialog.addItems(items, extra);
            startDialogTimeout(dialog);
            sendEvent(new Message2(17, Long.valueOf(dialog.getCreationOrder())));
        }
    }

    /**
     * Tells whether none of this package's processes is in the foreground, so bringActivityToFront
     * can skip starting the activity when the app is already on screen.
     */
    private boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        int sdk = Build.VERSION.SDK_INT;
        boolean background = true;
        // From API 21 the running-process list is used: importance 100 is
        // RunningAppProcessInfo.IMPORTANCE_FOREGROUND. Older versions check the package of the top
        // running task instead.
        if (sdk > 20) {
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                if (info.importance == 100) {
                    String[] pkgList = info.pkgList;
                    for (String pkg : pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            background = false;
                        }
                    }
                }
            }
        } else if (((ActivityManager.RunningTaskInfo) activityManager.getRunningTasks(1).get(0)).topActivity
                .getPackageName().equals(context.getPackageName())) {
            background = false;
        }
        return background;
    }

    private void onFirstStart() {}

    /**
     * Resends every unconfirmed packet after a (re)connect. The list is copied and cleared under
     * pendingLock, then each packet goes out tracked again, so it returns to pendingPackets until
     * confirmed.
     */
    private void resendPendingPackets() {
        Packet[] packets;
        synchronized (pendingLock) {
            packets = new Packet[pendingPackets.size()];
            pendingPackets.toArray(packets);
            pendingPackets.clear();
        }
        if (packets.length > 0) {
            // Walks backwards: pending [A, B, C] is resent as C, B, A.
            for (int i1 = packets.length - 1; i1 >= 0; i1--) {
                sendPacket(packets[i1], true, (PacketListener) null);
            }
        }
    }

    /**
     * Makes the service foreground with a notification that reopens the main activity; the channel
     * id is the package name, matching the channel onCreate creates, and the id from
     * getNotificationId lets updateForegroundNotification replace it.
     */
    private void startForegroundNotification() {
        notificationIntent = new Intent(this, getMainActivityClass());
        notificationIntent.putExtra("start_activity_from_service", true);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setSmallIcon(R.drawable.ic_launcher).setContentTitle((CharSequence) getNotificationTitle()).setContentText(getNotificationText())
                .setContentIntent(contentIntent).setDeleteIntent(contentIntent).setWhen(System.currentTimeMillis()).setChannelId(getPackageName());
        notification = notificationBuilder.build();
        startForeground(getNotificationId(), notification);
    }

    /**
     * Read-and-clear, so a saved server is tried for one connection only; a failing one is not
     * retried on the next connect.
     */
    private String takeLastConnectedServer() {
        String server = preferences.getString("last_connected_server", "");
        preferences.edit().putString("last_connected_server", "").commit();
        return server;
    }

    private boolean hasLastConnectedServer() {
        return !FormatUtils.isBlankString(preferences.getString("last_connected_server", ""));
    }

    /**
     * Loops over the tariff-table cursor until it offers an address. When hasNext is false the
     * current entry is resolved and stored with setText; a blank result or an exception advances
     * to the next server (after 3 s on an exception) and sets retry to try again.
     */
    private void resolveServerAddresses() {
        int retry = 0;
        do {
            TextCursor address = DriverSettings.getInstance().loadTariffs(this, preferences);
            if (address != null) {
                if (!address.hasNext()) {
                    try {
                        String resolved = resolveServerAddress(address);
                        if (!FormatUtils.isBlankString(resolved)) {
                            address.setText(resolved);
                            // continue jumps to the while test with retry unchanged: on a
                            // first-pass success (retry 0) the loop ends; after an earlier failure
                            // (retry 1) the cursor is loaded again and the loop ends once it
                            // reports hasNext.
                            continue;
                        }
                        DriverSettings.getInstance().advanceServer(this, preferences);
                    } catch (Exception e1) {
                        AppLog.logError(e1);
                        DriverSettings.getInstance().advanceServer(this, preferences);
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e2) {
                            AppLog.logError(e2);
                        }
                    }
                    retry = 1;
                } else {
                    retry = 0;
                }
            }
        } while (retry != 0);
    }

    private void sendLogon() {
        try {
            // Sent on the calling thread; the logon packet is built from the stored login and
            // password by createLogonPacket.
            sendPacketNow(createLogonPacket());
            sendEvent(new Message2(25, "Sent logon"));
        } catch (ProtocolException m1) {
            endLongOperation();
            // the logon refused here ends the attempt, as Отмена does, so the next Connect logs on
            doCancelConnecting();
            showError(m1.getMessage());
        }
    }

    private void sendDriverLogonOnce() {
        if (!driverLogonSent) {
            try {
                // The flag is set before sending, so even a failed attempt is not repeated on the
                // next handshake.
                driverLogonSent = true;
                sendLogon();
            } catch (Exception e1) {
                AppLog.logError(e1);
            }
        }
    }

    /**
     * All five FCM values must be present; onAuthResult calls initFirebase only then.
     */
    private boolean hasFirebaseSettings() {
        return !FormatUtils.isEmpty(DriverSettings.fcmApplicationId) && !FormatUtils.isEmpty(DriverSettings.fcmApiKey)
                && !FormatUtils.isEmpty(DriverSettings.fcmDatabaseUrl) && !FormatUtils.isEmpty(DriverSettings.fcmSenderId)
                && !FormatUtils.isEmpty(DriverSettings.fcmStorageBucket);
    }

    /**
     * Each history UI is released (timeout cancelled, close hooks run, event 16 sent) before the
     * list is cleared.
     */
    private void closeHistoryUis() {
        synchronized (uiLock) {
            if (historyUis != null && historyUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) historyUis) {
                    releaseUi(ui);
                }
            }
            historyUis.clear();
        }
    }

    /**
     * Only one NewMessagesChecker runs at a time: the old one is cancelled before the new one is
     * scheduled.
     */
    private void restartOptionalMonitor() {
        NewMessagesChecker monitor = optionalMonitor;
        if (monitor != null) {
            monitor.cancel();
        }
        optionalMonitor = new NewMessagesChecker(this);
        TaskScheduler.getInstance().schedule(optionalMonitor);
    }

    /**
     * Same replace-then-schedule pattern as restartOptionalMonitor, using markDone to end the old
     * checker.
     */
    private void restartStateMonitor() {
        StateChecker monitor = stateMonitor;
        if (monitor != null) {
            monitor.markDone();
        }
        stateMonitor = new StateChecker(this);
        TaskScheduler.getInstance().schedule(stateMonitor);
    }

    public static String buildServerAddressUrl(String host, String id) {
        return String.format("http://%s/get_server_address_by_id_for_driver?id=%s", host, id);
    }

    /**
     * Called for packet 78; a second announcement discards any parts already received.
     */
    private void startUpdateFileReceive(String fileName, int totalParts) {
        updateFileName = fileName;
        totalUpdateFileDataParts = totalParts;
        updateFileParts = new Vector<>();
        // setSize fills the vector with null slots, so onUpdateFilePart can set any index
        // directly.
        updateFileParts.setSize(totalUpdateFileDataParts);
        receivedUpdateParts = 0;
    }

    /**
     * Finishes what applyState left pending for a state-6 packet: each received zone is cached and
     * attached to the parked order's tariffs, the parked state count is acknowledged, event 47
     * goes out and the OrderState is built from the parked info. A null zone list skips straight
     * to the acknowledgement.
     */
    private void onTariffZonesReceived(Vector zones) {
        if (zones != null) {
            for (TariffZone zone : (Vector<TariffZone>) zones) {
                saveTariffZone(zone);
                attachZone(terminalInfo.details.getTariff(), zone);
            }
        }
        int stateId = pendingStateId;
        // 0 means no state packet is waiting, so nothing is acknowledged.
        if (stateId > 0) {
            sendPacketNow(new ValuePacket(stateId));
        }
        sendEvent(new Message2(47));
        setModel(new OrderState(this, this, terminalInfo), true);
    }

    private boolean needsTracking(Packet packet, Vector pending) {
        return packet.needsConfirmation;
    }

    /**
     * Runs connect() on the calling thread with the current initialConnect flag.
     */
    private void reconnect() {
        connect();
    }

    /**
     * Ends the busy state and shows resource string 201 when the long-operation timer fires.
     */
    final void onLongOperationTimeout() {
        endLongOperation();
        showInfo(ResourceStore.getString(this, (short) 201));
    }

    /**
     * Priority: the active UI, then the newest of activeUis, then the newest history UI, then
     * mainUi.
     */
    private ListItemBase getTopUi() {
        synchronized (uiLock) {
            if (activeUi != null) {
                return activeUi;
            }
            if (activeUis != null && activeUis.size() > 0) {
                return (ListItemBase) activeUis.lastElement();
            }
            if (historyUis != null && historyUis.size() > 0) {
                return (ListItemBase) historyUis.lastElement();
            }
            return mainUi;
        }
    }

    private boolean isLocked() {
        LockManager lockManager = this.lockManager;
        return lockManager != null && lockManager.isLocked();
    }

    /**
     * Brings the main activity forward for incoming dialogs, only when the app is in the
     * background; failures are logged and ignored.
     */
    private void bringActivityToFront() {
        try {
            if (isAppInBackground(AppAplication.getAppContext())) {
                Intent intent = new Intent(this, getMainActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent.getActivity(this, 0, intent, 0);
                startActivity(intent);
            }
        } catch (Exception e1) {
            AppLog.logError(e1);
        }
    }

    /**
     * Searches active, then activeUis, then history for the creation order and releases the first
     * match. Returning right after Vector.remove keeps the for-each loop from continuing over a
     * changed list. Event 16 is sent for active and history UIs and 15 for activeUis, besides the
     * 16 that releaseUi itself sends.
     */
    private void removeUi(long id) {
        synchronized (uiLock) {
            if (activeUi != null && activeUi.getCreationOrder() == id) {
                releaseUi(activeUi);
                activeUi = null;
                sendEvent(new Message2(16, Long.valueOf(id)));
                return;
            }
            if (activeUis != null && activeUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) activeUis) {
                    if (ui.getCreationOrder() == id) {
                        releaseUi(ui);
                        activeUis.remove(ui);
                        sendEvent(new Message2(15, Long.valueOf(id)));
                        return;
                    }
                }
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) historyUis) {
                    if (ui.getCreationOrder() == id) {
                        releaseUi(ui);
                        historyUis.remove(ui);
                        sendEvent(new Message2(16, Long.valueOf(id)));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Starts the dialog's countdown when its timeout is positive. The key is the type id, or the
     * creation order when the type id is 0, so dialogs of one type share a single timer: earlier
     * tasks with that key are dropped from the list, and cancelled if still running, before the
     * new task is added.
     */
    private void startDialogTimeout(OptionsGroup dialog) {
        if (dialog.getTimeout() > 0) {
            boolean cancelledExisting = false;
            DialogTimeoutTask task = new DialogTimeoutTask(this,
                    dialog.getTypeId() != 0 ? dialog.getTypeId() : dialog.getCreationOrder(), dialog.getTypeId(),
                    dialog.getTimeout(), dialog.getTimeoutCommand());
            synchronized (timeoutsLock) {
                long id = dialog.getTypeId() != 0 ? dialog.getTypeId() : dialog.getCreationOrder();
                for (int i1 = dialogTimeouts.size() - 1; i1 >= 0; i1--) {
                    DialogTimeoutTask existing = (DialogTimeoutTask) dialogTimeouts.get(i1);
                    if (existing.id == id) {
                        if (!existing.finished) {
                            existing.cancel();
                            cancelledExisting = true;
                        }
                        dialogTimeouts.removeElementAt(i1);
                    }
                }
                // The new task is added under timeoutsLock but scheduled after the lock is
                // released.
                dialogTimeouts.add(task);
            }
            TaskScheduler.getInstance().schedule(task, !cancelledExisting);
        }
    }

    /**
     * Closing a meter view makes the meter recalculate, then the photo inspection processor is
     * told about the closed UI.
     */
    private void onUiClosed(ListItemBase ui) {
        if (ui instanceof TaxometerView) {
            ru.calbeto.taxi.driver.app.fare.TaxometerController taximeter = this.taximeter;
            if (taximeter != null) {
                taximeter.recalculate();
            }
        }
        PhotoInspectionProcessor.getInstance().onDialogDismissed(ui);
        notifyUiClosed(ui);
    }

    private void notifyUiClosed(ListItemBase ui) {
        PhotoInspectionProcessor.getInstance().onDialogDismissed(ui);
    }

    /**
     * The UI is added under uiLock and announced as event 13 after the lock is released.
     */
    private void addHistoryUi(ListItemBase ui) {
        synchronized (uiLock) {
            historyUis.add(ui);
        }
        sendEvent(new Message2(13, ui));
    }

    /**
     * Runs after packets 1 and 3: announces event 26, resends unconfirmed packets and marks the
     * link as connected; unless keepTables, pending table loads are retried. Listeners are
     * notified once per connection because connectEventRaised blocks repeats until the link drops.
     */
    private void raiseConnectToServerEvent(boolean keepTables) {
        sendEvent(new Message2(26, "raiseConnectToServerEvent: true"));
        resendPendingPackets();
        onChangedServerConnection(true);
        if (!keepTables) {
            TableStorage.getInstance().retryPending();
        }
        Object[] listeners;
        // The listener list is copied under the lock so the notifying thread iterates a snapshot
        // while listeners may still be added.
        synchronized (listenersLock) {
            if (connectEventRaised) {
                return;
            }
            connectEventRaised = true;
            // The NotifyConnectionTask thread is started once per service lifetime; later
            // connections only notify the reconnect listeners.
            if (!connectThreadStarted) {
                connectThreadStarted = true;
                new Thread(new NotifyConnectionTask(this),
                        "Уведомление слушателей об изменении состояния подключения").start();
            }
            if (reconnectListeners == null) {
                return;
            }
            listeners = reconnectListeners.toArray();
        }
        if (listeners != null && listeners.length != 0) {
            new Thread(new NotifyListenersTask(this, listeners),
                    "Уведомление слушателей об изменении состояния подключения").start();
        }
    }

    /**
     * The previous active UI is triggered but not released: its dialog timeout keeps running and
     * no close event is sent for it.
     */
    private void setActiveUi(ListItemBase ui) {
        ui.setSelected(true);
        synchronized (uiLock) {
            if (this.activeUi != null) {
                this.activeUi.onTrigger();
            }
            this.activeUi = ui;
        }
        showUi(ui);
    }

    /**
     * Acts only on a change of state. The first switch to connected after resetConnectionState
     * sends request 84 and returns without a signal or event; later changes play signal 6 or 5 and
     * send event 26 or 27.
     */
    private void onChangedServerConnection(boolean connected) {
        if (serverConnected != connected) {
            if (!connected) {
                // Clearing the flag lets raiseConnectToServerEvent notify listeners again on the
                // next connection.
                connectEventRaised = false;
            }
            if (connected && !stateRequested) {
                serverConnected = true;
                stateRequested = true;
                sendPacketAsync(new UnknownPacket(84), false);
                return;
            }
            serverConnected = connected;
            playSignal(!connected ? 5 : 6);
            sendEvent(new Message2(connected ? 26 : 27, "onChangedServerConnection"));
        }
    }

    /**
     * Dialogs with type id 22 and a JSON label go to the question screens through MessageSender as
     * event 66: name "auction" becomes a RouteMessage and "assign_order" an OrderMessage. Every
     * other UI, including a type-22 dialog with another name, reaches the handlers as event 37.
     * Any dialog first brings the activity forward.
     */
    private void showUi(ListItemBase ui) {
        if (ui instanceof OptionsGroup) {
            bringActivityToFront();
            OptionsGroup dialog = (OptionsGroup) ui;
            // the dialog's JSON is the screen's label (tag 236), its arrival time the countdown's start
            if (dialog.getTypeId() == 22 && !FormatUtils.isEmpty(dialog.getLabel())) {
                JSONObject js = JsonUtils.parse(dialog.getLabel());
                String dialogType = JsonUtils.get(js, "name", "");
                if (js != null) {
                    int terminalId = JsonUtils.get(js, "list_id", 0);
                    String serverOrderId = JsonUtils.get(js, "order_id", "");
                    short timeCommandCode = (short) JsonUtils.get(js, "time_command_code", 0);
                    short timeoutCommandCode = (short) JsonUtils.get(js, "cancel_command", 0);
                    if (dialogType.equalsIgnoreCase("auction")) {
                        CommandData timeoutToTake = JsonUtils.get(js, "time", CommandData.EMPTY);
                        CommandData myPriceSrc = JsonUtils.get(js, "price", CommandData.EMPTY);
                        // The order's number is read from the dialog's first item, so these
                        // dialogs must carry at least one ListItem2.
                        String trackNumber = ((ListItem2) dialog.getItems().elementAt(0)).text;
                        RouteModel auctionData = new RouteModel(serverOrderId, trackNumber, timeoutToTake,
                                myPriceSrc, 15, terminalId, timeCommandCode, timeoutCommandCode);
                        RouteMessage question = new RouteMessage(auctionData);
                        MessageSender.send(new Message2(66, question));
                        return;
                    }
                    if (dialogType.equalsIgnoreCase("assign_order")) {
                        Vector myTimes = new Vector<>();
                        try {
                            if (js.has("times")) {
                                JSONArray jsTimes = js.getJSONArray("times");
                                for (int i1 = 0; i1 < jsTimes.length(); i1++) {
                                    JSONObject jsTime = jsTimes.getJSONObject(i1);
                                    int timeValue = jsTime.getInt("id");
                                    String timeText = jsTime.getString("name");
                                    myTimes.add(new CommandData(timeValue, timeText));
                                }
                            }
                        } catch (JSONException e1) {
                            AppLog.logError(e1);
                        }
                        // -1 stands for a missing timeout_to_take, the same default JsonUtils
                        // returns for absent keys here.
                        int cancelTimeToTake = JsonUtils.get(js, "timeout_to_take", -1);
                        String orderTime = JsonUtils.get(js, "timestamp", "");
                        String trackNumber = ((ListItem2) dialog.getItems().elementAt(0)).text;
                        long orderUniqueNumber = dialog.getLabelTime();
                        int selectedTime = 0;
                        // time_command_code defaults to 0, so the first "times" entry is chosen
                        // only when the code is negative; e.g. code -1 with times [{id:5},{id:10}]
                        // selects 5.
                        if (timeCommandCode >= 0) {
                            selectedTime = timeCommandCode;
                        } else if (myTimes.size() > 0) {
                            selectedTime = ((CommandData) myTimes.elementAt(0)).command;
                        }
                        Integer timeCode = selectedTime;
                        OrderModel assignData = new OrderModel(serverOrderId, trackNumber,
                                cancelTimeToTake, orderUniqueNumber, myTimes, timeCode, terminalId, timeCommandCode,
                                timeoutCommandCode);
                        if (!FormatUtils.isEmpty(orderTime)) {
                            assignData.title = orderTime;
                        }
                        OrderMessage question = new OrderMessage(assignData);
                        MessageSender.send(new Message2(66, question));
                        return;
                    }
                }
            }
        }
        sendEvent(new Message2(37, ui));
    }

    public static String stripHttpPrefix(String address) {
        return !FormatUtils.isBlankString(address) && address.toLowerCase().startsWith("http://") ? address.substring(7)
                : address;
    }

    /**
     * Events for the last registered handler only, used by sendEvent.
     */
    private boolean isLastHandlerEvent(int type) {
        return type == 9 || type == 2 || type == 8 || type == 800 || type == 1;
    }

    /**
     * 8000 (postPriorityNotification) goes to the first handler only and is checked before every
     * other rule.
     */
    private boolean isTopPriorityEvent(int type) {
        return type == 8000;
    }

    /**
     * Events for the first handler only, used by sendEvent.
     */
    private boolean isFirstHandlerEvent(int type) {
        return type == 13 || type == 11 || type == 29;
    }

    /**
     * Rebuilds the foreground notification with a new small and large icon; startForeground with
     * the same id replaces the shown notification.
     */
    private void updateForegroundNotification(int icon) {
        notificationIntent = new Intent(this, getMainActivityClass());
        notificationIntent.putExtra("start_activity_from_service", true);
        // Unlike startForegroundNotification this intent has no FLAG_ACTIVITY_NEW_TASK, only
        // CLEAR_TOP.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder = new NotificationCompat.Builder(this);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        notificationBuilder.setSmallIcon(icon).setLargeIcon(bitmap).setContentTitle((CharSequence) getNotificationTitle()).setContentText(getNotificationText())
                .setContentIntent(contentIntent).setDeleteIntent(contentIntent).setWhen(System.currentTimeMillis()).setChannelId(getPackageName());
        notification = notificationBuilder.build();
        startForeground(getNotificationId(), notification);
    }

    private void sendValueEvent(int value) {
        sendEvent(new Message2(50, Integer.valueOf(value)));
    }

    /**
     * Event 41 goes out only when the state actually changes.
     */
    private void setServerState(int state) {
        if (serverState != state) {
            serverState = state;
            sendEvent(new Message2(41, Integer.valueOf(serverState)));
        }
    }

    private void saveLastConnectedServer(String server) {
        preferences.edit().putString("last_connected_server", server).commit();
    }

    private String resolveServerAddressById(String host) {
        String response = HttpClient.get(buildServerAddressUrl(stripHttpPrefix(host),
                DriverSettings.getInstance().getStringSetting(this, "saas_id", "")));
        if (!FormatUtils.isBlankString(response)) {
            ServerResponse addressResponse = new ServerResponse(response);
            if (!addressResponse.isError()) {
                return stripHttpPrefix(addressResponse.getServer());
            }
        }
        return "";
    }

    /**
     * Queues the update link with DownloadManager into an update folder under the public Downloads
     * directory, creating the folders as needed. Each failed step shows an update error through
     * showUpdateError and stops.
     */
    private void downloadUpdate(String link) {
        try {
            String fileName = link.substring(link.lastIndexOf(47) + 1);
            if (FormatUtils.isBlankString(fileName)) {
                showUpdateError("Не указан файл для обновления");
                return;
            }
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                showUpdateError("Отсутствует доступ к карте памяти");
                return;
            }
            File maxDir = new File(dir.getAbsolutePath() + "/maxima");
            if (!maxDir.exists() && !maxDir.mkdir()) {
                showUpdateError("Невозможно создать папку для обновления: " + maxDir.getAbsolutePath());
                return;
            }
            File updDir = new File(maxDir.getAbsolutePath() + "/update");
            if (!updDir.exists() && !updDir.mkdir()) {
                showUpdateError("Невозможно создать папку для обновления: " + updDir.getAbsolutePath());
                return;
            }
            if (!updDir.canWrite()) {
                showUpdateError("Невозможно сохранить обновление: " + updDir.getAbsolutePath());
                return;
            }
            updateFilePath = updDir.getAbsolutePath() + "/" + fileName;
            // An existing file of the same name is deleted first; when that fails the download is
            // not queued.
            if (FileUtils.exists(updDir.getAbsolutePath(), fileName) && !new File(updateFilePath).delete()) {
                showUpdateError("Невозможно удалить существующий файл: " + updateFilePath);
                return;
            }
            Uri uri = Uri.parse(link);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            // A download queued earlier is removed before the new one, since downloadId holds a
            // single id.
            if (downloadId != 0L) {
                dm.remove(downloadId);
            }
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setAllowedOverRoaming(false);
            request.setTitle("Загрузка обновления");
            request.setShowRunningNotification(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "maxima/update/" + fileName);
            downloadId = dm.enqueue(request);
        } catch (Exception e1) {
            e1.printStackTrace();
            showUpdateError("Ошибка при запуске обновления: " + e1.getMessage());
        }
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Order matters: stopping is set first so connect and onStartCommand refuse new work, then
     * signals, connection, monitors, GPS and the scheduler are stopped and event 39 goes out.
     * stopSelf runs in the finally, even when a step throws.
     */
    public void shutdown() {
        try {
            stopping = true;
            soundSignals.onTrigger();
            connection.disconnect();
            stopTerminalMonitor();
            stopConnectionWatchdog();
            gpsManager.stopListening();
            TrackingController.getInstance().stop();
            if (stateMonitor != null) {
                stateMonitor.markDone();
                stateMonitor = null;
            }
            if (optionalMonitor != null) {
                optionalMonitor.cancel();
                optionalMonitor = null;
            }
            TaskScheduler.getInstance().stop();
            sendEvent(new Message2(39));
        } finally {
            stopSelf();
        }
    }

    /**
     * Each call pairs a signal type with its enabled-setting key and its sound-setting key, which
     * is the enabled key plus 100000 (e.g. 156 and 100156); failures are logged and leave the
     * remaining signals unregistered.
     */
    protected void initSignals() {
        try {
            SoundManager signals = getSoundSignals();
            signals.init(this);
            SettingsStore settings = DriverSettings.getInstance().getPreferencesHelper(this);
            registerSignal(signals, settings, 15, 156, 100156);
            registerSignal(signals, settings, 4, 145, 100145);
            registerSignal(signals, settings, 3, 144, 100144);
            registerSignal(signals, settings, 5, 146, 100146);
            registerSignal(signals, settings, 6, 147, 100147);
            registerSignal(signals, settings, 7, 148, 100148);
            registerSignal(signals, settings, 8, 149, 100149);
            registerSignal(signals, settings, 1, 142, 100142);
            registerSignal(signals, settings, 2, 143, 100143);
            registerSignal(signals, settings, 9, 150, 100150);
            registerSignal(signals, settings, 10, 151, 100151);
            registerSignal(signals, settings, 11, 152, 100152);
            registerSignal(signals, settings, 12, 153, 100153);
            registerSignal(signals, settings, 13, 154, 100154);
            registerSignal(signals, settings, 14, 155, 100155);
        } catch (Exception e1) {
            AppLog.logErrorException("Ошибка при инициализации сигналов", e1);
        }
    }

    /**
     * Creates the connection and its processing thread once; connectionLock keeps two callers from
     * starting two processors.
     */
    void startPacketProcessor() {
        synchronized (connectionLock) {
            if (connection == null) {
                connection = getConnection();
                packetProcessor = createPacketProcessor(connection);
                packetProcessorThread = new Thread(null, packetProcessor,
                        "Обработка полученых от сервера пакетов");
                packetProcessorThread.start();
            }
        }
    }

    protected void registerPlugins() {
        PluginManager.getInstance().init(this, this);
        PhotoInspectionProcessor.getInstance().attach(this, this);
    }

    /**
     * Synchronized on this, a different lock from connectionLock, so it also guards callers that
     * don't hold connectionLock.
     */
    protected synchronized Connection getConnection() {
        if (connection == null) {
            connection = new Connection(createPacketFactory(), this, this);
        }
        return connection;
    }

    protected PacketFactory createPacketFactory() {
        return new PacketFactory(this);
    }

    public final boolean isForeground() {
        return foreground;
    }

    protected String getNotificationTitle() {
        return getString(R.string.app_name);
    }

    protected String getNotificationText() {
        return getString(R.string.app_description);
    }

    public Class getMainActivityClass() {
        return MainActivity.class;
    }

    public int getNotificationId() {
        return 7770;
    }

    /**
     * Marks the attempt as a first connection and clears an earlier cancellation, which would
     * otherwise make connectAsync return at once.
     */
    public void login() {
        AppLog.logInfo("Подключаемся к сереверу (login)");
        initialConnect = true;
        connectCancelled = false;
        connectAsync();
    }

    /**
     * Each call starts a new ConnectTask thread; a cancelled attempt starts none.
     */
    public void connectAsync() {
        if (connectCancelled) {
            AppLog.logInfo("Процесс подключения отменён: connectAsync()");
            return;
        }
        AppLog.logInfo("Подключаемся к серверу isInitial: " + initialConnect);
        new Thread(new ConnectTask(this)).start();
    }

    public void connect() {
        connect(initialConnect);
    }

    /**
     * Removes the queued update download from DownloadManager, if one is queued.
     */
    public void cancelUpdateDownload() {
        if (downloadId != 0L) {
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
        }
    }

    /**
     * Accepts the update offer: the prompt is removed, request 77 is sent, updating is set and a
     * message with button 99 is shown; sendAnswer treats message 99 with a queued download as
     * cancelling it.
     */
    public void startUpdate() {
        ButtonPairRow prompt = updatePrompt;
        if (prompt != null) {
            removeUi(prompt.getCreationOrder());
        }
        sendPacketAsync(new UnknownPacket(77), false);
        updating = true;
        endLongOperation();
        MessageUi updateFinishUi = new MessageUi(getString(R.string.updating),
                getString(R.string.updating_in_progress), new CancelUpdateClickListener(this), null);
        updateFinishUi.buttons = new Hashtable<>();
        updateFinishUi.buttons.put(99, "Отменить");
        addHistoryUi(updateFinishUi);
    }

    /**
     * Drops the prompt and the download, sends event 39 and shuts the service down.
     */
    void cancelUpdate() {
        ButtonPairRow prompt = updatePrompt;
        if (prompt != null) {
            removeUi(prompt.getCreationOrder());
        }
        cancelUpdateDownload();
        sendEvent(new Message2(39));
        shutdown();
    }

    /**
     * Stops the update timer without replacing it; called when the last update part has arrived.
     */
    void stopUpdateTimeout() {
        synchronized (updateLock) {
            if (updateTimeoutTask != null) {
                TaskScheduler.getInstance().unschedule(updateTimeoutTask);
            }
        }
    }

    /**
     * Replaces the update timer, so the timeout counts from the most recent part.
     */
    void restartUpdateTimeout() {
        synchronized (updateLock) {
            if (updateTimeoutTask != null) {
                TaskScheduler.getInstance().unschedule(updateTimeoutTask);
            }
            updateTimeoutTask = new UpdateMonitor(this);
            TaskScheduler.getInstance().schedule(updateTimeoutTask, false);
        }
    }

    /**
     * Model kinds 0 and 2 do not count as working; a null model doesn't either.
     */
    public boolean isWorkingModel() {
        AppState model = this.model;
        return model != null && model.getKind() != 0 && this.model.getKind() != 2;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    /**
     * Zeroing both ping clocks makes isConnectionAlive start measuring afresh on the next check.
     */
    public void disconnectFromServer() {
        AppLog.logVerbose("DisconnectFromServer");
        pingStartTime = 0L;
        lastServerResponseTime = 0L;
        connection.disconnect();
        stopConnectionWatchdog();
    }

    /** The driver confirmed the end of the ride on the meter's screen (TaxometerFragment): the order goes on to payment (command 18, ride -> 6). */
    public void resetOrder() {
        TaxometerController.getInstance().onCommand(18);
        // the ride is over: the meter stops with its final totals, which the payment keeps
        if (taximeter != null && TaxometerController.getInstance().getState() == 6) {
            taximeter.finishOrder();
        }
    }

    /**
     * Resets the meter and refreshes driver data with code 18; does nothing without a meter.
     */
    public void resetTaximeter() {
        ru.calbeto.taxi.driver.app.fare.TaxometerController taximeter = this.taximeter;
        if (taximeter != null) {
            taximeter.reset();
            DriverData.getInstance().refresh(18);
        }
    }

    /**
     * Does nothing without a meter or when it is already running; otherwise starts it, registers
     * this service for meter updates, recalculates and sends event 35.
     */
    public void startTaximeter() {
        ru.calbeto.taxi.driver.app.fare.TaxometerController taximeter = this.taximeter;
        if (taximeter != null) {
            if (!taximeter.isNotRunning()) {
                return;
            }
            this.taximeter.start();
            DriverData.getInstance().addTaximeterListener(this);
            this.taximeter.recalculate();
            sendEvent(new Message2(35));
        }
    }

    /** Stop with the client (the meter screen's 33): the panel offers "continue" and the meter counts idle. */
    public void startOrderTracking() {
        TaxometerController.getInstance().pauseTaxometer(this);
        if (taximeter != null) {
            taximeter.beginSwitch();
            taximeter.recalculate();
        }
    }

    /** Continue (50): the panel and the meter go back to the part that ran before the stop. */
    public void stopOrderTracking() {
        TaxometerController.getInstance().resumeTaxometer(this);
        if (taximeter != null) {
            taximeter.finishSwitch();
            taximeter.recalculate();
        }
    }

    /**
     * Mirror of startTaximeter: a meter that isn't running is left alone; otherwise it is stopped
     * and this service is unregistered from its updates.
     */
    public void stopTaximeter() {
        ru.calbeto.taxi.driver.app.fare.TaxometerController taximeter = this.taximeter;
        if (taximeter != null) {
            if (taximeter.isNotRunning()) {
                return;
            }
            this.taximeter.stop();
            DriverData.getInstance().removeTaximeterListener(this);
            sendEvent(new Message2(35));
        }
    }

    @Override
    public NotificationManager getNotificationManager() {
        return notificationManager;
    }

    /**
     * Registers this service as both error handler and packet handler, so every incoming packet
     * reaches handle().
     */
    protected PacketProcessor createPacketProcessor(Connection connection) {
        PacketProcessor processor = new PacketProcessor(connection, this);
        processor.setErrorHandler(this);
        processor.addHandler(this);
        return processor;
    }

    /**
     * Creates the meter on first call only; later calls return the existing meter whatever tariff
     * they pass. The driver guid stamped here lets setModel tell whether an order switch stays
     * with the same driver.
     */
    @Override
    public ru.calbeto.taxi.driver.app.fare.TaxometerController getCostSummary(OrderRecord tariff) {
        if (taximeter == null) {
            taximeter = new ru.calbeto.taxi.driver.app.fare.TaxometerController(this, tariff);
            taximeter.driverGuid = DriverData.getInstance().getDriverGuid();
        }
        return taximeter;
    }

    /**
     * Failures are reported and give null rather than an exception.
     */
    public Row loadTableRow(short tableId, String rowId, int mode, boolean force) {
        try {
            return TableStorage.getInstance().getRowFiltered(tableId, rowId, (byte) mode, force, true);
        } catch (Exception e1) {
            ErrorReporter.report("Ошибка при загрузке строки id=" + rowId + " таблицы с id=" + (int) tableId, e1);
            return null;
        }
    }

    /**
     * Sends the pressed button's caption as a byte-string message of kind 2.
     */
    @Override
    public void sendDialogAnswer(byte dialogId, String buttonCaption) {
        postPacket(new ru.calbeto.packet2.ByteStringMessage((byte) 2, buttonCaption));
    }

    @Override
    public void reportMismatch(byte dialogId, String source, byte length) {
        postPacket(new ru.calbeto.taxi.driver.packet.NotifyPacket((byte) 3, source, length));
    }

    @Override
    public void onPluginEvent(int eventId) {}

    /**
     * Coordinates are attached only when they are not zero, and locationFlags travels in the
     * packet's itemCount field; the packet is marked high priority.
     */
    @Override
    public void sendCommand(int messageId, double latitude, double longitude, int locationFlags) {
        ru.calbeto.packet2.CommandPacket packet = new ru.calbeto.packet2.CommandPacket(messageId, 0);
        if (!GeoUtils.isZeroCoordinate(Double.valueOf(latitude), Double.valueOf(longitude))) {
            packet.latitude = latitude;
            packet.longitude = longitude;
            packet.itemCount = locationFlags;
        }
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    /**
     * Answer to message 99 while an update download is queued cancels the update; every other
     * answer is sent as a command packet.
     */
    public void sendAnswer(int messageId, int answer) {
        if (messageId == 99 && downloadId != 0L) {
            cancelUpdate();
        } else {
            sendPacketAsync(new ru.calbeto.packet2.CommandPacket(messageId, answer), false);
        }
    }

    /**
     * answerType 2 goes to the photo inspection processor, 3 to the plugins; other types are
     * dropped.
     */
    protected void onExternalAnswer(int messageId, int answerType, int eventId) {
        if (answerType == 2) {
            PhotoInspectionProcessor.getInstance().onPhotoUploaded(messageId, eventId);
        } else if (answerType == 3) {
            PluginManager.getInstance().onAnswer(messageId, eventId);
        }
    }

    /**
     * Posts a separate notification under the caller's id; reusing an id replaces the earlier one.
     */
    @Override
    public void showNotification(int id, int icon, String title, long when, String text) {
        Intent intent = new Intent(this, getMainActivityClass());
        intent.putExtra("start_activity_from_service", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(icon).setChannelId(getPackageName());
        builder.setContentTitle((CharSequence) title);
        builder.setContentText(text);
        builder.setWhen(when);
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }

    /**
     * Sends 601 with the text, then 602 every 2 s for times rounds, then 603, blocking the calling
     * thread; e.g. times 3 takes about 6 s. The finally restores the brightness read at the start
     * with event 600, even when a step throws.
     */
    @Override
    public void onStatus(int times, String text) {
        if (model == null) {
            return;
        }
        int brightness = DriverSettings.getInstance().getBrightness();
        try {
            try {
                sendEvent(new Message2(601, text));
                for (int i1 = 0; i1 < times; i1++) {
                    sendEvent(new Message2(602));
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e2) {}
                }
                sendEvent(new Message2(603));
            } finally {
                sendEvent(new Message2(600, Integer.valueOf(brightness)));
            }
        } catch (Exception e1) {
            ErrorReporter.report("Ошибка при изменении подсветки экрана", e1);
        }
    }

    /**
     * Points go by the numeric zone id and zone rows by the lowercased guid; the points are
     * deleted first, as their count is computed before the zone delete in the format arguments.
     */
    void deleteTariffZone(int zoneID, String zoneIDGUID, SQLiteDatabase db) {
        int dPoints = db.delete("table_tariff_zone_points", "id_tariff_zone=?", new String[]{"" + zoneID});
        AppLog.logInfo(String.format("Удалены данные по %d тарифным зонам. Удалено точек: %d",
                Integer.valueOf(db.delete("table_tariff_zones", "id_guid=?", new String[]{zoneIDGUID.toLowerCase()})),
                Integer.valueOf(dPoints)));
    }

    public void sendListPacket(int listId, Vector items, boolean immediately) {
        sendPacketAsync(new ru.calbeto.packet2.RawPayloadMessage(listId, items), immediately);
    }

    /**
     * The answer is sent with a ListenerCallback wrapping callback.
     */
    @Override
    public void showDialog(int messageId, CommandData time, String text, ru.calbeto.messaging.ConnectionListener callback) {
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.OrderRequest(messageId, time, text), false, "", new ListenerCallback(this, callback));
    }

    /**
     * Sounds are muted while the model is of kind 2 or absent.
     */
    @Override
    public void alert(int signalId, boolean repeat, boolean force) {
        AppState model = this.model;
        if (model != null && model.getKind() != 2) {
            soundSignals.playSound(signalId, repeat, force, "");
        }
    }

    /**
     * Cancels the first task with the key; the task stays in the list until startDialogTimeout
     * replaces it.
     */
    void cancelDialogTimeout(long id) {
        synchronized (timeoutsLock) {
            if (dialogTimeouts != null && dialogTimeouts.size() > 0) {
                for (DialogTimeoutTask task : (Vector<DialogTimeoutTask>) dialogTimeouts) {
                    if (task.id == id) {
                        task.cancel();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void showTimedMessage(long id, String text) {
        sendEvent(new Message2(30, new TimedValue(id, text)));
    }

    /**
     * Sent as an immediate packet; ResultCallback carries dialogId to the reply.
     */
    public void sendDialogAnswers(long dialogId, Vector answers) {
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.OrderListRequest(answers), true, "", new ResultCallback(this, dialogId));
    }

    @Override
    public void launch(Intent intent, String errorText) {
        try {
            // A service context can start an activity only with FLAG_ACTIVITY_NEW_TASK; any
            // existing flags on the intent are replaced.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e1) {
            ErrorReporter.report(errorText + " (2)", e1);
        }
    }

    /**
     * With first, the handler is moved to the head of the list, and event 38 naming it goes to the
     * handlers already there before the move; re-adding the current head does nothing. Without
     * first, it is appended unless already present.
     */
    public void addHandler(Handler handler, boolean first) {
        synchronized (handlersLock) {
            if (first) {
                Handler current = null;
                if (handlers.size() > 0) {
                    current = (Handler) handlers.firstElement();
                }
                if (current != null && current == handler) {
                    return;
                }
                sendEvent(new Message2(38, handler));
                if (handlers.contains(handler)) {
                    handlers.remove(handler);
                }
                handlers.insertElementAt(handler, 0);
            } else if (!handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    @Override
    public void onSocketIOException(Exception e1) {
        AppLog.logVerbose("Ping: socketIOException() > " + e1.getMessage());
    }

    /**
     * A failed send is logged and a reconnect starts on a new thread.
     */
    @Override
    public void onErrorOnSendPacket(Exception e1, Packet packet, boolean retry) {
        AppLog.logError(e1);
        AppLog.logVerbose("Ping: errorOnSendPacket() > " + packet.getName() + " > " + e1.getMessage());
        connectAsync();
    }

    @Override
    public void showInfo(String text) {
        sendEvent(new Message2(1, text));
    }

    @Override
    public void setAddressLocation(String address, double latitude, double longitude) {
        DriverData.getInstance().setAddressLocation(address, latitude, longitude);
    }

    /**
     * Asks for the order's route (54, answered by 99); a send that fails tells the route screens (76).
     */
    public void requestOrderInfo(String orderId) {
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.PositionRequest(orderId, 0), false, "", new RouteInfoCallback(this));
    }

    /**
     * Skips empty numbers and the number sent last, comparing without case and ignoring state; the
     * finally refreshes driver data with code 31 even when nothing is sent.
     */
    public void sendOrderState(String orderNumber, int state) {
        try {
            if (FormatUtils.isEmpty(orderNumber) || lastOrderState.equalsIgnoreCase(orderNumber)) {
                return;
            }
            lastOrderState = orderNumber == null ? "" : orderNumber;
            sendPacketAsync(new ru.calbeto.taxi.driver.packet.PositionRequest(orderNumber, state), false);
        } finally {
            DriverData.getInstance().refresh(31);
        }
    }

    /**
     * Key and value are sent as a confirmed packet, so it stays pending until acknowledged.
     */
    public void sendPairValue(String key, String value) {
        ru.calbeto.taxi.driver.packet.LoginRequest packet = new ru.calbeto.taxi.driver.packet.LoginRequest(key, value);
        packet.needsConfirmation = true;
        sendPacketAsync(packet, false);
    }

    @Override
    public void onTripCompleted(String orderId, String tariff, double cost, int distance, int time, long startTime,
            int waitTime, int stops, long lastUpdate) {
        DriverData.getInstance().updateTaximeter(orderId, tariff, (int) cost, distance, time, startTime, waitTime,
                stops, lastUpdate);
        // the meter's figures per zone, kept for the order's restore (TaxometerController.restoreTaxometer) once the
        // ride's start has created or restored them: a start's first recount must not count as the ride's saved figures
        if (orderId != null && orderId.equals(TaxometerController.getInstance().taxometerDataOrderId)) {
            TaxometerController.getInstance().saveTaxometerData(orderId, tariff, (int) cost, distance, time, startTime,
                    waitTime, stops, lastUpdate);
        }
    }

    @Override
    public void onMessage(String title, String text, int icon) {
        sendEvent(new Message2(800, new NotificationData(title, text, icon)));
    }

    /**
     * Broadcasts action with category and the text in extra "extra" through the application
     * context.
     */
    public void sendBroadcastEvent(String category, String action, String extra) {
        getApplicationContext().sendBroadcast(new Intent(action).addCategory(category).putExtra("extra", extra));
    }

    /**
     * Initializes the default Firebase app with the given values; failures are logged and not
     * rethrown.
     */
    public void initFirebase(String applicationId, String apiKey, String databaseUrl, String senderId,
            String storageBucket) {
        try {
            Log.v("MaximaTaxi.Driver", "FCM Start FirebaseApp");
            FirebaseApp.initializeApp(getApplicationContext(),
                    new FirebaseOptions.Builder().setApplicationId(applicationId).setApiKey(apiKey).setDatabaseUrl(databaseUrl).setGcmSenderId(senderId)
                            .setStorageBucket(storageBucket).build());
        } catch (Exception e1) {
            AppLog.logErrorException("Ошибка при инициализации FCM", e1);
        }
    }

    /**
     * Needs a meter already created by getCostSummary; sets tariff, pause offset and costs, then
     * starts it through startTaximeter.
     */
    @Override
    public void startTaxometer(String tariffId, OrderRecord tariff, int pauseMillis, double startCost,
            double costPerKm, double costPerMinute) {
        taximeter.setOrder(tariffId, tariff);
        taximeter.addOffset(pauseMillis);
        taximeter.setMinimumCost(startCost);
        taximeter.setExtraCost(costPerKm);
        taximeter.setSurcharge(costPerMinute);
        startTaximeter();
    }

    public void sendAuctionAnswer(String orderId, CommandData time, CommandData price) {
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.RouteRequest(orderId, time, price), false, "", new WindowStateListener(this));
    }

    /**
     * A packet handler error reconnects on the calling thread.
     */
    @Override
    public void onError(Throwable e1) {
        AppLog.logWarning("Переподключиться к серверу из-за ошибки в обработчике пакетов", e1);
        reconnect();
    }

    public void passPluginList(ArrayList list) {
        PluginManager.getInstance().setItems(list);
    }

    /**
     * Applies resource items from packet 15: kind 1 stores a string resource, kinds 2 and 3 a
     * binary one. Resource 20007 is saved at once and followed by a disconnect and a reconnect. An
     * unknown kind shows error 159 with its id and returns before the final saveResources.
     */
    public void applyConfig(Vector items) {
        if (items != null) {
            for (ResourceRef item : (Vector<ResourceRef>) items) {
                switch (item.kind) {
                    case 1:
                        ResourceStore.putResource(this, item.id, item.payload);
                        if (item.id == 20007) {
                            ResourceStore.saveResources(this);
                            disconnectFromServer();
                            connect();
                        }
                        continue;
                    case 2:
                    case 3:
                        ResourceStore.putBinaryResource(item.id, item.kind, item.flags, item.payload);
                        continue;
                    default:
                        showError(FormatUtils.fillPlaceholders(ResourceStore.getString(this, (short) 159), String.valueOf(item.id)));
                        AppLog.logError(FormatUtils.fillPlaceholders(ResourceStore.getString(this, (short) 159), String.valueOf(item.id)));
                        return;
                }
            }
            ResourceStore.saveResources(this);
        }
    }

    public void updateListData(Vector items, long timestamp, int listId, int total, int offset, int limit, int mode,
            int sort, int filter, int flags, Hashtable extras) {
        PhotoInspectionProcessor.getInstance().startInspection(items, timestamp, listId, total, offset, limit, mode, sort, filter,
                flags, extras);
    }

    /**
     * Routes an event to the registered handlers as what 0 with the Message2 as obj. 8000 goes to
     * the first handler, 9, 2, 8, 800 and 1 to the last, 13, 11 and 29 to the first, and
     * everything else to all; with no handlers the event is dropped.
     */
    protected void sendEvent(Message2 message) {
        synchronized (handlersLock) {
            if (handlers.isEmpty()) {
                return;
            }
            Handler handler;
            Message msg;
            if (isTopPriorityEvent(message.command)) {
                handler = (Handler) handlers.firstElement();
                msg = handler.obtainMessage(0, message);
            } else if (isLastHandlerEvent(message.command)) {
                handler = (Handler) handlers.lastElement();
                msg = handler.obtainMessage(0, message);
            } else {
                if (!isFirstHandlerEvent(message.command)) {
                    for (Handler h2 : (Vector<Handler>) handlers) {
                        h2.sendMessage(h2.obtainMessage(0, message));
                    }
                    return;
                }
                handler = (Handler) handlers.firstElement();
                msg = handler.obtainMessage(0, message);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * With no model the action runs at once; otherwise command 166 is sent and CompletionCallback
     * is handed the action.
     */
    public void confirmExit(Task action) {
        try {
            if (getModel() == null) {
                action.execute();
            } else {
                sendPacketAsync(new ru.calbeto.packet2.CommandPacket(166, 0), true, "", new CompletionCallback(this, action));
            }
        } catch (Exception e1) {
            AppLog.logError(e1);
        }
    }

    @Override
    public void onNoConnectionForPacketSend(Packet packet) {
        AppLog.logVerbose("Ping: noConnectionForPacketSend() > " + packet.getName());
    }

    protected void sendPacket(Packet packet, PacketListener listener) {
        sendPacket(packet, packet.needsConfirmation, listener);
    }

    @Override
    public void onPacket(Packet packet, boolean success) {}

    protected void sendPacketAsync(Packet packet, boolean immediately, String notificationText) {
        sendPacketAsync(packet, immediately, notificationText, null);
    }

    /**
     * Every packet gets its own thread, so the order of separate calls is not preserved on the
     * wire.
     */
    protected void sendPacketAsync(Packet packet, boolean immediately, String notificationText,
            PacketListener listener) {
        new Thread(new PacketSender(this, notificationText, immediately, packet, listener)).start();
    }

    /**
     * Inside an OrderState the driver guid is stamped on the packet. Tracking happens before the
     * send, so a fast confirmation already finds the packet in pendingPackets.
     */
    protected void sendPacket(Packet packet, boolean track, PacketListener listener) {
        if (packet != null) {
            AppState model = this.model;
            if (model != null && model instanceof OrderState) {
                packet.driverGuid = DriverData.getInstance().getDriverGuid();
            }
        }
        if (track) {
            trackPacket(packet);
        }
        connection.send(packet, listener);
    }

    /**
     * Packet decoding errors are shown; during a first connection a failed-connection message
     * follows.
     */
    @Override
    public void onPacketError(ProtocolException m1) {
        AppLog.logWarning("Ошибка при обработке пакета с сервера", m1);
        showError("Ошибка при обработке пакета с сервера: " + m1.getMessage());
        if (initialConnect) {
            showError("Подключение к серверу не удалось");
        }
    }

    @Override
    public void sendPart(ChunkedTrackMessage packet) {
        // once the part has gone out, MmsSender moves on to the next one
        sendPacketAsync(packet, false, "", MmsSender.getInstance().partListener());
    }

    @Override
    public void registerConnectionListener(EnabledListener listener) {
        addReconnectListener(listener);
    }

    @Override
    public void onTableLoaded(Table table) {
        if (table != null) {
            sendEvent(new Message2(19, table));
        }
    }

    @Override
    public void onRowLoaded(Row row) {
        sendEvent(new Message2(20, row));
    }

    /**
     * Swaps the model that drives the UI. Under uiLock the active and history UIs are released,
     * the new model's screen becomes mainUi and the old main screen is closed, then the new
     * screen's dialog timeout starts. Outside the lock the old model closes; a null model also
     * stops the terminal monitor and scheduler and resets the connection, while any other model
     * sends event 12 when notify is set.
     */
    public void setModel(AppState newModel, boolean notify) {
        if (newModel == this.model) {
            return;
        }
        AppState oldModel;
        synchronized (uiLock) {
            oldModel = this.model;
            this.model = newModel;
            if (activeUi != null) {
                releaseUi(activeUi);
                activeUi = null;
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) historyUis) {
                    releaseUi(ui);
                }
            }
            historyUis.clear();
            ListItemBase oldMainUi = this.mainUi;
            this.mainUi = newModel == null ? null : newModel.getCurrentScreen();
            if (oldMainUi != null) {
                if (oldMainUi instanceof OptionsGroup) {
                    OptionsGroup dialog = (OptionsGroup) oldMainUi;
                    cancelDialogTimeout(dialog.getTypeId() != 0 ? dialog.getTypeId() : dialog.getCreationOrder());
                }
                if (oldMainUi instanceof OptionsGroup) {
                    ((OptionsGroup) oldMainUi).closing = true;
                }
                try {
                    oldMainUi.onTrigger();
                } finally {
                    if (oldMainUi instanceof OptionsGroup) {
                        ((OptionsGroup) oldMainUi).closing = false;
                    }
                }
                // Between two OrderStates of the same driver only the photo processor is told;
                // other switches also recalculate the meter when a meter view closes.
                if (oldModel != null && oldModel instanceof OrderState && newModel != null
                        && newModel instanceof OrderState && taximeter != null
                        && taximeter.driverGuid.equals(DriverData.getInstance().getDriverGuid())) {
                    notifyUiClosed(oldMainUi);
                } else {
                    onUiClosed(oldMainUi);
                }
            }
            startUiTimeout(this.mainUi);
        }
        if (oldModel != null) {
            oldModel.close(newModel);
            // An OrderState successor keeps the meter, so it carries over an order-to-order
            // switch; any other model clears driver data and stops and drops the meter.
            if (!(newModel instanceof OrderState)) {
                DriverData.getInstance().clearDriver();
                ru.calbeto.taxi.driver.app.fare.TaxometerController taximeter = this.taximeter;
                if (taximeter != null) {
                    taximeter.stop();
                    DriverData.getInstance().releaseTaximeter();
                    this.taximeter = null;
                }
            }
        }
        if (this.model == null) {
            stopTerminalMonitor();
            TaskScheduler.getInstance().stop();
            resetConnectionState();
        } else if (notify) {
            sendEvent(new Message2(12, new ModelChange(oldModel, newModel)));
        }
    }

    @Override
    public void onItem(ListItemBase ui) {
        removeUi(ui.getCreationOrder());
    }

    @Override
    public void closeDialog(OptionsGroup dialog) {
        closeUiAndRefresh(dialog);
    }

    /**
     * Needs a meter; called for the meter screen to recalculate it.
     */
    public void onTaximeterUi(TaxometerView ui) {
        taximeter.recalculate();
    }

    /**
     * Failures are reported, not thrown.
     */
    public void loadTable(short tableId, int version, boolean force) {
        try {
            TableStorage.getInstance().loadTable(tableId, version, true);
        } catch (Exception e1) {
            ErrorReporter.report("Ошибка при загрузке таблицы с id=" + (int) tableId, e1);
        }
    }

    public void setForegroundMode(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public void onCoordinatesUpdated(boolean unreliable, double latitude, double longitude, double speed, long time,
            int mockCount) {
        // Each fix is processed on its own thread so the GPS callback returns at once.
        new Thread(new SendRequestTask(this, unreliable, latitude, longitude, speed, time, mockCount)).start();
    }

    public void sendStringsPacket(String[] values, int type, int listId) {
        sendPacketAsync(new ru.calbeto.packet2.StringListPacket(listId, values, (byte) type), false);
    }

    /**
     * Turns a state packet into a model and returns false only when an order must wait for tariff
     * zones. An active packet only puts its list item on screen, unless the model is of kind 6.
     * Code 1 switches to DisconnectState unless already of kind 1, 2 clears the model, 6 builds an
     * OrderState, 17, 18 and 22 build modal, overlay and sheet states, and other codes change
     * nothing.
     */
    protected boolean applyState(ru.calbeto.packet2.StatusPacket statePacket) {
        AppState model = this.model;
        boolean forced = statePacket.active;
        boolean result = true;
        if (forced && model != null && model.getKind() != 6) {
            setActiveUi(statePacket.getListItem());
            return true;
        }
        AppState newModel;
        OrderState driverModel;
        switch (statePacket.getCode()) {
            case 1:
                if (this.model.getKind() != 1) {
                    setModel(new DisconnectState(this, this, this), true);
                }
                return result;
            case 2:
                driverModel = null;
                break;
            case 6:
                {
                    ru.calbeto.taxi.driver.packet.OrderMessage terminalState = (ru.calbeto.taxi.driver.packet.OrderMessage) statePacket;
                    OrderUpdate terminalData = DriverData.getInstance().getTerminalData();
                    Vector absentZones = new Vector<>();
                    OrderRecord tariffs = terminalData.getTariff();
                    // Each tariff's zone is looked up in the cache: hits are attached, misses
                    // (including crc mismatches, deleted by loadTariffZone) are collected; e.g.
                    // zones A and B with B's crc changed leave only B to request.
                    if (tariffs != null && tariffs.tariffs != null && tariffs.tariffs.size() > 0) {
                        for (TariffInfo zoneRef : (Vector<TariffInfo>) tariffs.tariffs) {
                            TariffZone zone = loadTariffZone(zoneRef.zoneName, zoneRef.time);
                            if (zone == null) {
                                absentZones.add(zoneRef.zoneName);
                                continue;
                            }
                            attachZone(tariffs, zone);
                        }
                    }
                    ru.calbeto.taxi.driver.app.taxometer.OrderInfo info = new ru.calbeto.taxi.driver.app.taxometer.OrderInfo(terminalData,
                            DriverData.getInstance().phone);
                    info.locationLat = terminalData.pickupLatitude;
                    info.locationLon = terminalData.pickupLongitude;
                    // Returning false makes onStatePacket skip its message and acknowledgement;
                    // onTariffZonesReceived sends the acknowledgement once the zones arrive.
                    if (absentZones.size() > 0) {
                        requestTariffZones(info, terminalState.getCount(), absentZones);
                        result = false;
                        sendEvent(new Message2(46));
                        return result;
                    }
                    driverModel = new OrderState(this, this, info);
                    break;
                }
            case 17:
                newModel = new ModalState(this, statePacket.getListItem(), statePacket.getCode());
                setModel(newModel, true);
                return result;
            case 18:
                newModel = new OverlayState(this, statePacket.getListItem(), statePacket.getCode());
                setModel(newModel, true);
                return result;
            case 22:
                newModel = new SheetState(this, statePacket.getListItem(), statePacket.getCode());
                setModel(newModel, true);
                return result;
            default:
                if (DefaultValues.isDisabled()) {
                    showError("Данное состояние не поддерживается: " + statePacket.getCode());
                }
                return result;
        }
        setModel(driverModel, true);
        return result;
    }

    /**
     * The old sound manager is released under signalsLock; initSignals then builds a new one
     * through getSoundSignals.
     */
    public void reinitSignals() {
        synchronized (signalsLock) {
            if (soundSignals != null) {
                soundSignals.onTrigger();
                soundSignals = null;
            }
        }
        initSignals();
    }

    public synchronized LockManager getLockManager() {
        if (lockManager == null) {
            lockManager = new LockManager();
        }
        return lockManager;
    }

    /**
     * Created lazily under signalsLock; the field is read again after the lock is released.
     */
    @Override
    public SoundManager getSoundSignals() {
        synchronized (signalsLock) {
            if (soundSignals == null) {
                soundSignals = new NotificationPlayer(this, this, this);
            }
        }
        return soundSignals;
    }

    /**
     * Disconnects, clears stateRequested so the next connection requests state again, zeroes the
     * server state and sends event 130.
     */
    @Override
    public void resetConnectionState() {
        disconnectFromServer();
        stateRequested = false;
        serverState = 0;
        sendEvent(new Message2(130));
    }

    @Override
    public boolean isReady() {
        return isForeground() && !stopping;
    }

    /**
     * A new session replaces any existing one; the getter and the end method are not synchronized.
     */
    public synchronized void beginRequestSession() {
        if (requestSession != null) {
            endRequestSession();
        }
        requestSession = new ServiceAction(1);
    }

    ServiceAction getRequestSession() {
        return requestSession;
    }

    void endRequestSession() {
        requestSession = null;
    }

    /**
     * Requests 89, 91 and 98 below all go out confirmed and high priority, so they stay pending
     * until acknowledged.
     */
    public void sendSessionRequest() {
        UnknownPacket packet = new UnknownPacket(89);
        packet.needsConfirmation = true;
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    public void sendSessionCloseRequest() {
        UnknownPacket packet = new UnknownPacket(91);
        packet.needsConfirmation = true;
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    public synchronized void beginSecondarySession() {
        if (secondarySession != null) {
            endSecondarySession();
        }
        secondarySession = new ServiceAction(2);
    }

    ServiceAction getSecondarySession() {
        return secondarySession;
    }

    void endSecondarySession() {
        secondarySession = null;
    }

    public void sendSecondaryRequest() {
        UnknownPacket packet = new UnknownPacket(98);
        packet.needsConfirmation = true;
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    /**
     * After confirmConnection or a logon result clears initialConnect, every connection counts as
     * a reconnect.
     */
    protected final boolean isReconnect() {
        return !initialConnect;
    }

    boolean isDriverLogonPending() {
        return !driverLogonSent;
    }

    /**
     * Credentials come from the "login" and "password" preferences, "" when absent.
     */
    protected Packet createLogonPacket() throws ProtocolException {
        return new ru.calbeto.taxi.driver.packet.DriverLogPacket(this, preferences.getString("login", ""), preferences.getString("password", ""), 0,
                DriverData.getInstance().getLogonData());
    }

    /**
     * The reconnect logon adds the driver's id, guid and token to the credentials.
     */
    protected Packet createDriverLogonPacket() throws ProtocolException {
        return new ru.calbeto.taxi.driver.packet.LoginPacket(this, preferences.getString("login", ""), preferences.getString("password", ""),
                0, DriverData.getInstance().getDriverId(), DriverData.getInstance().getDriverGuid(),
                DriverData.getInstance().driverToken);
    }

    /**
     * Finishes a reconnect's authorization: confirm packet, config reload, then initialConnect is
     * cleared so later connections also count as reconnects. A failure to build the packet is
     * reported and leaves the flag set.
     */
    public void confirmConnection() {
        try {
            postPacket(createConfirmPacket());
            TerminalConfig.getInstance(this).reloadIfNeeded();
            initialConnect = false;
        } catch (ProtocolException m1) {
            ErrorReporter.report("Ошибка при подтверждении подключения", m1);
        }
    }

    /**
     * With location services off, event 11 goes to the first handler and GPS stays off.
     */
    public void startGps() {
        try {
            if (!GeoUtils.isLocationEnabled(this)) {
                sendEvent(new Message2(11));
            } else {
                gpsManager.startListening();
                TrackingController.getInstance().start();
            }
        } catch (Exception e1) {
            ErrorReporter.report("Не смогли запустить GPS: " + e1.getLocalizedMessage(), e1);
        }
    }

    /**
     * The nested finally blocks clear both fields even when stop throws; the exception is then
     * reported.
     */
    protected void stopTerminalMonitor() {
        synchronized (monitorLock) {
            if (terminalMonitor != null) {
                try {
                    try {
                        terminalMonitor.stop();
                        try {
                            if (terminalMonitorThread != null && terminalMonitorThread.isAlive()) {
                                terminalMonitorThread.interrupt();
                            }
                        } finally {
                            terminalMonitorThread = null;
                        }
                    } finally {
                        terminalMonitor = null;
                        AppLog.logError("Остановили мониторинг терминала");
                    }
                } catch (Exception e1) {
                    ErrorReporter.reportSevere("Ошибка при остановке мониторинга терминала: " + e1.getMessage(), e1);
                }
            }
        }
    }

    /**
     * Starts at most one monitor thread.
     */
    protected void startTerminalMonitor() {
        synchronized (monitorLock) {
            if (terminalMonitor == null) {
                terminalMonitor = createTerminalMonitor();
                terminalMonitorThread = new Thread(null, terminalMonitor, "Контроллер мониторинга терминала");
                terminalMonitorThread.start();
                AppLog.logInfo("Запустили мониторинг терминала");
            }
        }
    }

    protected ru.calbeto.messaging.TerminalMonitor createTerminalMonitor() {
        return new TerminalMonitor(60000, this);
    }

    /**
     * Packet 5 carries the stored device_token, "" when none is saved.
     */
    protected Packet createConfirmPacket() throws ProtocolException {
        Packet packet = new UnknownPacket(5);
        packet.deviceToken = preferences.getString("device_token", "");
        return packet;
    }

    /**
     * With a tariff table ready, returns the cursor's next address, or null after advancing to the
     * next server when there is none. Otherwise returns the first entry of the comma-separated
     * "servers" preference with line breaks turned to spaces and trimmed, e.g. " a:1\n, b:2" gives
     * "a:1". null when neither source has an address.
     */
    protected String getServerAddress() {
        if (DriverSettings.getInstance().isTariffReady()) {
            TextCursor address = DriverSettings.getInstance().loadTariffs(this, preferences);
            if (address != null && address.hasNext()) {
                try {
                    return address.next();
                } catch (Exception e1) {
                    AppLog.logError(e1);
                    return null;
                }
            }
            DriverSettings.getInstance().advanceServer(this, preferences);
            return null;
        }
        String servers = preferences.getString("servers", "");
        if (!FormatUtils.isBlankString(servers)) {
            Vector rs = new Vector<>();
            for (String server : servers.split(",")) {
                rs.add(FormatUtils.isBlankString(server) ? "" : server.replace('\n', ' ').replace('\r', ' ').trim());
            }
            if (rs.size() > 0) {
                return (String) rs.elementAt(0);
            }
        }
        return null;
    }

    /**
     * Returns the server list from directServerUrl when set, else from the "servers" preference;
     * null when neither exists or the chosen text is blank.
     */
    Vector getServerList() {
        boolean noDirectUrl = FormatUtils.isBlankString(directServerUrl);
        Vector rs = null;
        if (noDirectUrl && !preferences.contains("servers")) {
            return null;
        }
        String servers;
        if (!FormatUtils.isBlankString(directServerUrl)) {
            servers = directServerUrl;
        } else {
            servers = preferences.getString("servers", "");
        }
        // When useActualDirectUrl is set and the stored source still equals directServerUrl, the
        // rotated list saved by rotateServers replaces the direct URL.
        String source = preferences.getString("DIRECT_URL_SOURCE", directServerUrl);
        if (!FormatUtils.isBlankString(directServerUrl) && useActualDirectUrl && directServerUrl.equalsIgnoreCase(source)) {
            servers = preferences.getString("DIRECT_URL_ACTUAL", directServerUrl);
        }
        if (!FormatUtils.isBlankString(servers)) {
            rs = new Vector<>();
            for (String server : servers.split(",")) {
                rs.add(FormatUtils.isBlankString(server) ? "" : server.replace('\n', ' ').replace('\r', ' ').trim());
            }
        }
        return rs;
    }

    /**
     * Replaces any running watchdog, with its clock starting now.
     */
    final void startConnectionWatchdog() {
        synchronized (watchdogLock) {
            stopConnectionWatchdog();
            watchdogTouchTime = System.currentTimeMillis();
            watchdogActive = true;
            connectionWatchdog = new ConnectionMonitor(this);
            connectionWatchdog.setName("Монитор подключения - организует разрыв связи через 60 сек.");
            connectionWatchdog.start();
        }
    }

    final void touchConnectionWatchdog() {
        synchronized (watchdogLock) {
            watchdogTouchTime = System.currentTimeMillis();
        }
    }

    final void stopConnectionWatchdog() {
        synchronized (watchdogLock) {
            watchdogActive = false;
            if (connectionWatchdog != null) {
                // requestStop is followed by interrupt so a sleeping watchdog thread wakes and
                // sees the request.
                connectionWatchdog.requestStop();
                connectionWatchdog.interrupt();
                connectionWatchdog = null;
            }
        }
    }

    /**
     * Called by handle() for incoming packets other than types 4095, 4, 78 and 79.
     */
    public void onPacketActivity() {
        endLongOperation();
        lastPacketTime = System.currentTimeMillis();
    }

    public void cancelLongOperationTimeout() {
        synchronized (longOperationLock) {
            if (longOperationTimeout != null) {
                longOperationTimeout.cancel();
            }
        }
        lastPacketTime = System.currentTimeMillis();
    }

    /**
     * Event 43 with false hides the busy state; the timer is cancelled as well.
     */
    public void endLongOperation() {
        AppLog.logVerbose("Окончание длительной операции");
        sendEvent(new Message2(43, new Boolean(false)));
        cancelLongOperationTimeout();
    }

    public int getServerState() {
        return serverState;
    }

    public final void markServerResponse() {
        lastServerResponseTime = System.currentTimeMillis();
    }

    /**
     * connectCancelled is set on the calling thread so connect calls already queued refuse;
     * initialConnect is set here and cleared again by doCancelConnecting on its thread.
     */
    public void cancelConnecting() {
        AppLog.logInfo("Отменяем подключение к серверу (cancel conecting...)");
        initialConnect = true;
        connectCancelled = true;
        new Thread(new CancelConnectTask(this)).start();
    }

    protected void doCancelConnecting() {
        try {
            try {
                initialConnect = false;
                disconnectFromServer();
            } finally {
                // Event 5 goes out even when the disconnect throws.
                sendEvent(new Message2(5));
            }
        } catch (Exception e1) {
            ErrorReporter.reportSevere("Ошибка в процессе отмены подключения к серверу", e1);
        }
    }

    /**
     * True only while the stand-still back-off (1.3 × refreshInterval) is in force.
     */
    boolean isGpsDelayExceeded() {
        return gpsSendDelay > DriverSettings.getInstance().refreshInterval;
    }

    public AppState getModel() {
        return model;
    }

    /**
     * Re-reads the model's screen. When it differs by creation order, the old screen is triggered
     * and its dialog timeout cancelled, and the new one's timeout starts. Event 14 with the screen
     * is sent either way.
     */
    public void refreshMainUi() {
        AppState model = this.model;
        ListItemBase newUi;
        if (model == null) {
            newUi = null;
        } else {
            newUi = model.getCurrentScreen();
        }
        ListItemBase mainUi = this.mainUi;
        if (mainUi != null && (newUi == null || mainUi.getCreationOrder() != newUi.getCreationOrder())) {
            this.mainUi.onTrigger();
            ListItemBase oldMainUi = this.mainUi;
            if (oldMainUi instanceof OptionsGroup) {
                OptionsGroup dialog = (OptionsGroup) oldMainUi;
                cancelDialogTimeout(dialog.getTypeId() != 0 ? dialog.getTypeId() : dialog.getCreationOrder());
            }
            this.mainUi = newUi;
            startUiTimeout(this.mainUi);
        }
        sendEvent(new Message2(14, newUi));
    }

    /**
     * Replays UI state for a newly attached handler: no model sends -1; otherwise 3, then the
     * active UI is shown again, or the newest history UI is sent as 13.
     */
    public void resendUiState() {
        Message2 event;
        if (getModel() == null) {
            event = new Message2(-1);
        } else {
            sendEvent(new Message2(3));
            ListItemBase activeUi = this.activeUi;
            if (activeUi != null) {
                showUi(activeUi);
                return;
            }
            Vector historyUis = this.historyUis;
            if (historyUis == null || historyUis.size() <= 0) {
                return;
            }
            event = new Message2(13, this.historyUis.lastElement());
        }
        sendEvent(event);
    }

    /**
     * Looks in the same order as getTopUi and then at the model's current screen, which needs a
     * non-null model by then.
     */
    public ListItemBase findUi(long id) {
        synchronized (uiLock) {
            if (activeUi != null && activeUi.getCreationOrder() == id) {
                return activeUi;
            }
            if (activeUis != null && activeUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) activeUis) {
                    if (ui.getCreationOrder() == id) {
                        return ui;
                    }
                }
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) historyUis) {
                    if (ui.getCreationOrder() == id) {
                        return ui;
                    }
                }
            }
            if (model.getCurrentScreen().getCreationOrder() == id) {
                return model.getCurrentScreen();
            }
            return null;
        }
    }

    @Override
    public void sendCommandAnswer(int messageId) {
        sendPacketAsync(new ru.calbeto.packet2.CommandPacket(messageId, 0), true);
    }

    /**
     * Sends the intent as a broadcast rather than starting an activity; failures are reported with
     * errorText.
     */
    @Override
    public void launchForResult(Intent intent, String errorText) {
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendBroadcast(intent);
        } catch (Exception e1) {
            ErrorReporter.report(errorText + " (2*)", e1);
        }
    }

    public void removeHandler(Handler handler, boolean resend) {
        synchronized (handlersLock) {
            if (handlers.contains(handler)) {
                handlers.remove(handler);
            }
            // resendUiState runs while handlersLock is still held, so the remaining handlers get
            // the replay before any new registration.
            if (resend) {
                resendUiState();
            }
        }
    }

    @Override
    public void showWarning(String text) {
        sendEvent(new Message2(8, text));
    }

    @Override
    public void showPriorityNotification(String title, String text, int icon) {
        postPriorityNotification(title, text, icon);
    }

    /**
     * Marks a server response and applies the state; only an applied state shows its name as a
     * message (resource 164, icon 5) and acknowledges a positive count with a ValuePacket on this
     * thread.
     */
    protected final void onStatePacket(ru.calbeto.packet2.StatusPacket statePacket) throws ProtocolException {
        markServerResponse();
        if (applyState(statePacket)) {
            if (statePacket.hasName()) {
                onMessage(ResourceStore.getString(getApplicationContext(), (short) 164),
                        statePacket.getName(), 5);
            }
            if (statePacket.getCount() > 0) {
                sendPacketNow(new ValuePacket(statePacket.getCount()));
            }
        }
    }

    @Override
    public void onPacketConfirmed(Packet packet) {
        untrackPacket(packet);
    }

    protected void sendPacketAsync(Packet packet, boolean immediately) {
        sendPacketAsync(packet, immediately, "");
    }

    @Override
    public void addEnabledListener(EnabledListener listener) {
        addReconnectListener(listener);
    }

    public void closeUiAndRefresh(ListItemBase ui) {
        removeUi(ui.getCreationOrder());
        DriverData.getInstance().refresh(31);
    }

    @Override
    public void onGroup(OptionsGroup dialog) {
        addHistoryUi(dialog);
    }

    /**
     * Opens a connection unless cancelled, stopping or already active, all under connectionLock. A
     * first connection also resets the response clock and starts or touches the watchdog. The
     * address comes from the saved last server (used once), from the resolved tariff table, or
     * from getServerAddress, which is also the fallback when anything here throws.
     */
    void connect(boolean isInitial) {
        if (connectCancelled) {
            AppLog.logInfo("Процесс подключения отменён: connect()");
            return;
        }
        synchronized (connectionLock) {
            if (!stopping && !connection.isActive()) {
                getSoundSignals().onTrigger();
                if (isInitial) {
                    markServerResponse();
                    if (connectionWatchdog == null) {
                        startConnectionWatchdog();
                    } else {
                        touchConnectionWatchdog();
                    }
                }
                if (serversConfig != null && !serversConfigDisabled) {
                    try {
                        if (!hasLastConnectedServer()) {
                            if (DriverSettings.getInstance().isTariffReady()) {
                                // The table is resolved before reading an address; a blank one
                                // advances to the next server and resolves again before the final
                                // attempt.
                                resolveServerAddresses();
                                String address = getServerAddress();
                                if (!FormatUtils.isBlankString(address)) {
                                    connection.connect(address, isInitial);
                                    return;
                                }
                                DriverSettings.getInstance().advanceServer(this, preferences);
                                resolveServerAddresses();
                            }
                            connection.connect(getServerAddress(), isInitial);
                            return;
                        }
                        connection.connect(takeLastConnectedServer(), isInitial);
                    } catch (Exception e1) {
                        AppLog.logError(e1);
                        connection.connect(getServerAddress(), isInitial);
                    }
                } else {
                    connection.connect(getServerAddress(), isInitial);
                }
            }
        }
    }

    /**
     * Reports the fix's reliability as event 61, then, when sending is enabled, drops the first
     * unreliable fix after a reliable one and sends at most one fix per max(refreshInterval,
     * gpsSendDelay). With sending off only the position is recorded.
     */
    void processGpsData(boolean unreliable, double latitude, double longitude, double speed, long time,
            int mockCount) {
        sendEvent(new Message2(61, Boolean.valueOf(!unreliable)));
        GpsListener.log(String.format("Получили GPS данные: lat: %f lon: %f speed: %f",
                Double.valueOf(latitude), Double.valueOf(longitude), Double.valueOf(speed)));
        long currentMillis = System.currentTimeMillis();
        lastGpsTime = currentMillis;
        DriverSettings settings = DriverSettings.getInstance();
        if (settings.autoRetry) {
            // Первую недостоверную точку пропускаем
            if (unreliable && !this.lastUnreliable) {
                this.lastUnreliable = true;
                return;
            }
            this.lastUnreliable = unreliable;
            GpsListener.log("Требуется отправка GPS-данных на сервер");
            Double speedValue = speed;
            // After the interval has passed, a missing reference point (either position 0,0) is
            // replaced with this fix.
            if (currentMillis - lastGpsSendTime > settings.refreshInterval) {
                if (!SpeedTracker.isZeroCoordinate(latitude, longitude) && !SpeedTracker.isZeroCoordinate(lastSentLat, lastSentLon)) {
                    SpeedTracker.isWithinDistance(latitude, longitude, lastSentLat, lastSentLon);
                } else {
                    lastSentLat = latitude;
                    lastSentLon = longitude;
                    lastMockCount = mockCount;
                }
            }
            // Movement during the back-off ends it: e.g. refreshInterval 10000 and delay 13000, a
            // fix 11 s after the last send that is out of range resets the delay to 0 and is sent
            // below.
            if (!SpeedTracker.isZeroCoordinate(lastSentLat, lastSentLon) && isGpsDelayExceeded()
                    && (currentMillis - lastGpsSendTime > settings.refreshInterval
                            && !SpeedTracker.isWithinDistance(latitude, longitude, lastSentLat, lastSentLon))) {
                gpsSendDelay = 0;
            }
            if (currentMillis - lastGpsSendTime > Math.max(settings.refreshInterval, gpsSendDelay)) {
                lastGpsSendTime = currentMillis;
                if (!SpeedTracker.isZeroCoordinate(latitude, longitude)) {
                    try {
                        GpsListener.log("Отправляем GPS данные на сервер");
                        ru.calbeto.packet2.LocationMessage packet = new ru.calbeto.packet2.LocationMessage(latitude, longitude, speedValue);
                        packet.itemCount = mockCount;
                        sendPacketNow(packet);
                        // After a send the back-off is set: movement clears it, standing still
                        // raises it from 0 to 1.3 × refreshInterval, e.g. 10000 becomes 13000.
                        if (!SpeedTracker.isZeroCoordinate(lastSentLat, lastSentLon)) {
                            if (!SpeedTracker.isWithinDistance(latitude, longitude, lastSentLat, lastSentLon)) {
                                gpsSendDelay = 0;
                            } else if (gpsSendDelay == 0) {
                                // Стоим на месте - увеличиваем интервал отправки
                                double interval = settings.refreshInterval;
                                gpsSendDelay = Double.valueOf(interval * 1.3).intValue();
                            }
                        }
                        lastSentLat = latitude;
                        lastSentLon = longitude;
                        lastMockCount = mockCount;
                    } catch (Exception e1) {
                        ErrorReporter.report("Ошибка при отправке GPS данных на сервер", e1);
                    }
                }
            }
        } else {
            // Without sending, the position is still kept as the reference for later checks.
            lastSentLat = latitude;
            lastSentLon = longitude;
            lastMockCount = mockCount;
        }
    }

    public void sendStringsRequest(String[] values, int listId, int type) {
        sendPacketAsync(new ru.calbeto.packet2.ParamsRequest(listId, values, type), false);
    }

    /**
     * Alive while not stopping and the last server response is under pingTimeout ago; before any
     * response, while connected and within pingTimeout of the first check. E.g. with 60000 and a
     * response at t=0, the link counts as alive until t=60000. Math.abs keeps a clock moving
     * backwards from making the age negative.
     */
    @Override
    public boolean isConnectionAlive() {
        if (lastServerResponseTime == 0L && pingStartTime == 0L) {
            pingStartTime = System.currentTimeMillis();
        }
        long currentTimeMillis = System.currentTimeMillis();
        return !stopping && (isConnected() && lastServerResponseTime == 0L
                && Math.abs(currentTimeMillis - pingStartTime) < pingTimeout
                || Math.abs(currentTimeMillis - lastServerResponseTime) < pingTimeout);
    }

    @Override
    public void resetPing() {
        AppLog.logVerbose("Ping: resetPing()");
        lastServerResponseTime = 0L;
        pingStartTime = 0L;
    }

    @Override
    public void sendReset(int source) {
        postPacket(new ru.calbeto.packet2.RequestIdPacket(0));
    }

    @Override
    public void showError(String text) {
        sendEvent(new Message2(2, text));
    }

    /**
     * Shows the busy state and starts the long-operation timer.
     */
    public void beginLongOperation(String content, String cancelText) {
        AppLog.logVerbose("Начало длительной операции: " + cancelText);
        sendEvent(new Message2(43, new Boolean(true)));
        startLongOperationTimeout("");
    }

    /**
     * Event 8000 goes to the first handler only (see isTopPriorityEvent).
     */
    public void postPriorityNotification(String title, String text, int icon) {
        sendEvent(new Message2(8000, new NotificationData(title, text, icon)));
    }

    /**
     * Duplicates are ignored; the list is created on first use.
     */
    public void addReconnectListener(EnabledListener listener) {
        synchronized (listenersLock) {
            if (reconnectListeners == null) {
                reconnectListeners = new Vector<>();
            }
            if (!reconnectListeners.contains(listener)) {
                reconnectListeners.add(listener);
            }
        }
    }

    /**
     * Cancels the dialog timeout, triggers the UI, runs the close hooks and sends event 16; the
     * caller removes it from its list.
     */
    void releaseUi(ListItemBase ui) {
        if (ui instanceof OptionsGroup) {
            OptionsGroup dialog = (OptionsGroup) ui;
            cancelDialogTimeout(dialog.getTypeId() != 0 ? dialog.getTypeId() : dialog.getCreationOrder());
        }
        ui.onTrigger();
        onUiClosed(ui);
        sendEvent(new Message2(16, Long.valueOf(ui.getCreationOrder())));
    }

    public void removeDialog(OptionsGroup dialog) {
        if (dialog != null) {
            removeUi(dialog.getCreationOrder());
        }
    }

    /**
     * The alarm confirmation runs on its own thread.
     */
    void confirmAlarm(boolean confirmed) {
        try {
            new Thread(new AlarmVibrateTask(this, confirmed)).start();
        } catch (Exception e1) {
            AppLog.logErrorException("Ошибка в процессе подтверждения сигнала \"Тревога\"", e1);
        }
    }

    /**
     * Returns processPacket's result; the bookkeeping in the finally runs whether processing
     * succeeded or threw.
     */
    @Override
    public final boolean handle(Packet packet) throws ProtocolException {
        try {
            return processPacket(packet);
        } finally {
            int type = packet.getType();
            // Types 4095, 4, 78 and 79 don't end a long operation.
            if (packet != null && type != 4095 && type != 4 && type != 78 && type != 79) {
                onPacketActivity();
            }
            // A non-zero server state on any packet updates serverState.
            if (packet != null && packet.serverState != 0) {
                setServerState(packet.serverState);
            }
            // A signal packet with a non-zero id plays that signal after processing.
            if (packet != null && packet instanceof SignalPacket) {
                SignalPacket signalPacket = (SignalPacket) packet;
                if (signalPacket.getSignalId() != 0) {
                    getSoundSignals().playById(signalPacket.getSignalId());
                }
            }
        }
    }

    @Override
    public void onDisconnectedByPing() {
        AppLog.logVerbose("Ping: disconnectedFromServerByPing()");
        connectAsync();
    }

    /**
     * Unlike playSound, muted while the model is absent or of kind 2.
     */
    @Override
    public void playSignal(int signalId) {
        AppState model = this.model;
        if (model != null && model.getKind() != 2) {
            soundSignals.playById(signalId);
        }
    }

    @Override
    public void showStatus(String text) {
        sendEvent(new Message2(9, text));
    }

    public void showTextNotification(String title, String text) {
        onMessage(title, text, 0);
    }

    @Override
    public void onPacket(Packet packet) {
        sendPacketAsync(packet, false);
    }

    /**
     * Starts the countdown only for dialogs with a positive timeout.
     */
    public void startUiTimeout(ListItemBase ui) {
        if (ui != null && ui instanceof OptionsGroup) {
            OptionsGroup dialog = (OptionsGroup) ui;
            if (dialog.getTimeout() > 0) {
                startDialogTimeout(dialog);
            }
        }
    }

    public void setAlarmAsync(boolean on) {
        new Thread(new AlarmSignalTask(this, on)).start();
    }

    @Override
    public void onIncorrectDataPacket() {
        AppLog.logVerbose("Ping: incorrectDataPacket()");
    }

    /**
     * Plays with no model check, unlike playSignal and alert.
     */
    @Override
    public void playSound(int signalId) {
        soundSignals.play(signalId, "");
    }

    @Override
    public void showStatusText(String text) {
        sendEvent(new Message2(9, text));
    }

    void trackPacket(Packet packet) {
        synchronized (pendingLock) {
            if (needsTracking(packet, pendingPackets)) {
                addToPending(packet, pendingPackets);
            }
        }
    }

    /**
     * Sends command 21 with 1 and, when available, the current position, or with 0 to clear the
     * alarm; the notification switches to state 1 in both cases.
     */
    void setAlarm(boolean on) {
        alarmOn = on;
        setNotificationState(1);
        Packet packet;
        if (alarmOn) {
            packet = new ru.calbeto.packet2.CommandPacket((byte) 21, 1);
            Vector location = new Vector<>();
            if (GpsListener.tryGetPosition(this, this, location)) {
                packet.latitude = (Double) location.elementAt(0);
                packet.longitude = (Double) location.elementAt(1);
                GpsListener.log("Отправляем координаты по сигналу Тревога: " + packet.latitude + ", "
                        + packet.longitude);
            }
        } else {
            packet = new ru.calbeto.packet2.CommandPacket((byte) 21, 0);
        }
        sendPacketAsync(packet, false);
    }

    /**
     * Event 27 goes out here, then onChangedServerConnection handles the state change.
     */
    @Override
    public void onConnectionLost() {
        sendEvent(new Message2(27));
        onChangedServerConnection(false);
    }

    @Override
    public void onStateChanged(int bufferOffset) {
        sendEvent(new Message2(32, Integer.valueOf(bufferOffset)));
    }

    @Override
    public void onConnectionSuccess(String server) {
        AppLog.logVerbose("connectionSuccess()");
        saveLastConnectedServer(server);
        String host = stripHttpPrefix(server);
        DriverSettings.setServerAddress(host.indexOf(':') > 0 ? host.substring(0, host.indexOf(':')) : host, "");
        stopConnectionWatchdog();
        markServerResponse();
        onChangedServerConnection(true);
        if (readyStateMode == 1) {
            sendPacketAsync(new ru.calbeto.packet2.CommandPacket((byte) 21, alarmOn ? 1 : 0), false);
        }
    }

    /**
     * Matches by identity, so only the very packet that was sent leaves the pending list.
     */
    void untrackPacket(Packet packet) {
        synchronized (pendingLock) {
            for (int i1 = 0; i1 < pendingPackets.size(); i1++) {
                if (pendingPackets.elementAt(i1) == packet) {
                    pendingPackets.remove(i1);
                    return;
                }
            }
        }
    }

    /**
     * The photo inspection processor gets the photo first; otherwise a taken photo is rotated by
     * its EXIF orientation, resized to 800×600 and sent as JPEG with the top dialog's type id, or
     * 0 without a dialog.
     */
    public void onPhotoTaken(boolean taken) {
        if (PhotoInspectionProcessor.getInstance().isActive()
                && PhotoInspectionProcessor.getInstance().preparePhoto(this, taken)) {
            return;
        }
        if (taken) {
            File file = new File(FileUtils.photoPath);
            if (file.exists()) {
                try {
                    byte[] photo = null;
                    int degrees = BitmapSaver.exifOrientationToDegrees(new ExifInterface(FileUtils.photoPath)
                            .getAttributeInt("Orientation", 1));
                    // The rotation is negated to undo the EXIF orientation; get() blocks until the
                    // bitmap is decoded.
                    Bitmap bitmap = Picasso.get().load(file).rotate(degrees * -1).resize(800, 600).get();
                    try {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        photo = stream.toByteArray();
                        stream.flush();
                    } catch (Exception e1) {
                        ErrorReporter.report("Ошибка при конвертации файла " + FileUtils.photoPath, e1);
                        e1.printStackTrace();
                    }
                    if (photo != null) {
                        if (DefaultValues.isDisabled()) {
                            AppLog.showAndLog(getApplicationContext(),
                                    "Получили снимок с камеры размером " + photo.length + " байт");
                        }
                        ListItemBase ui = getTopUi();
                        try {
                            int dialogId = ui != null && ui instanceof OptionsGroup ? ((OptionsGroup) ui).getTypeId() : 0;
                            sendPacketAsync(new ru.calbeto.packet2.DataTransferPacket(dialogId, 1, photo), true, "Отправка фото...");
                        } finally {
                            // The top UI is removed even when sending throws.
                            if (ui != null) {
                                removeUi(ui.getCreationOrder());
                            }
                        }
                    }
                } catch (Exception e1) {
                    ErrorReporter.report("Ошибка при получении снимка с камеры", e1);
                }
            }
        }
    }

    /**
     * Reuses the GPS path with the last known position, the average speed and time 0; an empty or
     * zero position sends nothing.
     */
    @Override
    public void sendLastLocation() {
        LatLng point = GpsListener.getLastPosition();
        if (!LatLng.isNullOrZero(point)) {
            onCoordinatesUpdated(false, point.latitude, point.longitude, SpeedTracker.getAverageSpeed(), 0L, 0);
        }
    }

    @Override
    public void onStageChanged(int state) {
        sendEvent(new Message2(35));
    }

    @Override
    public void onBeginConnecting(String connectionURL) {
        AppLog.logVerbose("Ping: begingConnecting() > " + connectionURL);
        sendEvent(new Message2(23, connectionURL));
    }

    /**
     * Sends on the calling thread, tracked when the packet needs confirmation.
     */
    protected void sendPacketNow(Packet packet) {
        sendPacket(packet, packet.needsConfirmation, (PacketListener) null);
    }

    @Override
    public void requestTableLoad(int tableId) {
        if (DefaultValues.isDisabled()) {
            AppLog.logDebug("Запрашиваем таблицу с id = " + tableId);
        }
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.IdRequest(tableId), false);
    }

    /**
     * The server list advances only while no watchdog runs; during a first connection no reconnect
     * is started here.
     */
    @Override
    public void connectToNextAddress(String connectionURL) {
        AppLog.logVerbose("connectToNextAddress > " + connectionURL);
        sendEvent(new Message2(24, "connectToNextAddress: " + connectionURL));
        switchedToNextAddress = true;
        if (connectionWatchdog == null) {
            DriverSettings.getInstance().advanceServer(this, preferences);
        }
        if (!initialConnect) {
            connectAsync();
        }
    }

    protected void postPacket(Packet packet) {
        sendPacketAsync(packet, false);
    }

    @Override
    public boolean isUpdating() {
        return updating;
    }

    /**
     * Moves the first saved server to the end, e.g. "a,b,c" becomes "b,c,a", and saves it to
     * "servers" and, for an active direct URL, to DIRECT_URL_ACTUAL. Does nothing while a tariff
     * table is ready.
     */
    @Override
    public void rotateServers() {
        AppLog.logInfo("Изменяем порядок серверов в списке");
        if (!DriverSettings.getInstance().isTariffReady()) {
            Vector servers = getServerList();
            if (servers != null && servers.size() > 0) {
                String first = (String) servers.firstElement();
                servers.removeElementAt(0);
                servers.add(first);
                String newServers = "";
                for (String server : (Vector<String>) servers) {
                    newServers = new StringBuilder().append(newServers)
                            .append(FormatUtils.isBlankString(newServers) ? "" : ",").append(server).toString();
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("servers", newServers);
                editor.commit();
                if (!FormatUtils.isBlankString(directServerUrl) && useActualDirectUrl) {
                    preferences.edit().putString("DIRECT_URL_ACTUAL", newServers).commit();
                }
            }
        }
    }

    public void sendCommand(int command) {
        sendPacketAsync(new CommandPacket(command, 0), true);
    }

    /**
     * Starts the cancellable busy state, then sends command 20 straight on the connection,
     * untracked.
     */
    @Override
    public void sendCancelRequest(String cancelText) {
        ru.calbeto.packet2.CommandPacket packet = new ru.calbeto.packet2.CommandPacket((byte) 20, 0);
        beginCancellableOperation(cancelText);
        connection.send(packet);
    }

    /**
     * Dispatches a server packet by type and returns false only for unknown types. Type 96 leaves
     * the switch through break and is handled after it.
     */
    protected boolean processPacket(Packet packet) throws ProtocolException {
        int type = packet.getType();
        switch (type) {
            // Authorization result; the connection event that follows keeps the tables.
            case 1:
                onAuthResult(packet);
                raiseConnectToServerEvent(true);
                return true;
            case 2:
                onLogonResult(packet);
                return true;
            case 3:
                // the server's time (tag 0): the app's clock (getCorrectedTime) follows it
                DriverSettings.getInstance().setTimeOffset(((ru.calbeto.packet2.TimePacket) packet).timestamp2 - System.currentTimeMillis());
                // Settings can ride along with the time packet and are applied before the config
                // reload.
                if (((ru.calbeto.packet2.TimePacket) packet).settings != null) {
                    DriverSettings.getInstance().applySettings(this, ((ru.calbeto.packet2.TimePacket) packet).settings);
                }
                TerminalConfig.getInstance(this).reloadIfNeeded();
                raiseConnectToServerEvent(true);
                return true;
            case 4:
                {
                    // A non-blank client address is kept; the handshake then decides how to log
                    // on.
                    String clientAddress = ((ru.calbeto.taxi.driver.packet.TextPacket) packet).getText();
                    if (!FormatUtils.isBlankString(clientAddress)) {
                        DriverSettings.clientAddress = clientAddress;
                    }
                    onHandshake(packet);
                    return true;
                }
            case 6:
                {
                    ru.calbeto.packet2.ServerInfoMessage delta = (ru.calbeto.packet2.ServerInfoMessage) packet;
                    String title;
                    if (delta.getTitle() == null) {
                        title = "";
                    } else {
                        title = delta.getTitle();
                    }
                    // A non-positive priority with a positive width shows the message with the
                    // width as its icon; otherwise it becomes a plain text notification. A
                    // positive height is acknowledged with a TypedIntPacket.
                    if (delta.getPriority() <= 0 && delta.getWidth() > 0) {
                        onMessage(title, delta.getSubtitle(), delta.getWidth());
                    } else {
                        showTextNotification(title, delta.getSubtitle());
                    }
                    if (delta.getHeight() > 0) {
                        sendPacketNow(new ru.calbeto.packet2.TypedIntPacket(delta.getHeight()));
                    }
                    return true;
                }
            // The model's data is applied, the meter hears about order changes, and the main
            // screen is refreshed.
            case 13:
                DriverData.getInstance().applyModelData(model, ((ru.calbeto.taxi.driver.packet.ConfigPacket) packet).header);
                // the running order's data again: its changes reach the meter
                if (model instanceof OrderState) {
                    TaxometerController.getInstance().onOrderUpdated(new Message2(13),
                            DriverData.getInstance().getTerminalData());
                }
                refreshMainUi();
                return true;
            case 15:
                applyConfig(((ru.calbeto.packet2.ResponseRecords) packet).getItems());
                return true;
            case 17:
                {
                    ru.calbeto.packet2.RouteListPacket tablePacket = (ru.calbeto.packet2.RouteListPacket) packet;
                    // a table the storage holds or awaits (its first copy) is stored; it tells the screens
                    if (TableStorage.getInstance().hasTable(tablePacket.id)
                            || TableStorage.getInstance().isPending((short) tablePacket.id)) {
                        TableStorage.getInstance().saveTable(tablePacket.id, tablePacket.count,
                                tablePacket.label2, tablePacket.items);
                    } else {
                        Table table = new Table(tablePacket.id);
                        table.name = tablePacket.label2;
                        table.rows = tablePacket.items;
                        sendEvent(new Message2(19, table));
                    }
                    return true;
                }
            case 18:
                {
                    // Crew lists are forwarded as event 18.
                    ru.calbeto.packet2.PairPacket crewList = (ru.calbeto.packet2.PairPacket) packet;
                    sendCrewListEvent(crewList.value, crewList.crews, crewList.parkedCrews);
                    return true;
                }
            case 19:
                {
                    ru.calbeto.packet2.ParameterListMessage offer = (ru.calbeto.packet2.ParameterListMessage) packet;
                    addHistoryUi(new NewOfferUi(this, offer.title, offer.offerId, offer.hint, offer.price,
                            offer.timeout));
                    return true;
                }
            case 20:
                {
                    ru.calbeto.packet2.StatusPacket2 result = (ru.calbeto.packet2.StatusPacket2) packet;
                    ListItemBase ui = getTopUi();
                    // A new offer with the same dialog id replaces the one on top.
                    if (ui instanceof OfferUi && ((OfferUi) ui).getTypeId() == result.dialogId) {
                        removeUi(ui.getCreationOrder());
                    }
                    OfferUi offerUi = new OfferUi(result.title, result.dialogId, result.message, result.subtitle,
                            result.orderId, result.address, result.destination, result.price, result.timeout,
                            result.orderTime, result.clientName, result.clientPhone, result.startTime,
                            result.endTime, result.comment, result.tariff, result.options);
                    if (result.attachments != null && result.attachments.size() > 0) {
                        offerUi.getAttachments().addAll(result.attachments);
                    }
                    offerUi.flags = result.flags;
                    addHistoryUi(offerUi);
                    return true;
                }
            case 25:
                // the server's answer to the alarm (command 21): its flag tells whether the alarm is on
                confirmAlarm(((ru.calbeto.taxi.driver.packet.FlagPacket) packet).flag);
                return true;
            case 28:
                {
                    ru.calbeto.taxi.driver.packet.OrdersListPacket list = (ru.calbeto.taxi.driver.packet.OrdersListPacket) packet;
                    updateListData(list.items, list.listTimestamp, list.duration, list.stage, list.radius, list.limit,
                            list.points, list.bonus, list.priority, list.count, list.options);
                    return true;
                }
            case 30:
                {
                    ru.calbeto.taxi.driver.packet.ProfilePacket2 data = (ru.calbeto.taxi.driver.packet.ProfilePacket2) packet;
                    PhotoInspectionProcessor.getInstance().onInspectionResponse(data.tariffId, data.zoneId, data.title, data.description);
                    return true;
                }
            // Any state packet ends a long operation first; errors applying it are shown instead
            // of propagated.
            case 32:
                endLongOperation();
                try {
                    onStatePacket((ru.calbeto.packet2.StatusPacket) packet);
                } catch (ProtocolException m1) {
                    showError("Не удалось сменить состояние терминала: " + m1.getMessage());
                }
                return true;
            case 36:
                {
                    ru.calbeto.taxi.driver.packet.CountPacket route = (ru.calbeto.taxi.driver.packet.CountPacket) packet;
                    sendEvent(new Message2(42, new RouteInfo(route.getName(), route.latitude, route.longitude)));
                    return true;
                }
            case 41:
                {
                    ru.calbeto.taxi.driver.packet.TariffPacket balance = (ru.calbeto.taxi.driver.packet.TariffPacket) packet;
                    sendEvent(new Message2(44, new ZoneInfo(balance.hasRate, balance.rate, balance.label3,
                            balance.period, balance.amount, balance.hasAmount)));
                    return true;
                }
            case 42:
                {
                    ru.calbeto.taxi.driver.packet.CoordinatePacket discount = (ru.calbeto.taxi.driver.packet.CoordinatePacket) packet;
                    sendEvent(new Message2(45, new GridSettings(discount.latitude3, discount.longitude3, discount.address,
                            discount.comment)));
                    return true;
                }
            // The tariff zones requested by requestTariffZones.
            case 44:
                onTariffZonesReceived(((ru.calbeto.taxi.driver.packet.OrderListPacket) packet).orders);
                return true;
            case 50:
                // the server's confirmation of the order journal's steps
                if (ru.calbeto.taxi.driver.app.taxometer.OrderJournal.getInstance() != null) {
                    ru.calbeto.taxi.driver.app.taxometer.OrderJournal.getInstance()
                            .onJournalDataReceived(((ru.calbeto.taxi.driver.packet.CompositePacket) packet).getLastStep());
                }
                return true;
            case 51:
                DriverData.getInstance().applyModelData(model, packet);
                return true;
            case 53:
                handleNotifyPacket((ru.calbeto.taxi.driver.packet.DriverListPacket) packet);
                return true;
            case 56:
                {
                    ru.calbeto.taxi.driver.packet.MapPacket idText = (ru.calbeto.taxi.driver.packet.MapPacket) packet;
                    showTimedMessage(idText.id, idText.title);
                    return true;
                }
            case 60:
                {
                    ru.calbeto.packet2.ItemListMessage event = (ru.calbeto.packet2.ItemListMessage) packet;
                    ListItemBase ui;
                    // A non-zero limit names the dialog to update; 0 targets the main screen.
                    if (event.limit != 0) {
                        ui = findDialogUi(event.limit);
                    } else {
                        ui = mainUi;
                    }
                    event.linkItems();
                    // In an order, an entry whose title equals this driver's guid drops the
                    // connection and reconnects, once per matching entry.
                    if (model instanceof OrderState) {
                        String driverGUID = DriverData.getInstance().getDriverGuid();
                        if (!FormatUtils.isEmpty(driverGUID)) {
                            Vector drivers = event.getEntries();
                            if (drivers != null) {
                                for (int i1 = 0; i1 < drivers.size(); i1++) {
                                    if (driverGUID.equalsIgnoreCase(((OrderInfo) drivers.elementAt(i1)).title)) {
                                        connection.disconnect();
                                        reconnect();
                                    }
                                }
                            }
                        }
                    }
                    // Without a target dialog the entries go out as a crew list event.
                    if (ui != null) {
                        updateDialogUi(ui, event.getEntries(), event.getItemList());
                    } else {
                        sendCrewListEvent(event.limit, event.getEntries(), event.getItemList());
                    }
                    return true;
                }
            case 64:
                {
                    ru.calbeto.packet2.ServiceStatusMessage message = (ru.calbeto.packet2.ServiceStatusMessage) packet;
                    ListItemBase ui = getTopUi();
                    // Unlike type 20, a message replaces the one on top only when its dialog id is
                    // non-zero.
                    if (ui instanceof MessageUi && ((MessageUi) ui).getTypeId() == message.dialogId
                            && message.dialogId != 0) {
                        removeUi(ui.getCreationOrder());
                    }
                    MessageUi messageUi = new MessageUi(message.title, message.dialogId, message.message,
                            message.subtitle, null, message.orderId, message.address, message.destination,
                            message.price, message.timeout, message.orderTime, message.clientName,
                            message.clientPhone, message.startTime, message.endTime, message.comment, message.tariff,
                            message.options);
                    if (message.attachments != null && message.attachments.size() > 0) {
                        messageUi.getAttachments().addAll(message.attachments);
                    }
                    messageUi.flags = message.flags;
                    addHistoryUi(messageUi);
                    return true;
                }
            case 66:
                {
                    ru.calbeto.packet2.TextListPacket broadcast = (ru.calbeto.packet2.TextListPacket) packet;
                    sendBroadcastEvent(broadcast.category, broadcast.action, broadcast.extra);
                    return true;
                }
            case 70:
                TerminalConfig.getInstance(this).applyVersions(((ru.calbeto.taxi.driver.packet.ActionResultPacket) packet).getResult());
                return true;
            case 73:
                {
                    ru.calbeto.taxi.driver.packet.ResponsePacket states = (ru.calbeto.taxi.driver.packet.ResponsePacket) packet;
                    DriverData.getInstance().applyModelData(model, states.getStatus(), states.getMessage());
                    return true;
                }
            // Only one update prompt exists at a time; the old one is removed before the new one
            // is added.
            case 75:
                {
                    ButtonPairRow prompt = updatePrompt;
                    if (prompt != null) {
                        removeUi(prompt.getCreationOrder());
                    }
                    updatePrompt = new ButtonPairRow(ResourceStore.getString(this, (short) 161), ResourceStore.getString(this, (short) 162),
                            ResourceStore.getString(this, (short) 190), new UpdateClickListener(this),
                            ResourceStore.getString(this, (short) 191), new UpdateDeclineListener(this));
                    addHistoryUi(updatePrompt);
                    return true;
                }
            case 76:
                downloadUpdate(((ru.calbeto.taxi.driver.packet.NamePacket) packet).name);
                return true;
            // Types 78 and 79 announce and deliver the parts of an update file.
            case 78:
                {
                    ru.calbeto.packet2.FilePartPacket updateInfo = (ru.calbeto.packet2.FilePartPacket) packet;
                    startUpdateFileReceive(updateInfo.fileName, updateInfo.parts);
                    return true;
                }
            case 79:
                {
                    ru.calbeto.packet2.FileChunkPacket updateData = (ru.calbeto.packet2.FileChunkPacket) packet;
                    onUpdateFilePart(updateData.number, updateData.total, updateData.data);
                    return true;
                }
            case 80:
                {
                    ru.calbeto.taxi.driver.packet.ServerInfoPacket location = (ru.calbeto.taxi.driver.packet.ServerInfoPacket) packet;
                    DriverData.getInstance().setAddressLocation(location.name, location.latitude, location.longitude);
                    return true;
                }
            case 83:
                {
                    ru.calbeto.taxi.driver.packet.RouteListPacket listUpdate = (ru.calbeto.taxi.driver.packet.RouteListPacket) packet;
                    sendListUpdateEvent(listUpdate.segments, listUpdate.active, listUpdate.finished, listUpdate.points);
                    return true;
                }
            case 86:
                sendValueEvent(((ru.calbeto.packet2.CountPacket) packet).count);
                return true;
            case 90:
                handleAccessParamsPacket((ru.calbeto.taxi.driver.packet.ProfilePacket) packet);
                return true;
            case 92:
                handleLogsRequestPacket((ru.calbeto.taxi.driver.packet.ReasonPacket) packet);
                return true;
            case 94:
                handleQuestionPacket((ru.calbeto.taxi.driver.packet.OrderData) packet);
                return true;
            case 95:
                handleAuctionPacket((ru.calbeto.taxi.driver.packet.TripInfo) packet);
                return true;
            // Handled by handleParkedInfoPacket after the switch.
            case 96:
                break;
            case 99:
                {
                    ru.calbeto.taxi.driver.packet.OrderPacket driverInfo = (ru.calbeto.taxi.driver.packet.OrderPacket) packet;
                    // build() takes the pickup out of the places: once
                    ru.calbeto.taxi.driver.app.taxometer.Message2 route = driverInfo.build();
                    DriverData.getInstance().applyDriverInfo(route);
                    // the reply to TaxometerController.getSession's request (54): the session the route screens read
                    TaxometerController.getInstance().setOrderInfo(route);
                    return true;
                }
            case 103:
                {
                    ru.calbeto.taxi.driver.packet.TripPacket settings = (ru.calbeto.taxi.driver.packet.TripPacket) packet;
                    DriverSettings.getInstance().setActiveDriver(settings.build());
                    return true;
                }
            // Marks the server as responsive and answers with a packet of the same type.
            case 4095:
                markServerResponse();
                sendPacketNow(new UnknownPacket(4095));
                return true;
            // Unknown types only produce a notice in debug builds and return false.
            default:
                if (DefaultValues.isDisabled()) {
                    showInfo("С сервера получен не поддерживаемый тип пакета: " + packet.getType());
                }
                return false;
        }
        handleParkedInfoPacket((ru.calbeto.taxi.driver.packet.ExtendedInfoPacket) packet);
        return true;
    }

    /**
     * Does nothing while a connection attempt is under way; otherwise connects as a reconnect.
     */
    @Override
    public void reconnectIfNeeded() {
        if (connection.isConnecting()) {
            return;
        }
        connect(false);
    }

    public void sendTextCommand(int command) {
        sendPacketAsync(new ru.calbeto.packet2.IdNameRequest(command, ""), false);
    }

    @Override
    public void onConnectingFailed(String text) {
        sendEvent(new Message2(29, text));
    }

    /**
     * Reconnects log on straight away with the driver's id, guid and token. A first connection is
     * refused when locked (event 54 and a disconnect); otherwise the server's text4 is compared
     * with "5.3", and the logon goes out unless text4 is empty or comparePrefix ranks it More. The
     * refusal path ends the attempt and shows error_privacy_policy_5_3.
     */
    public void onHandshake(Packet packet) {
        try {
            if (isReconnect()) {
                sendPacketNow(createDriverLogonPacket());
            } else {
                if (isLocked()) {
                    MessageSender.send(new Message2(54));
                    disconnectFromServer();
                    return;
                }
                if (!FormatUtils.isEmpty(((ru.calbeto.taxi.driver.packet.TextPacket) packet).text4)
                        && VersionNumber.comparePrefix("5.3", ((ru.calbeto.taxi.driver.packet.TextPacket) packet).text4, 2) != CompareResult.More) {
                    // Both branches send the logon packet; the first also marks driverLogonSent,
                    // so later handshakes take the plain branch.
                    if (isDriverLogonPending()) {
                        sendDriverLogonOnce();
                    } else {
                        sendLogon();
                    }
                } else {
                    endLongOperation();
                    doCancelConnecting();
                    sendEvent(new Message2(14, null));
                    sendEvent(new ErrorEvent(getString(R.string.error_privacy_policy_5_3), 0, "", 0));
                }
            }
        } catch (ProtocolException m1) {
            ErrorReporter.report("Ошибка при подключении к серверу", m1);
        }
    }

    /**
     * Blank or non-numeric values give -1, e.g. "beep.mp3", which makes registerSignal treat the
     * value as a file name.
     */
    int parseSoundId(String value) {
        if (FormatUtils.isBlankString(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e1) {
            return -1;
        }
    }

    @Override
    public void onConnectionTimeout() {
        sendEvent(new Message2(7));
    }

    /**
     * The shown notification is cancelled and rebuilt with an icon per state: 1 yellow with no
     * event, 2 red with event 36 carrying 2, anything else the launcher icon with event 36
     * carrying 0.
     */
    public void setNotificationState(int state) {
        notificationManager.cancel(getNotificationId());
        int icon;
        Message2 event;
        switch (state) {
            case 1:
                icon = R.drawable.maxima64_yellow;
                break;
            case 2:
                icon = R.drawable.maxima64_red;
                event = new Message2(36, Integer.valueOf(2));
                sendEvent(event);
                break;
            default:
                icon = R.drawable.ic_launcher;
                event = new Message2(36, Integer.valueOf(0));
                sendEvent(event);
                break;
        }
        updateForegroundNotification(icon);
    }

    /**
     * Stores the auth flags. On a first connection it applies the settings, loads config and
     * driver state, starts the terminal monitor, switches to DisconnectState and starts the
     * monitors and Firebase when configured. On a reconnect it confirms the connection instead.
     */
    public void onAuthResult(Packet packet) {
        DriverSettings settings = DriverSettings.getInstance();
        ru.calbeto.taxi.driver.packet.DriverParams authResult = (ru.calbeto.taxi.driver.packet.DriverParams) packet;
        settings.authFlags = authResult.mode;
        if (!isReconnect()) {
            DriverSettings.getInstance().applySettings(this, authResult.getTable());
            DriverSettings.getInstance().setTerminalParams(authResult.slots);
            DriverSettings.sessionInfo = authResult.getHint();
            // the cabinet is asked for afresh in every session
            DriverSettings.getInstance().clearActiveDriver();
            DriverSettings.getInstance().pushCounters();
            TerminalConfig.getInstance(this).load();
            DriverData.getInstance().onAuthorized();
            DriverData.getInstance().loadState();
            endLongOperation();
            markServerResponse();
            startTerminalMonitor();
            DisconnectState mainModel = new DisconnectState(this, this, this);
            // closeHistoryUis takes uiLock itself; the outer lock is reentrant.
            synchronized (uiLock) {
                closeHistoryUis();
            }
            sendEvent(new Message2(3));
            setModel(mainModel, true);
            restartStateMonitor();
            if (DriverSettings.optionalMonitorEnabled) {
                restartOptionalMonitor();
            }
            if (hasFirebaseSettings()) {
                initFirebase(DriverSettings.fcmApplicationId, DriverSettings.fcmApiKey, DriverSettings.fcmDatabaseUrl,
                        DriverSettings.fcmSenderId, DriverSettings.fcmStorageBucket);
            }
        }
        sendEvent(new Message2(3));
        if (isReconnect()) {
            confirmConnection();
        }
    }

    /**
     * Searches active, activeUis, history and the main screen for an OptionsGroup with the given
     * type id; null when none matches.
     */
    ListItemBase findDialogUi(int dialogId) {
        synchronized (uiLock) {
            if (activeUi != null && activeUi instanceof OptionsGroup && ((OptionsGroup) activeUi).getTypeId() == dialogId) {
                return activeUi;
            }
            if (activeUis != null && activeUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) activeUis) {
                    if (ui instanceof OptionsGroup && ((OptionsGroup) ui).getTypeId() == dialogId) {
                        return ui;
                    }
                }
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (ListItemBase ui : (Vector<ListItemBase>) historyUis) {
                    if (ui instanceof OptionsGroup && ((OptionsGroup) ui).getTypeId() == dialogId) {
                        return ui;
                    }
                }
            }
            if (mainUi != null && mainUi instanceof OptionsGroup && ((OptionsGroup) mainUi).getTypeId() == dialogId) {
                return mainUi;
            }
            return null;
        }
    }

    @Override
    public void onConnectionClosed() {
        sendEvent(new Message2(6));
    }

    /**
     * A logon result disconnects, stops the watchdog and sends event 4 with its value.
     */
    public void onLogonResult(Packet packet) {
        initialConnect = false;
        connection.disconnect();
        stopConnectionWatchdog();
        sendEvent(new Message2(4, Integer.valueOf(((ru.calbeto.packet2.IntValueMessage) packet).getValue())));
        // the server's text for the refusal (tag 246), shown to the driver
        if (!FormatUtils.isBlankString(packet.getText())) {
            showError(packet.getText());
        }
    }

    /**
     * Closes history UIs, resets the connection and shows message with title resource 187 as a
     * priority notification.
     */
    void showUpdateError(String message) {
        closeHistoryUis();
        resetConnectionState();
        postPriorityNotification(ResourceStore.getString(this, (short) 187), message, 0);
    }

    @Override
    public boolean isConnected() {
        Connection connection = this.connection;
        return connection != null && !connection.isClosed();
    }

    /**
     * In an OrderState signals 5 and 6, the ones onChangedServerConnection plays on loss and
     * return of the link, are suppressed.
     */
    @Override
    public boolean canUse(int signalId) {
        AppState model = this.model;
        return model == null || !(model instanceof OrderState) || signalId != 5 && signalId != 6;
    }

    /**
     * Recalculates the meter when its view is the current screen, then refreshes the main screen.
     */
    @Override
    public void onTaximeterUiRequested() {
        AppState model = this.model;
        if (model != null && model.getCurrentScreen() instanceof TaxometerView) {
            onTaximeterUi((TaxometerView) this.model.getCurrentScreen());
        }
        refreshMainUi();
    }

    /**
     * Vibrates for seconds × 1000 ms; the vibrator is fetched on first use.
     */
    @Override
    public void onCode(int seconds) {
        synchronized (vibratorLock) {
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            if (vibrator != null) {
                vibrator.vibrate(seconds * 1000);
            }
        }
    }

    /**
     * Replaces any running timer; the busy event goes out again with each start.
     */
    public void startLongOperationTimeout(String timeoutNote) {
        synchronized (longOperationLock) {
            if (longOperationTimeout != null) {
                longOperationTimeout.cancel();
            }
            sendEvent(new Message2(43, new Boolean(true)));
            TaskScheduler.getInstance().schedule(longOperationTimeout = new LongOperationTimeout(this));
        }
    }

    @Override
    public void onCancelled() {
        // The meter calls it on every change of its figures, before onTripCompleted: the screens redraw.
        sendEvent(new Message2(35));
    }

    /**
     * Shows the busy state with resource 203; the timer is started a second time after
     * beginLongOperation's own start.
     */
    public void beginCancellableOperation(String cancelText) {
        beginLongOperation(ResourceStore.getString(this, (short) 203), cancelText);
        startLongOperationTimeout("");
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLog.logInfo("Service: onBind()");
        return binder;
    }

    /**
     * Sets up in order: proxy, table storage and meter controller, preferences, the notification
     * channel (API 26+, needed before startForeground uses its id), foreground notification, GPS,
     * signals, packet processor, volume, database cleanup, then the scheduler and HTTP client.
     */
    @Override
    public void onCreate() {
        if (getResources().getBoolean(R.bool.ic_custom)) {
            AppLog.logInfo("Service: onCreate()");
        }
        long startTime = System.currentTimeMillis();
        AppLog.logInfo("---- service started at : " + startTime + " ("
                + String.format("%td.%<tm.%<tY %<tH:%<tM", Long.valueOf(startTime)) + ") ----");
        super.onCreate();
        ServiceProxy.getInstance().setService(this);
        TableStorage.init(this, this);
        TaxometerController.init(this, this, this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!preferences.contains("initial_start")) {
            onFirstStart();
        }
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.app_notification_channel_name);
            String description = getString(R.string.app_notification_channel_description);
            notificationChannel = new NotificationChannel(getPackageName(), name,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);
            notificationChannel.setLightColor(Color.RED);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForegroundNotification();
        gpsManager = GpsListener.getInstance();
        gpsManager.addListener((CoordinateListener) this);
        gpsManager.addStateObserver((StateObserver) this);
        TrackingController.getInstance().configure(this, new ServiceCallback(this),
                new HashMap());
        // GPS starts now only when location is enabled; startGps tries again later.
        if (GeoUtils.isLocationEnabled(this)) {
            gpsManager.startListening();
            TrackingController.getInstance().start();
        }
        initSignals();
        startPacketProcessor();
        MmsSender.getInstance().start2(getApplicationContext(), this);
        setForegroundMode(true);
        // Volume is a percentage of the music stream's maximum with integer division, e.g. max 15
        // at 75 gives 11.
        int soundVolume = preferences.getInt("sounds_volume", 75);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * soundVolume / 100, 0);
        try {
            // A database failure is logged and leaves database null.
            databaseHelper = new DatabaseHelper(this);
            database = databaseHelper.getWritableDatabase();
            // Удаляем тарифные зоны, к которым не обращались больше 12 часов
            Cursor cur = database.query("table_tariff_zones", null, "last_query_timestamp<?",
                    new String[]{"" + (System.currentTimeMillis() - 43200000L)}, null, null, null);
            if (cur != null) {
                try {
                    if (cur.moveToFirst()) {
                        do {
                            deleteTariffZone(cur.getInt(cur.getColumnIndex("id")),
                                    cur.getString(cur.getColumnIndex("id_guid")), database);
                        } while (cur.moveToNext());
                    }
                } finally {
                    cur.close();
                }
            }
        } catch (SQLiteException e1) {
            AppLog.logErrorException("Ошибка при открытии базы", e1);
        }
        if (DefaultValues.isDisabled()) {
            Toast.makeText(this, "Сервис запущен", Toast.LENGTH_SHORT).show();
        }
        TaskScheduler.getInstance().start();
        HttpClient.init();
    }

    /**
     * Releases in roughly the reverse order of onCreate: notification, connection, processor,
     * monitor, GPS, meter, wake lock, database, HTTP client.
     */
    @Override
    public void onDestroy() {
        AppLog.logInfo("Service: onDestroy()");
        notificationManager.cancel(getNotificationId());
        Connection connection = this.connection;
        if (connection != null) {
            connection.close();
        }
        PacketProcessor processor = packetProcessor;
        if (processor != null) {
            processor.stop();
        }
        stopTerminalMonitor();
        gpsManager.removeListener((CoordinateListener) this);
        gpsManager.removeStateObserver((StateObserver) this);
        TrackingController.getInstance().stop();
        stopTaximeter();
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.release();
        }
        TaxometerController.release();
        DatabaseHelper databaseHelper = this.databaseHelper;
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        SQLiteDatabase database = this.database;
        if (database != null) {
            database.close();
        }
        HttpClient.shutdown();
        if (DefaultValues.isDisabled()) {
            Toast.makeText(this, "Сервис остановлен", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns 2, Service.START_NOT_STICKY, for activity lifecycle extras; a null intent or a
     * stopping service stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.logInfo("Service: onStartCommand()");
        if (!stopping && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.getBoolean("startFromActivity", false)) {
                    setForegroundMode(true);
                    return 2;
                }
                // activityOnPause returns without changing the foreground mode.
                if (bundle.getBoolean("activityOnPause", false)) {
                    return 2;
                }
                if (bundle.getBoolean("activityOnResume", false)) {
                    setForegroundMode(true);
                    return 2;
                }
                if (bundle.getBoolean("activityOnResumeEx", false)) {
                    setForegroundMode(true);
                    return 2;
                }
            }
            return super.onStartCommand(intent, flags, startId);
        }
        stopSelf();
        return 2;
    }

    /**
     * Sends the terminal id and check code as an immediate packet and shows the online-check
     * screen.
     */
    @Override
    public void startOnlineCheck() {
        TerminalConfig config = TerminalConfig.getInstance();
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.LoginRequest(config.getTerminalId(), config.getCheckCode()), true);
        addHistoryUi(new MessageView(getString(R.string.online_check__title)));
    }

    public void sendText(String text) {
        sendPacketAsync(new ru.calbeto.packet2.TextMessage(text), false);
    }

    @Override
    public void refresh() {
        // the order's stage may have changed its screen
        refreshMainUi();
        sendEvent(new Message2(35));
    }

    /**
     * The device id is sent together with resource texts 294 and 293.
     */
    public void sendDeviceId(String deviceId) {
        ru.calbeto.taxi.driver.packet.MessagePacket packet = new ru.calbeto.taxi.driver.packet.MessagePacket(deviceId);
        packet.setTexts(ResourceStore.getString(this, (short) 294), ResourceStore.getString(this, (short) 293));
        sendPacketAsync(packet, false);
    }

    /**
     * The JSON setting is read once per service, but the tariff table is loaded on every call
     * while it is active.
     */
    public void loadServersConfig() {
        if (!serversConfigLoaded) {
            serversConfigLoaded = true;
            serversConfig = DriverSettings.getInstance().getJsonSetting(this, DriverSettings.serversConfigName);
        }
        if (serversConfig != null && !serversConfigDisabled) {
            try {
                DriverSettings.getInstance().loadTariffTable(this, serversConfig.getJSONArray("items"));
            } catch (JSONException e1) {
                AppLog.logError(e1);
            }
        }
    }

    @Override
    public void showStatusMessage(String text) {
        showStatus(text);
    }

    public void sendStateRequest() {
        sendPacketAsync(new UnknownPacket(38), false);
    }

    public void sendSaasId(String saasId) {
        sendPacketAsync(new ru.calbeto.taxi.driver.packet.TextPacket2(saasId), false, "", new WindowStateListener(this));
    }

    public TariffRecord getTaximeterState() {
        return taximeter.buildResult();
    }

    public void requestScreenUpdate() {
        sendEvent(new Message2(48));
    }

    /**
     * A screen-dim lock with ACQUIRE_CAUSES_WAKEUP turns the screen on; each call creates a new
     * lock and replaces the field, and onDestroy releases the one held last.
     */
    public void acquireWakeLock() {
        try {
            powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MaximaTaxi.Driver");
            wakeLock.acquire();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Acquires a lock only when none was acquired yet.
     */
    public void ensureWakeLock() {
        if (wakeLock == null) {
            acquireWakeLock();
        }
    }

    /**
     * Drops the reference to a type-22 question dialog that showUi handed to MessageSender,
     * without releasing it.
     */
    public void clearActiveQuestionUi() {
        ListItemBase activeUi = this.activeUi;
        if (activeUi != null && activeUi instanceof OptionsGroup && ((OptionsGroup) activeUi).getTypeId() == 22
                && !FormatUtils.isEmpty(((OptionsGroup) this.activeUi).getLabel())) {
            this.activeUi = null;
        }
    }

    /**
     * Request 102 with DriverCabinetCallback handling the reply.
     */
    public void sendStatusRequest() {
        sendPacketAsync(new UnknownPacket(102), false, "", new DriverCabinetCallback(this));
    }

    /**
     * Leaves foreground mode, then starts the home screen.
     */
    public void goHome() {
        setForegroundMode(false);
        startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME")
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void sendMms(ArrayList items) {
        MmsSender.getInstance().send(items);
    }

    /**
     * Created on first use, synchronized on this.
     */
    public synchronized RegistrationController getRegistrationController() {
        if (registrationController == null) {
            registrationController = new RegistrationController();
        }
        return registrationController;
    }

    @Override
    public void onDisconnect() {
        disconnectFromServer();
    }

    @Override
    public void onMessage(String message) {
        showInfo(message);
    }

    @Override
    public void onEvent(String level, String source, int code) {
        AppLog.logInfo(level + ": " + source + " (" + code + ")");
    }

    @Override
    public void onWarning2(String message) {
        showWarning(message);
    }

    @Override
    public void onInfo2(String message) {
        showInfo(message);
    }

    @Override
    public void onError2(String message) {
        showError(message);
    }

    @Override
    public void onDebug(String message) {
        AppLog.logDebug(message);
    }

    @Override
    public void log(byte level, String message) {
        AppLog.logInfo(message);
    }

    @Override
    public boolean isOnline() {
        return isConnected();
    }

    @Override
    public void requestFinish() {
        onTaximeterUiRequested();
    }

    @Override
    public void show(OptionsGroup screen) {
        setActiveUi(screen);
    }

    @Override
    public void addItem(OptionsGroup alignment) {
        onGroup(alignment);
    }

    /**
     * A positive progress shows the busy state; 0 or less hides it.
     */
    @Override
    public void setProgress(int progress) {
        if (progress > 0) {
            beginLongOperation("", "");
        } else {
            endLongOperation();
        }
    }

    /**
     * Status and mode changes only refresh the screens.
     */
    @Override
    public void setStatus(int value) {
        refresh();
    }

    @Override
    public void setMode(int value) {
        refresh();
    }

    @Override
    public void setVisibility(int visible) {
        refreshMainUi();
    }

    @Override
    public void setTitle2(String title) {
        showStatus(title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        showStatus(subtitle);
    }

    @Override
    public boolean isBusy() {
        return isUpdating();
    }

    @Override
    public void showProgress() {
        beginLongOperation("", "");
    }

    @Override
    public void hideProgress() {
        endLongOperation();
    }

    /**
     * Opens the dialer with the number; failures are reported with "Ошибка при звонке".
     */
    @Override
    public void call(String phone) {
        launch(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)), "Ошибка при звонке");
    }

    @Override
    public void handleCashlessPayment() {
        startOnlineCheck();
    }

    @Override
    public void sendMessage(String text) {
        showInfo(text);
    }

    @Override
    public void setStatusText(int textId, String text) {
        showStatus(text);
    }

    @Override
    public void onFareUpdated(String staticData, double totalCost, double distance) {
        // the meter passes its zone and the place it last counted
        TaxometerController.getInstance().updateZoneLocation(staticData, totalCost, distance);
        refresh();
    }

    @Override
    public void onStageCompleted(int stageCostFinal) {
        refresh();
    }

    @Override
    public void sendGps() {
        sendLastLocation();
    }

    @Override
    public void resetConnection() {
        disconnectFromServer();
    }

    @Override
    public void enterZone() {
        refresh();
    }

    @Override
    public void leaveZone() {
        refresh();
    }
}
