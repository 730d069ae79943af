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
import ru.calbeto.callback.SimpleAction;
import ru.calbeto.core.AnswerCallback;
import ru.calbeto.core.ServiceCallbacks;
import ru.calbeto.core.StoppableTask;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.core.event.AccessParamsEvent;
import ru.calbeto.core.event.ErrorEvent;
import ru.calbeto.core.event.EventDispatcher;
import ru.calbeto.core.event.IdTextData;
import ru.calbeto.core.event.ListUpdateEvent;
import ru.calbeto.core.event.Message2;
import ru.calbeto.core.event.NotificationData;
import ru.calbeto.core.event.PacketDataEvent;
import ru.calbeto.location.GpsListener;
import ru.calbeto.gps.GpsManager;
import ru.calbeto.gps.GpsStatusListener;
import ru.calbeto.gps.GpsUtils;
import ru.calbeto.packet.Connection;
import ru.calbeto.net.ConnectionListener;
import ru.calbeto.packet.PacketHandler;
import ru.calbeto.packet.PacketProcessor;
import ru.calbeto.net.PingListener;
import ru.calbeto.net.ReconnectListener;
import ru.calbeto.net.packet.AnswerPacket;
import ru.calbeto.net.packet.BackgroundRequestPacket;
import ru.calbeto.net.packet.BroadcastPacket;
import ru.calbeto.packet2.CommandPacket;
import ru.calbeto.taxi.driver.packet.ConfigPacket;
import ru.calbeto.net.packet.CrewListPacket;
import ru.calbeto.net.packet.DeltaPacket;
import ru.calbeto.net.packet.DialogAnswerPacket;
import ru.calbeto.net.packet.DriverStatePacket;
import ru.calbeto.net.packet.EventPacket;
import ru.calbeto.net.packet.GpsPacket;
import ru.calbeto.net.packet.ListPacket;
import ru.calbeto.net.packet.LogonResultPacket;
import ru.calbeto.net.packet.NewOfferPacket;
import ru.calbeto.net.packet.OfferMessagePacket;
import ru.calbeto.net.packet.OfferResultPacket;
import ru.calbeto.net.packet.OutgoingPacket;
import ru.calbeto.packet2.Packet;
import ru.calbeto.net.packet.PacketException;
import ru.calbeto.packet2.PacketFactory;
import ru.calbeto.net.packet.PacketSendListener;
import ru.calbeto.net.packet.PasswordCheckPacket;
import ru.calbeto.net.packet.PhotoPacket;
import ru.calbeto.net.packet.SignalPacket;
import ru.calbeto.net.packet.SimplePacket;
import ru.calbeto.net.packet.StatePacket;
import ru.calbeto.net.packet.StringsPacket;
import ru.calbeto.net.packet.StringsRequestPacket;
import ru.calbeto.net.packet.TablePacket;
import ru.calbeto.net.packet.TableQueryPacket;
import ru.calbeto.net.packet.TextCommandPacket;
import ru.calbeto.taxi.driver.packet.TextPacket;
import ru.calbeto.net.packet.UpdateDataPacket;
import ru.calbeto.net.packet.UpdateInfoPacket;
import ru.calbeto.net.packet.ValueEventPacket;
import ru.calbeto.packet2.ValuePacket;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.SignalSettings;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.BalanceInfo;
import ru.calbeto.taxi.driver.app.DiscountInfo;
import ru.calbeto.taxi.driver.app.ExtensionsManager;
import ru.calbeto.taxi.driver.app.MonitorHost;
import ru.calbeto.taxi.driver.app.NotificationHost;
import ru.calbeto.taxi.driver.app.RouteInfo;
import ru.calbeto.taxi.driver.app.TerminalMonitor;
import ru.calbeto.taxi.driver.app.data.DriverData;
import ru.calbeto.taxi.driver.app.data.DriverDataHost;
import ru.calbeto.taxi.driver.app.data.TariffData;
import ru.calbeto.taxi.driver.app.taxometer.TariffZone;
import ru.calbeto.taxi.driver.app.data.TariffZoneRef;
import ru.calbeto.taxi.driver.app.data.TerminalConfig;
import ru.calbeto.taxi.driver.app.data.TerminalData;
import ru.calbeto.taxi.driver.app.data.TerminalInfo;
import ru.calbeto.taxi.driver.app.taximeter.Taximeter;
import ru.calbeto.taxi.driver.app.taximeter.TaximeterHost;
import ru.calbeto.taxi.driver.app.taximeter.TaximeterState;
import ru.calbeto.taxi.driver.database.DatabaseHelper;
import ru.calbeto.taxi.driver.lock.LockManager;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.model.DriverModel;
import ru.calbeto.taxi.driver.model.MainModel;
import ru.calbeto.taxi.driver.model.Model;
import ru.calbeto.taxi.driver.model.ModelChange;
import ru.calbeto.taxi.driver.model.ModelHost;
import ru.calbeto.taxi.driver.model.NotOperativeModel;
import ru.calbeto.taxi.driver.model.OffersModel;
import ru.calbeto.taxi.driver.model.ProModel;
import ru.calbeto.taxi.driver.packet.AccessParamsPacket;
import ru.calbeto.taxi.driver.packet.AddressLocationPacket;
import ru.calbeto.taxi.driver.packet.AuctionAnswerPacket;
import ru.calbeto.taxi.driver.packet.AuctionPacket;
import ru.calbeto.taxi.driver.packet.AuthResultPacket;
import ru.calbeto.taxi.driver.packet.BalanceInfoPacket;
import ru.calbeto.taxi.driver.packet.DeviceIdPacket;
import ru.calbeto.taxi.driver.packet.DialogAnswersPacket;
import ru.calbeto.taxi.driver.packet.DialogResultPacket;
import ru.calbeto.taxi.driver.packet.DiscountInfoPacket;
import ru.calbeto.taxi.driver.packet.DriverInfoPacket;
import ru.calbeto.taxi.driver.packet.DriverLogonPacket;
import ru.calbeto.taxi.driver.packet.ErrorMessagePacket;
import ru.calbeto.taxi.driver.packet.HandshakePacket;
import ru.calbeto.taxi.driver.packet.IdTextPacket;
import ru.calbeto.taxi.driver.packet.ListDataPacket;
import ru.calbeto.taxi.driver.packet.ListUpdatePacket;
import ru.calbeto.taxi.driver.packet.LogonPacket;
import ru.calbeto.taxi.driver.packet.LogsRequestPacket;
import ru.calbeto.taxi.driver.packet.MainInfoPacket;
import ru.calbeto.taxi.driver.packet.MessageDataPacket;
import ru.calbeto.taxi.driver.packet.NotifyPacket;
import ru.calbeto.taxi.driver.packet.OnlineCheckPacket;
import ru.calbeto.taxi.driver.packet.OrderStatePacket;
import ru.calbeto.taxi.driver.packet.PairValuePacket;
import ru.calbeto.taxi.driver.packet.ParkedInfoPacket;
import ru.calbeto.taxi.driver.packet.QuestionPacket;
import ru.calbeto.taxi.driver.packet.ResetPacket;
import ru.calbeto.taxi.driver.packet.RoutePointPacket;
import ru.calbeto.taxi.driver.packet.SaasIdPacket;
import ru.calbeto.taxi.driver.packet.SettingsPacket;
import ru.calbeto.taxi.driver.packet.StateArrayPacket;
import ru.calbeto.taxi.driver.packet.TariffZonesPacket;
import ru.calbeto.taxi.driver.packet.TariffZonesRequestPacket;
import ru.calbeto.taxi.driver.packet.TerminalStatePacket;
import ru.calbeto.taxi.driver.packet.TimeAnswerPacket;
import ru.calbeto.taxi.driver.packet.UpdateLinkPacket;
import ru.calbeto.taxi.driver.packet.VersionsPacket;
import ru.calbeto.taxi.driver.question.AssignOrderQuestion;
import ru.calbeto.taxi.driver.question.AuctionQuestion;
import ru.calbeto.taxi.driver.question.EmptyQuestion;
import ru.calbeto.taxi.driver.question.TextQuestion;
import ru.calbeto.taxi.driver.question.data.AssignOrderData;
import ru.calbeto.taxi.driver.question.data.AuctionData;
import ru.calbeto.taxi.driver.request.RequestSession;
import ru.calbeto.taxi.driver.tables.ConfigItem;
import ru.calbeto.taxi.driver.tables.Strings;
import ru.calbeto.taxi.driver.model.Table;
import ru.calbeto.taxi.driver.model.TableListener;
import ru.calbeto.taxi.driver.tables.TableManager;
import ru.calbeto.taxi.driver.tables.TableRow;
import ru.calbeto.taxi.driver.ui.DialogUi;
import ru.calbeto.taxi.driver.ui.DriverEntry;
import ru.calbeto.taxi.driver.ui.MessageUi;
import ru.calbeto.taxi.driver.ui.NewOfferUi;
import ru.calbeto.taxi.driver.ui.OfferUi;
import ru.calbeto.taxi.driver.ui.OnlineCheckUi;
import ru.calbeto.taxi.driver.ui.TaximeterUi;
import ru.calbeto.taxi.driver.ui.Ui;
import ru.calbeto.taxi.driver.ui.UiLine;
import ru.calbeto.taxi.driver.ui.UpdatePromptUi;
import ru.calbeto.taxi.driver.util.CompareResult;
import ru.calbeto.taxi.driver.util.DriverLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ExifUtils;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.IdName;
import ru.calbeto.taxi.driver.util.ServiceHost;
import ru.calbeto.taxi.driver.util.SignalHost;
import ru.calbeto.taxi.driver.util.SoundHost;
import ru.calbeto.taxi.driver.util.SoundSignalUtils;
import ru.calbeto.taxi.driver.util.SoundSignals;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.taxi.driver.util.VersionUtils;
import ru.calbeto.taxi.driver.util.VibrationHost;
import ru.calbeto.utils.geo.GeoPoint;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LocationWatcher;
import ru.calbeto.utils.net.address.ServerAddress;
import ru.calbeto.utils.net.http.HttpClient;
import ru.calbeto.utils.net.http.JsonUtils;
import ru.calbeto.utils.net.http.response.AddressResponse;
import ru.calbeto.utils.net.http.response.ServerInfoResponse;

public class TaxiService extends Service implements PluginHost, ServiceCallbacks, GpsListener, GpsStatusListener,
        PacketSendListener, ConnectionListener, PingListener, PacketHandler,
        DriverDataHost, TaximeterHost, NotificationHost,
        MonitorHost, TableListener, ModelHost, SignalHost, SoundHost, VibrationHost,
        ServiceHost {
    protected static int readyStateMode;
    public static int pingTimeout = 60000;
    static Object listenersLock = new Object();
    public static boolean updating = false;
    static long lastPacketTime = 0L;
    static long lastServerResponseTime = 0L;
    static long pingStartTime = 0L;
    JSONObject serversConfig;
    boolean serversConfigDisabled;
    String directServerUrl; // Активный адрес сервера
    boolean useActualDirectUrl;
    long downloadId;
    String updateFilePath;
    UpdatePromptUi updatePrompt;
    String updateFileName;
    int totalUpdateFileDataParts;
    Vector updateFileParts;
    UpdatePartTimeoutTask updateTimeoutTask;
    protected boolean alarmOn;
    TerminalInfo terminalInfo; // Здесь храним присланную таблицу terminal_info каждый раз при ее перезаливке
    protected Ui mainUi;
    Model model; // Модель, которая в данный момент заправляет работой UI
    protected Ui activeUi; // UI, который в данный момент отображается
    LockManager lockManager;
    SoundSignalUtils soundSignals;
    Vibrator vibrator;
    RequestSession requestSession;
    RequestSession secondarySession;
    Taximeter taximeter;
    OptionalMonitorTask optionalMonitor;
    StateMonitorTask stateMonitor;
    StoppableTask terminalMonitor;
    Thread terminalMonitorThread;
    long watchdogTouchTime;
    LongOperationTimeout longOperationTimeout;
    int serverState;
    long lastGpsTime;
    long lastGpsSendTime;
    double lastSentLat;
    double lastSentLon;
    int lastMockCount;
    int gpsSendDelay;
    NotificationManager notificationManager;
    NotificationChannel notificationChannel;
    Intent notificationIntent;
    NotificationCompat.Builder notificationBuilder;
    Notification notification;
    DatabaseHelper databaseHelper;
    SQLiteDatabase database;
    protected GpsManager gpsManager;
    SharedPreferences preferences;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    PacketProcessor packetProcessor;
    Thread packetProcessorThread;
    protected Connection connection;
    Vector reconnectListeners;
    boolean stopping = false;
    LocalBinder binder = new LocalBinder(this);
    String lastOrderState = "";
    long createTime = 0L;
    Object handlersLock = new Object(); // Блокировка для очереди обработчиков событий (сообщения)
    Vector handlers = new Vector<>(); // Обработчики событий (интерфейс пользователя)
    Object connectionLock = new Object();
    Object pendingLock = new Object();
    Vector pendingPackets = new Vector<>(); // Пакеты, по которым нет ответа
    boolean connectEventRaised = false;
    boolean connectThreadStarted = false;
    boolean serverConnected = false; // Признак подключения к серверу
    boolean stateRequested = false;
    protected boolean foreground = false;
    public boolean initialConnect = false; // первоначальное подключение к серверу
    boolean connectCancelled = false;
    boolean serversConfigLoaded = false;
    BroadcastReceiver downloadReceiver = new DownloadCompleteReceiver(this);
    int receivedUpdateParts = 0;
    Object updateLock = new Object();
    int pendingStateId = 0;
    boolean driverLogonSent = false; // выполнялось ли подключение от имени водителя
    Object monitorLock = new Object();
    boolean watchdogActive = false;
    Object watchdogLock = new Object();
    ConnectionWatchdog connectionWatchdog = null;
    boolean switchedToNextAddress = false;
    long lastReconnectAttempt = 0L;
    private Object longOperationLock = new Object();
    boolean lastUnreliable = false;
    protected final Object uiLock = new Object();
    protected Vector activeUis = new Vector<>();
    protected Vector historyUis = new Vector<>(); // Список UI, к которым можно получить доступ через историю
    Object timeoutsLock = new Object();
    Vector dialogTimeouts = new Vector<>();
    Object signalsLock = new Object();
    Object vibratorLock = new Object();

    public TaxiService() {
        createTime = System.currentTimeMillis();
        ErrorReporter.service = this;
    }

    private String resolveServerAddress(ServerAddress address) {
        if (address.type == 1) {
            String response = HttpClient.get(address.value);
            if (!StringUtils.isBlank(response)) {
                ServerInfoResponse info = new ServerInfoResponse(response);
                if (!info.isError() && !StringUtils.isBlank(info.address)) {
                    return info.address;
                }
            }
        } else if (address.type == 0) {
            String response = HttpClient.get(address.value);
            if (!StringUtils.isBlank(response)) {
                AddressResponse addressResponse = new AddressResponse(response);
                if (!addressResponse.isError()) {
                    return stripHttpPrefix(addressResponse.getAddress());
                }
            }
        } else {
            if (address.type == 2) {
                return address.value;
            }
            if (address.type == 11) {
                String response = HttpClient.get(address.value);
                if (!StringUtils.isBlank(response)) {
                    ServerInfoResponse info = new ServerInfoResponse(response);
                    if (!info.isError() && !StringUtils.isBlank(info.address)) {
                        return resolveServerAddressById(info.address);
                    }
                }
            } else if (address.type == 10) {
                String response = HttpClient.get(address.value);
                if (!StringUtils.isBlank(response)) {
                    AddressResponse addressResponse = new AddressResponse(response);
                    if (!addressResponse.isError() && !StringUtils.isBlank(addressResponse.getAddress())) {
                        return resolveServerAddressById(addressResponse.getAddress());
                    }
                }
            }
        }
        return "";
    }

    private TariffZone loadTariffZone(String id, long crc) {
        if (StringUtils.isBlank(id)) {
            DriverLog.info("Не задан идентификатор тарифной зоны");
            return null;
        }
        Cursor curzone = database.query("table_tariff_zones", null, "id_guid=?", new String[]{id.toLowerCase()},
                null, null, null);
        if (curzone != null) {
            try {
                if (curzone.moveToFirst()) {
                    TariffZone rs = new TariffZone();
                    rs.guid = id.toLowerCase();
                    rs.name = curzone.getString(curzone.getColumnIndex("name"));
                    rs.crc = curzone.getLong(curzone.getColumnIndex("crc"));
                    if (rs.crc != crc) {
                        deleteTariffZone(curzone.getInt(curzone.getColumnIndex("id")), id, database);
                        return null;
                    }
                    rs.points = new Vector<>();
                    Cursor cur = database.query("table_tariff_zone_points", null, "id_tariff_zone=?",
                            new String[]{"" + curzone.getInt(curzone.getColumnIndex("id"))}, null, null,
                            "order_view asc");
                    if (cur != null) {
                        try {
                            if (cur.moveToFirst()) {
                                int lat = cur.getColumnIndex("lat");
                                int lon = cur.getColumnIndex("lon");
                                do {
                                    rs.points.add(new GeoPoint(cur.getFloat(lat), cur.getFloat(lon)));
                                } while (cur.moveToNext());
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
        Model model = this.model;
        if (items == null || model != null && model.accepts(items)) {
            Ui mainUi = this.mainUi;
            if (mainUi != null) {
                mainUi.showMessage(text);
            }
            sendEvent(new Message2(160, text));
        }
    }

    private void onUpdateFilePart(int partId, int totalParts, byte[] data) {
        try {
            if (StringUtils.isBlank(updateFileName)) {
                throw new Exception("Не указано имя файла-обновления");
            }
            if (!isInsideExternalStorage(updateFileName)) {
                throw new Exception("Недопустимое имя файла-обновления: " + updateFileName);
            }
            if (updateFileParts == null) {
                throw new Exception("Не создан буфер для хранения файла-обновления");
            }
            if (totalParts != totalUpdateFileDataParts) {
                throw new Exception("totalParts != totalUpdateFileDataParts");
            }
            if (partId >= totalUpdateFileDataParts) {
                throw new Exception("idPart >= totalParts");
            }
            updateFileParts.set(partId, data);
            receivedUpdateParts++;
            if (receivedUpdateParts == totalUpdateFileDataParts) {
                stopUpdateTimeout();
                Iterator iterator = updateFileParts.iterator();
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
                if (DebugFlags.isEnabled()) {
                    DriverLog.debug("Запускаем обновление: " + updateFileName);
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + File.separator
                        + updateFileName)), "application/vnd.android.package-archive");
                intent.setFlags(268435456);
                sendEvent(new Message2(39));
                startActivity(intent);
                shutdown();
            } else {
                restartUpdateTimeout();
            }
        } catch (Exception e1) {
            showError(getString(R.string.updating_fail_on_load) + e1.getMessage());
            ErrorReporter.reportSevere(getString(R.string.updating_fail_on_load), e1);
        }
    }

    private boolean isInsideExternalStorage(String fileName) throws java.io.IOException {
        File base = Environment.getExternalStorageDirectory();
        String basePath = base.getCanonicalPath();
        String targetPath = new File(base, fileName).getCanonicalPath();
        return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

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

    private void requestTariffZones(TerminalInfo info, int stateId, Vector zoneIds) {
        terminalInfo = info;
        pendingStateId = stateId;
        sendPacketAsync(new TariffZonesRequestPacket(zoneIds), false);
    }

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
            values.put("crc", Long.valueOf(zone.crc));
            values.put("store_timestamp", Long.valueOf(System.currentTimeMillis()));
            values.put("last_query_timestamp", Long.valueOf(System.currentTimeMillis()));
            long zoneID = this.database.insert("table_tariff_zones", null, values);
            String sql;
            if (zoneID >= 0L) {
                if (zone.points != null) {
                    for (GeoPoint point : (Vector<GeoPoint>) zone.points) {
                        ContentValues pointValues = new ContentValues();
                        pointValues.put("id_tariff_zone", Long.valueOf(zoneID));
                        pointValues.put("lat", Double.valueOf(point.getLatitude()));
                        pointValues.put("lon", Double.valueOf(point.getLongitude()));
                        int pointNumber = order + 1;
                        pointValues.put("order_view", Integer.valueOf(order));
                        if (this.database.insert("table_tariff_zone_points", null, pointValues) < 0L) {
                            sql = "Не смогли сохранить в БД данные по точке №" + pointNumber + " тарифной зоны: "
                                    + zone.name + " / " + zone.guid;
                            DriverLog.info(sql);
                            return;
                        }
                        order = pointNumber;
                    }
                }
                this.database.setTransactionSuccessful();
                return;
            }
            sql = "Не смогли сохранить в БД данные по тарифной зоне: " + zone.name + " / " + zone.guid;
            DriverLog.info(sql);
        } finally {
            this.database.endTransaction();
        }
    }

    private void handleNotifyPacket(NotifyPacket packet) {
        EventDispatcher.post(new Message2(69, packet.getData()));
    }

    private void handleParkedInfoPacket(ParkedInfoPacket packet) {
        int mode = packet.mode;
        Message2 event;
        if (mode != -1) {
            switch (mode) {
                case 1:
                    event = new Message2(73, packet.parkings);
                    break;
                case 2:
                    event = new Message2(74, packet.crews);
                    break;
                default:
                    return;
            }
        } else {
            event = new Message2(72, packet.info);
        }
        EventDispatcher.post(event);
    }

    private void handleLogsRequestPacket(LogsRequestPacket packet) {
        EventDispatcher.post(new PacketDataEvent(packet.getData()));
    }

    private void handleAccessParamsPacket(AccessParamsPacket packet) {
        EventDispatcher.post(packet.denied ? new Message2(65, packet.reason)
                : new AccessParamsEvent(packet.login, packet.password, packet.host, packet.port, packet.options));
    }

    private void handleQuestionPacket(QuestionPacket packet) {
        EventDispatcher.post(packet.hasText() ? new Message2(66, new TextQuestion(packet.getData()))
                : new Message2(66, new EmptyQuestion("", packet.questionId)));
    }

    private void handleAuctionPacket(AuctionPacket packet) {
        EventDispatcher.post(new Message2(66, new AuctionQuestion(packet.getData())));
    }

    private void registerSignal(SoundSignalUtils signalSoundUtils, SignalSettings settings, int signalType,
            int enabledKey, int soundKey) {
        String signalInfo = settings.getString(soundKey, "-1");
        if (signalType != 0 && settings.getBoolean(enabledKey, false) && !signalInfo.equals("-1")) {
            int soundFromApp = parseSoundId(signalInfo);
            if (soundFromApp > 0) {
                if (DebugFlags.isEnabled()) {
                    DriverLog.debug(String.format("Добавили информацию о сигнале в SoundSignalUtils: id=%d type=%s (звук по-умолчанию)",
                            Integer.valueOf(signalType), settings.getString(soundKey, "-1")));
                }
                signalSoundUtils.addSignal(signalType, SoundSignals.resolveSound(soundFromApp));
            } else {
                String sndFolder = FileUtils.getRootPath() + "/Maxima/Driver/Sounds/";
                StringBuilder builder;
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
                    DriverLog.debug(String.format("Звуковой файл отсутствует: id=%d type=%s path=%s",
                            Integer.valueOf(signalType), signalInfo, fn));
                    return;
                }
                if (DebugFlags.isEnabled()) {
                    DriverLog.debug(String.format("Добавили информацию о сигнале в SoundSignalUtils: id=%d type=%s path=%s",
                            Integer.valueOf(signalType), signalInfo, fn));
                }
                signalSoundUtils.addSignal(signalType, sndFolder, signalInfo);
            }
        }
    }

    private void updateDialogUi(Ui ui, Vector items, Vector extra) {
        if (ui instanceof DialogUi) {
            DialogUi dialog = (DialogUi) ui;
            dialog.update(items, extra);
            startDialogTimeout(dialog);
            sendEvent(new Message2(17, Long.valueOf(dialog.getId())));
        }
    }

    private boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        int sdk = Build.VERSION.SDK_INT;
        boolean background = true;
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

    private void resendPendingPackets() {
        Packet[] packets;
        synchronized (pendingLock) {
            packets = new Packet[pendingPackets.size()];
            pendingPackets.toArray(packets);
            pendingPackets.clear();
        }
        if (packets.length > 0) {
            for (int i1 = packets.length - 1; i1 >= 0; i1--) {
                sendPacket(packets[i1], true, (PacketSendListener) null);
            }
        }
    }

    private void startForegroundNotification() {
        notificationIntent = new Intent(this, getMainActivityClass());
        notificationIntent.putExtra("start_activity_from_service", true);
        notificationIntent.setFlags(335544320);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 268435456);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.a(R.drawable.ic_launcher).a((CharSequence) getNotificationTitle()).b(getNotificationText())
                .a(contentIntent).b(contentIntent).a(System.currentTimeMillis()).a(getPackageName());
        notification = notificationBuilder.a();
        startForeground(getNotificationId(), notification);
    }

    private String takeLastConnectedServer() {
        String server = preferences.getString("last_connected_server", "");
        preferences.edit().putString("last_connected_server", "").commit();
        return server;
    }

    private boolean hasLastConnectedServer() {
        return !StringUtils.isBlank(preferences.getString("last_connected_server", ""));
    }

    private void resolveServerAddresses() {
        int retry = 0;
        do {
            ServerAddress address = DriverSettings.getInstance().getServerAddress(this, preferences);
            if (address != null) {
                if (!address.isResolved()) {
                    try {
                        String resolved = resolveServerAddress(address);
                        if (!StringUtils.isBlank(resolved)) {
                            address.setResolved(resolved);
                            continue;
                        }
                        DriverSettings.getInstance().resetServerAddress(this, preferences);
                    } catch (Exception e1) {
                        DriverLog.error(e1);
                        DriverSettings.getInstance().resetServerAddress(this, preferences);
                        try {
                            Thread.sleep(3000L);
                        } catch (InterruptedException e2) {
                            DriverLog.error(e2);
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
            sendPacketNow(createLogonPacket());
            sendEvent(new Message2(25, "Sent logon"));
        } catch (PacketException m1) {
            endLongOperation();
            showError(m1.getMessage());
        }
    }

    private void sendDriverLogonOnce() {
        if (!driverLogonSent) {
            try {
                driverLogonSent = true;
                sendLogon();
            } catch (Exception e1) {
                DriverLog.error(e1);
            }
        }
    }

    private boolean hasFirebaseSettings() {
        return !StringUtils.isEmpty(DriverSettings.fcmApplicationId) && !StringUtils.isEmpty(DriverSettings.fcmApiKey)
                && !StringUtils.isEmpty(DriverSettings.fcmDatabaseUrl) && !StringUtils.isEmpty(DriverSettings.fcmSenderId)
                && !StringUtils.isEmpty(DriverSettings.fcmStorageBucket);
    }

    private void closeHistoryUis() {
        synchronized (uiLock) {
            if (historyUis != null && historyUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) historyUis) {
                    releaseUi(ui);
                }
            }
            historyUis.clear();
        }
    }

    private void restartOptionalMonitor() {
        OptionalMonitorTask monitor = optionalMonitor;
        if (monitor != null) {
            monitor.stop();
        }
        optionalMonitor = new OptionalMonitorTask(this);
        TaskScheduler.getInstance().schedule(optionalMonitor);
    }

    private void restartStateMonitor() {
        StateMonitorTask monitor = stateMonitor;
        if (monitor != null) {
            monitor.stopped = true;
        }
        stateMonitor = new StateMonitorTask(this);
        TaskScheduler.getInstance().schedule(stateMonitor);
    }

    public static String buildServerAddressUrl(String host, String id) {
        return String.format("http://%s/get_server_address_by_id_for_driver?id=%s", host, id);
    }

    private void startUpdateFileReceive(String fileName, int totalParts) {
        updateFileName = fileName;
        totalUpdateFileDataParts = totalParts;
        updateFileParts = new Vector<>();
        updateFileParts.setSize(totalUpdateFileDataParts);
        receivedUpdateParts = 0;
    }

    private void onTariffZonesReceived(Vector zones) {
        if (zones != null) {
            for (TariffZone zone : (Vector<TariffZone>) zones) {
                saveTariffZone(zone);
                terminalInfo.terminalData.tariffs.addZone(zone);
            }
        }
        int stateId = pendingStateId;
        if (stateId > 0) {
            sendPacketNow(new ValuePacket(stateId));
        }
        sendEvent(new Message2(47));
        setModel(new DriverModel(this, this, terminalInfo), true);
    }

    private boolean needsTracking(Packet packet, Vector pending) {
        return packet.needsConfirmation;
    }

    private void reconnect() {
        connect();
    }

    final void onLongOperationTimeout() {
        endLongOperation();
        showInfo(Strings.get(this, (short) 201));
    }

    private Ui getTopUi() {
        synchronized (uiLock) {
            if (activeUi != null) {
                return activeUi;
            }
            if (activeUis != null && activeUis.size() > 0) {
                return (Ui) activeUis.lastElement();
            }
            if (historyUis != null && historyUis.size() > 0) {
                return (Ui) historyUis.lastElement();
            }
            return mainUi;
        }
    }

    private boolean isLocked() {
        LockManager lockManager = this.lockManager;
        return lockManager != null && lockManager.isLocked();
    }

    private void bringActivityToFront() {
        try {
            if (isAppInBackground(AppAplication.a())) {
                Intent intent = new Intent(this, getMainActivityClass());
                intent.setFlags(335544320);
                PendingIntent.getActivity(this, 0, intent, 0);
                startActivity(intent);
            }
        } catch (Exception e1) {
            DriverLog.error(e1);
        }
    }

    private void removeUi(long id) {
        synchronized (uiLock) {
            if (activeUi != null && activeUi.getId() == id) {
                releaseUi(activeUi);
                activeUi = null;
                sendEvent(new Message2(16, Long.valueOf(id)));
                return;
            }
            if (activeUis != null && activeUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) activeUis) {
                    if (ui.getId() == id) {
                        releaseUi(ui);
                        activeUis.remove(ui);
                        sendEvent(new Message2(15, Long.valueOf(id)));
                        return;
                    }
                }
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) historyUis) {
                    if (ui.getId() == id) {
                        releaseUi(ui);
                        historyUis.remove(ui);
                        sendEvent(new Message2(16, Long.valueOf(id)));
                        return;
                    }
                }
            }
        }
    }

    private void startDialogTimeout(DialogUi dialog) {
        if (dialog.getTimeout() > 0) {
            boolean cancelledExisting = false;
            DialogTimeoutTask task = new DialogTimeoutTask(this,
                    dialog.getDialogId() != 0 ? dialog.getDialogId() : dialog.getId(), dialog.getDialogId(),
                    dialog.getTimeout(), dialog.getTimeoutCommand());
            synchronized (timeoutsLock) {
                long id = dialog.getDialogId() != 0 ? dialog.getDialogId() : dialog.getId();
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
                dialogTimeouts.add(task);
            }
            TaskScheduler.getInstance().schedule(task, !cancelledExisting);
        }
    }

    private void onUiClosed(Ui ui) {
        if (ui instanceof TaximeterUi) {
            Taximeter taximeter = this.taximeter;
            if (taximeter != null) {
                taximeter.onUiClosed();
            }
        }
        ExtensionsManager.getInstance().onUiClosed(ui);
        notifyUiClosed(ui);
    }

    private void notifyUiClosed(Ui ui) {
        ExtensionsManager.getInstance().onUiClosed(ui);
    }

    private void addHistoryUi(Ui ui) {
        synchronized (uiLock) {
            historyUis.add(ui);
        }
        sendEvent(new Message2(13, ui));
    }

    private void raiseConnectToServerEvent(boolean keepTables) {
        sendEvent(new Message2(26, "raiseConnectToServerEvent: true"));
        resendPendingPackets();
        onChangedServerConnection(true);
        if (!keepTables) {
            TableManager.getInstance().reset();
        }
        Object[] listeners;
        synchronized (listenersLock) {
            if (connectEventRaised) {
                return;
            }
            connectEventRaised = true;
            if (!connectThreadStarted) {
                connectThreadStarted = true;
                new Thread(new ConnectionStateRunnable(this),
                        "Уведомление слушателей об изменении состояния подключения").start();
            }
            if (reconnectListeners == null) {
                return;
            }
            listeners = reconnectListeners.toArray();
        }
        if (listeners != null && listeners.length != 0) {
            new Thread(new ConnectionListenersRunnable(this, listeners),
                    "Уведомление слушателей об изменении состояния подключения").start();
        }
    }

    private void setActiveUi(Ui ui) {
        ui.setActive(true);
        synchronized (uiLock) {
            if (this.activeUi != null) {
                this.activeUi.close();
            }
            this.activeUi = ui;
        }
        showUi(ui);
    }

    private void onChangedServerConnection(boolean connected) {
        if (serverConnected != connected) {
            if (!connected) {
                connectEventRaised = false;
            }
            if (connected && !stateRequested) {
                serverConnected = true;
                stateRequested = true;
                sendPacketAsync(new SimplePacket(84), false);
                return;
            }
            serverConnected = connected;
            playSignal(!connected ? 5 : 6);
            sendEvent(new Message2(connected ? 26 : 27, "onChangedServerConnection"));
        }
    }

    private void showUi(Ui ui) {
        if (ui instanceof DialogUi) {
            bringActivityToFront();
            DialogUi dialog = (DialogUi) ui;
            if (dialog.getDialogId() == 22 && !StringUtils.isEmpty(dialog.getJsonData())) {
                JSONObject js = JsonUtils.parse(dialog.getJsonData());
                String dialogType = JsonUtils.get(js, "name", "");
                if (js != null) {
                    int terminalId = JsonUtils.get(js, "list_id", 0);
                    String serverOrderId = JsonUtils.get(js, "order_id", "");
                    short timeCommandCode = (short) JsonUtils.get(js, "time_command_code", 0);
                    short timeoutCommandCode = (short) JsonUtils.get(js, "cancel_command", 0);
                    if (dialogType.equalsIgnoreCase("auction")) {
                        IdName timeoutToTake = JsonUtils.get(js, "time", IdName.EMPTY);
                        IdName myPriceSrc = JsonUtils.get(js, "price", IdName.EMPTY);
                        String trackNumber = ((UiLine) dialog.getItems().elementAt(0)).getText();
                        AuctionData auctionData = new AuctionData(serverOrderId, trackNumber, timeoutToTake,
                                myPriceSrc, 15, terminalId, timeCommandCode, timeoutCommandCode);
                        AuctionQuestion question = new AuctionQuestion(auctionData);
                        EventDispatcher.post(new Message2(66, question));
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
                                    myTimes.add(new IdName(timeValue, timeText));
                                }
                            }
                        } catch (JSONException e1) {
                            DriverLog.error(e1);
                        }
                        int cancelTimeToTake = JsonUtils.get(js, "timeout_to_take", -1);
                        String orderTime = JsonUtils.get(js, "timestamp", "");
                        String trackNumber = ((UiLine) dialog.getItems().elementAt(0)).getText();
                        long orderUniqueNumber = dialog.getOrderNumber();
                        int selectedTime = 0;
                        if (timeCommandCode >= 0) {
                            selectedTime = timeCommandCode;
                        } else if (myTimes.size() > 0) {
                            selectedTime = ((IdName) myTimes.elementAt(0)).id;
                        }
                        Integer timeCode = selectedTime;
                        AssignOrderData assignData = new AssignOrderData(serverOrderId, trackNumber,
                                cancelTimeToTake, orderUniqueNumber, myTimes, timeCode, terminalId, timeCommandCode,
                                timeoutCommandCode);
                        if (!StringUtils.isEmpty(orderTime)) {
                            assignData.timestamp = orderTime;
                        }
                        AssignOrderQuestion question = new AssignOrderQuestion(assignData);
                        EventDispatcher.post(new Message2(66, question));
                        return;
                    }
                }
            }
        }
        sendEvent(new Message2(37, ui));
    }

    public static String stripHttpPrefix(String address) {
        return !StringUtils.isBlank(address) && address.toLowerCase().startsWith("http://") ? address.substring(7)
                : address;
    }

    private boolean isLastHandlerEvent(int type) {
        return type == 9 || type == 2 || type == 8 || type == 800 || type == 1;
    }

    private boolean isTopPriorityEvent(int type) {
        return type == 8000;
    }

    private boolean isFirstHandlerEvent(int type) {
        return type == 13 || type == 11 || type == 29;
    }

    private void updateForegroundNotification(int icon) {
        notificationIntent = new Intent(this, getMainActivityClass());
        notificationIntent.putExtra("start_activity_from_service", true);
        notificationIntent.setFlags(67108864);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 268435456);
        notificationBuilder = new NotificationCompat.Builder(this);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        notificationBuilder.a(icon).a(bitmap).a((CharSequence) getNotificationTitle()).b(getNotificationText())
                .a(contentIntent).b(contentIntent).a(System.currentTimeMillis()).a(getPackageName());
        notification = notificationBuilder.a();
        startForeground(getNotificationId(), notification);
    }

    private void sendValueEvent(int value) {
        sendEvent(new Message2(50, Integer.valueOf(value)));
    }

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
                DriverSettings.getInstance().getString(this, "saas_id", "")));
        if (!StringUtils.isBlank(response)) {
            AddressResponse addressResponse = new AddressResponse(response);
            if (!addressResponse.isError()) {
                return stripHttpPrefix(addressResponse.getAddress());
            }
        }
        return "";
    }

    private void downloadUpdate(String link) {
        try {
            String fileName = link.substring(link.lastIndexOf(47) + 1);
            if (StringUtils.isBlank(fileName)) {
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
            if (FileUtils.exists(updDir.getAbsolutePath(), fileName) && !new File(updateFilePath).delete()) {
                showUpdateError("Невозможно удалить существующий файл: " + updateFilePath);
                return;
            }
            Uri uri = Uri.parse(link);
            DownloadManager dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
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

    public void shutdown() {
        try {
            stopping = true;
            soundSignals.shutdown();
            connection.disconnect();
            stopTerminalMonitor();
            stopConnectionWatchdog();
            gpsManager.stop();
            LocationWatcher.getInstance().stop();
            if (stateMonitor != null) {
                stateMonitor.stopped = true;
                stateMonitor = null;
            }
            if (optionalMonitor != null) {
                optionalMonitor.stop();
                optionalMonitor = null;
            }
            TaskScheduler.getInstance().stop();
            sendEvent(new Message2(39));
        } finally {
            stopSelf();
        }
    }

    protected void initSignals() {
        try {
            SoundSignalUtils signals = getSoundSignals();
            signals.init(this);
            SignalSettings settings = DriverSettings.getInstance().getSignalSettings(this);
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
            DriverLog.error("Ошибка при инициализации сигналов", e1);
        }
    }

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
        ExtensionsManager.getInstance().init(this, this);
    }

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

    public void login() {
        DriverLog.info("Подключаемся к сереверу (login)");
        initialConnect = true;
        connectCancelled = false;
        connectAsync();
    }

    public void connectAsync() {
        if (connectCancelled) {
            DriverLog.info("Процесс подключения отменён: connectAsync()");
            return;
        }
        DriverLog.info("Подключаемся к серверу isInitial: " + initialConnect);
        new Thread(new ConnectRunnable(this)).start();
    }

    public void connect() {
        connect(initialConnect);
    }

    public void cancelUpdateDownload() {
        if (downloadId != 0L) {
            ((DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE)).remove(downloadId);
        }
    }

    public void startUpdate() {
        UpdatePromptUi prompt = updatePrompt;
        if (prompt != null) {
            removeUi(prompt.getId());
        }
        sendPacketAsync(new SimplePacket(77), false);
        updating = true;
        endLongOperation();
        MessageUi updateFinishUi = new MessageUi(getString(R.string.updating),
                getString(R.string.updating_in_progress), new UpdateCancelListener(this), null);
        updateFinishUi.buttons = new Hashtable<>();
        updateFinishUi.buttons.put(99, "Отменить");
        addHistoryUi(updateFinishUi);
    }

    void cancelUpdate() {
        UpdatePromptUi prompt = updatePrompt;
        if (prompt != null) {
            removeUi(prompt.getId());
        }
        cancelUpdateDownload();
        sendEvent(new Message2(39));
        shutdown();
    }

    void stopUpdateTimeout() {
        synchronized (updateLock) {
            if (updateTimeoutTask != null) {
                updateTimeoutTask.cancelled = true;
            }
        }
    }

    void restartUpdateTimeout() {
        synchronized (updateLock) {
            if (updateTimeoutTask != null) {
                updateTimeoutTask.cancelled = true;
            }
            updateTimeoutTask = new UpdatePartTimeoutTask(this);
            TaskScheduler.getInstance().schedule(updateTimeoutTask, false);
        }
    }

    public boolean isWorkingModel() {
        Model model = this.model;
        return model != null && model.getType() != 0 && this.model.getType() != 2;
    }

    public boolean isAlarmOn() {
        return alarmOn;
    }

    public void disconnectFromServer() {
        DriverLog.trace("DisconnectFromServer");
        pingStartTime = 0L;
        lastServerResponseTime = 0L;
        connection.disconnect();
        stopConnectionWatchdog();
    }

    public void resetTaximeter() {
        Taximeter taximeter = this.taximeter;
        if (taximeter != null) {
            taximeter.reset();
            DriverData.getInstance().refresh(18);
        }
    }

    public void startTaximeter() {
        Taximeter taximeter = this.taximeter;
        if (taximeter != null) {
            if (taximeter.running) {
                return;
            }
            this.taximeter.start();
            DriverData.getInstance().addTaximeterListener(this);
            this.taximeter.onStarted();
            sendEvent(new Message2(35));
        }
    }

    public void stopTaximeter() {
        Taximeter taximeter = this.taximeter;
        if (taximeter != null) {
            if (!taximeter.running) {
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

    protected PacketProcessor createPacketProcessor(Connection connection) {
        PacketProcessor processor = new PacketProcessor(connection, this);
        processor.setErrorHandler(this);
        return processor;
    }

    @Override
    public Taximeter getTaximeter(TariffData tariff) {
        if (taximeter == null) {
            taximeter = new Taximeter(this, tariff);
        }
        return taximeter;
    }

    public TableRow loadTableRow(short tableId, String rowId, int mode, boolean force) {
        try {
            return TableManager.getInstance().loadRow(tableId, rowId, (byte) mode, force, true);
        } catch (Exception e1) {
            ErrorReporter.report("Ошибка при загрузке строки id=" + rowId + " таблицы с id=" + (int) tableId, e1);
            return null;
        }
    }

    @Override
    public void sendDialogAnswer(byte dialogId, String buttonCaption) {
        postPacket(new DialogAnswerPacket((byte) 2, buttonCaption));
    }

    @Override
    public void sendDialogResult(byte dialogId, String source, byte length) {
        postPacket(new DialogResultPacket((byte) 3, source, length));
    }

    @Override
    public void onPluginEvent(int eventId) {}

    @Override
    public void sendAnswerWithLocation(int messageId, double latitude, double longitude, int locationFlags) {
        AnswerPacket packet = new AnswerPacket(messageId, 0);
        if (!GeoUtils.isZero(Double.valueOf(latitude), Double.valueOf(longitude))) {
            packet.latitude = latitude;
            packet.longitude = longitude;
            packet.locationFlags = locationFlags;
        }
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    public void sendAnswer(int messageId, int answer) {
        if (messageId == 99 && downloadId != 0L) {
            cancelUpdate();
        } else {
            sendPacketAsync(new AnswerPacket(messageId, answer), false);
        }
    }

    protected void onExternalAnswer(int messageId, int answerType, int eventId) {
        if (answerType == 2) {
            ExtensionsManager.getInstance().onAnswer(messageId, eventId);
        } else if (answerType == 3) {
            PluginManager.getInstance().onAnswer(messageId, eventId);
        }
    }

    @Override
    public void showNotification(int id, int icon, String title, long when, String text) {
        Intent intent = new Intent(this, getMainActivityClass());
        intent.putExtra("start_activity_from_service", true);
        intent.setFlags(67108864);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.a(icon).a(getPackageName());
        builder.a((CharSequence) title);
        builder.b(text);
        builder.a(when);
        builder.a(pendingIntent);
        notificationManager.notify(id, builder.a());
    }

    @Override
    public void blinkScreen(int times, String text) {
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

    void deleteTariffZone(int zoneID, String zoneIDGUID, SQLiteDatabase db) {
        int dPoints = db.delete("table_tariff_zone_points", "id_tariff_zone=?", new String[]{"" + zoneID});
        DriverLog.info(String.format("Удалены данные по %d тарифным зонам. Удалено точек: %d",
                Integer.valueOf(db.delete("table_tariff_zones", "id_guid=?", new String[]{zoneIDGUID.toLowerCase()})),
                Integer.valueOf(dPoints)));
    }

    public void sendListPacket(int listId, Vector items, boolean immediately) {
        sendPacketAsync(new ListPacket(listId, items), immediately);
    }

    @Override
    public void sendTimeAnswer(int messageId, IdName time, String text, AnswerCallback callback) {
        sendPacketAsync(new TimeAnswerPacket(messageId, time, text), false, "", new TimeAnswerListener(this, callback));
    }

    @Override
    public void playSignal(int signalId, boolean repeat, boolean force) {
        Model model = this.model;
        if (model != null && model.getType() != 2) {
            soundSignals.play(signalId, repeat, force, "");
        }
    }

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
    public void sendIdTextEvent(long id, String text) {
        sendEvent(new Message2(30, new IdTextData(id, text)));
    }

    public void sendDialogAnswers(long dialogId, Vector answers) {
        sendPacketAsync(new DialogAnswersPacket(answers), true, "", new DialogAnswersListener(this, dialogId));
    }

    @Override
    public void startActivitySafe(Intent intent, String errorText) {
        try {
            intent.setFlags(268435456);
            startActivity(intent);
        } catch (Exception e1) {
            ErrorReporter.report(errorText + " (2)", e1);
        }
    }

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
        DriverLog.trace("Ping: socketIOException() > " + e1.getMessage());
    }

    @Override
    public void onErrorOnSendPacket(Exception e1, Packet packet, boolean retry) {
        DriverLog.error(e1);
        DriverLog.trace("Ping: errorOnSendPacket() > " + packet.getName() + " > " + e1.getMessage());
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

    public void sendOrderState(String orderNumber, int state) {
        try {
            if (StringUtils.isEmpty(orderNumber) || lastOrderState.equalsIgnoreCase(orderNumber)) {
                return;
            }
            lastOrderState = orderNumber == null ? "" : orderNumber;
            sendPacketAsync(new OrderStatePacket(orderNumber, state), false);
        } finally {
            DriverData.getInstance().refresh(31);
        }
    }

    public void sendPairValue(String key, String value) {
        PairValuePacket packet = new PairValuePacket(key, value);
        packet.needsConfirmation = true;
        sendPacketAsync(packet, false);
    }

    @Override
    public void updateTaximeter(String orderId, String tariff, double cost, int distance, int time, long startTime,
            int waitTime, int stops, long lastUpdate) {
        DriverData.getInstance().updateTaximeter(orderId, tariff, (int) cost, distance, time, startTime, waitTime,
                stops, lastUpdate);
    }

    @Override
    public void showTextNotification(String title, String text, int icon) {
        sendEvent(new Message2(800, new NotificationData(title, text, icon)));
    }

    public void sendBroadcastEvent(String category, String action, String extra) {
        getApplicationContext().sendBroadcast(new Intent(action).addCategory(category).putExtra("extra", extra));
    }

    public void initFirebase(String applicationId, String apiKey, String databaseUrl, String senderId,
            String storageBucket) {
        try {
            Log.v("MaximaTaxi.Driver", "FCM Start FirebaseApp");
            FirebaseApp.initializeApp(getApplicationContext(),
                    new FirebaseOptions.Builder().a(applicationId).b(apiKey).c(databaseUrl).d(senderId)
                            .e(storageBucket).build());
        } catch (Exception e1) {
            DriverLog.error("Ошибка при инициализации FCM", e1);
        }
    }

    @Override
    public void configureTaximeter(String tariffId, TariffData tariff, int tariffType, double startCost,
            double costPerKm, double costPerMinute) {
        taximeter.setTariff(tariffId, tariff);
        taximeter.setTariffType(tariffType);
        taximeter.setStartCost(startCost);
        taximeter.setCostPerKm(costPerKm);
        taximeter.setCostPerMinute(costPerMinute);
    }

    public void sendAuctionAnswer(String orderId, IdName time, IdName price) {
        EventDispatcher.clear();
        sendPacketAsync(new AuctionAnswerPacket(orderId, time, price), false, "", new AuctionAnswerListener(this));
    }

    @Override
    public void onPacketHandlerError(Throwable e1) {
        DriverLog.warn("Переподключиться к серверу из-за ошибки в обработчике пакетов", e1);
        reconnect();
    }

    public void passPluginList(ArrayList list) {
        PluginManager.getInstance().setItems(list);
    }

    public void applyConfig(Vector items) {
        if (items != null) {
            for (ConfigItem item : (Vector<ConfigItem>) items) {
                switch (item.type) {
                    case 1:
                        Strings.set(this, item.id, item.value);
                        if (item.id == 20007) {
                            Strings.save(this);
                            disconnectFromServer();
                            connect();
                        }
                        continue;
                    case 2:
                    case 3:
                        Strings.setValue(item.id, item.type, item.extra, item.value);
                        continue;
                    default:
                        showError(StringUtils.format(Strings.get(this, (short) 159), String.valueOf(item.id)));
                        DriverLog.error(StringUtils.format(Strings.get(this, (short) 159), String.valueOf(item.id)));
                        return;
                }
            }
            Strings.save(this);
        }
    }

    public void updateListData(Vector items, long timestamp, int listId, int total, int offset, int limit, int mode,
            int sort, int filter, int flags, Hashtable extras) {
        ExtensionsManager.getInstance().updateList(items, timestamp, listId, total, offset, limit, mode, sort, filter,
                flags, extras);
    }

    protected void sendEvent(Message2 message) {
        synchronized (handlersLock) {
            Handler handler;
            Message msg;
            if (isTopPriorityEvent(message.type)) {
                handler = (Handler) handlers.firstElement();
                msg = handler.obtainMessage(0, message);
            } else if (isLastHandlerEvent(message.type)) {
                handler = (Handler) handlers.lastElement();
                msg = handler.obtainMessage(0, message);
            } else {
                if (!isFirstHandlerEvent(message.type)) {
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

    public void confirmExit(SimpleAction action) {
        try {
            if (getModel() == null) {
                action.execute();
            } else {
                sendPacketAsync(new AnswerPacket(166, 0), true, "", new ExitConfirmListener(this, action));
            }
        } catch (Exception e1) {
            DriverLog.error(e1);
        }
    }

    @Override
    public void onNoConnectionForPacketSend(Packet packet) {
        DriverLog.trace("Ping: noConnectionForPacketSend() > " + packet.getName());
    }

    protected void sendPacket(Packet packet, PacketSendListener listener) {
        sendPacket(packet, packet.needsConfirmation, listener);
    }

    @Override
    public void onPacketSent(Packet packet, boolean success) {}

    protected void sendPacketAsync(Packet packet, boolean immediately, String notificationText) {
        sendPacketAsync(packet, immediately, notificationText, null);
    }

    protected void sendPacketAsync(Packet packet, boolean immediately, String notificationText,
            PacketSendListener listener) {
        new Thread(new SendPacketRunnable(this, notificationText, immediately, packet, listener)).start();
    }

    protected void sendPacket(Packet packet, boolean track, PacketSendListener listener) {
        if (packet != null) {
            Model model = this.model;
            if (model != null && model instanceof DriverModel) {
                packet.driverGuid = DriverData.getInstance().getDriverGuid();
            }
        }
        if (track) {
            trackPacket(packet);
        }
        connection.send(packet, listener);
    }

    @Override
    public void onPacketError(PacketException m1) {
        DriverLog.warn("Ошибка при обработке пакета с сервера", m1);
        showError("Ошибка при обработке пакета с сервера: " + m1.getMessage());
        if (initialConnect) {
            showError("Подключение к серверу не удалось");
        }
    }

    @Override
    public void sendOutgoing(OutgoingPacket packet) {
        sendPacketAsync(packet, false);
    }

    @Override
    public void registerReconnectListener(ReconnectListener listener) {
        addReconnectListener(listener);
    }

    @Override
    public void onTableLoaded(Table table) {
        if (table != null) {
            sendEvent(new Message2(19, table));
        }
    }

    @Override
    public void onTableRowLoaded(TableRow row) {
        sendEvent(new Message2(20, row));
    }

    public void setModel(Model newModel, boolean notify) {
        if (newModel == this.model) {
            return;
        }
        Model oldModel;
        synchronized (uiLock) {
            oldModel = this.model;
            this.model = newModel;
            if (activeUi != null) {
                releaseUi(activeUi);
                activeUi = null;
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) historyUis) {
                    releaseUi(ui);
                }
            }
            historyUis.clear();
            Ui oldMainUi = this.mainUi;
            this.mainUi = newModel == null ? null : newModel.getUi();
            if (oldMainUi != null) {
                if (oldMainUi instanceof DialogUi) {
                    DialogUi dialog = (DialogUi) oldMainUi;
                    cancelDialogTimeout(dialog.getDialogId() != 0 ? dialog.getDialogId() : dialog.getId());
                }
                if (oldMainUi instanceof DialogUi) {
                    ((DialogUi) oldMainUi).closing = true;
                }
                try {
                    oldMainUi.close();
                } finally {
                    if (oldMainUi instanceof DialogUi) {
                        ((DialogUi) oldMainUi).closing = false;
                    }
                }
                if (oldModel != null && oldModel instanceof DriverModel && newModel != null
                        && newModel instanceof DriverModel && taximeter != null
                        && taximeter.driverGuid.equals(DriverData.getInstance().getDriverGuid())) {
                    notifyUiClosed(oldMainUi);
                } else {
                    onUiClosed(oldMainUi);
                }
            }
            startUiTimeout(this.mainUi);
        }
        if (oldModel != null) {
            oldModel.onReplaced(newModel);
            if (!(newModel instanceof DriverModel)) {
                DriverData.getInstance().clearDriver();
                Taximeter taximeter = this.taximeter;
                if (taximeter != null) {
                    taximeter.release();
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
    public void closeUi(Ui ui) {
        removeUi(ui.getId());
    }

    @Override
    public void closeDialog(DialogUi dialog) {
        closeUiAndRefresh(dialog);
    }

    public void onTaximeterUi(TaximeterUi ui) {
        taximeter.onTaximeterUiAction();
    }

    public void loadTable(short tableId, int version, boolean force) {
        try {
            TableManager.getInstance().load(tableId, version, true);
        } catch (Exception e1) {
            ErrorReporter.report("Ошибка при загрузке таблицы с id=" + (int) tableId, e1);
        }
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public void onGpsData(boolean unreliable, double latitude, double longitude, double speed, long time,
            int mockCount) {
        new Thread(new GpsDataRunnable(this, unreliable, latitude, longitude, speed, time, mockCount)).start();
    }

    public void sendStringsPacket(String[] values, int type, int listId) {
        sendPacketAsync(new StringsPacket(listId, values, (byte) type), false);
    }

    protected boolean applyState(StatePacket statePacket) {
        Model model = this.model;
        boolean forced = statePacket.forced;
        boolean result = true;
        if (forced && model != null && model.getType() != 6) {
            setActiveUi(statePacket.getUi());
            return true;
        }
        Model newModel;
        DriverModel driverModel;
        switch (statePacket.getState()) {
            case 1:
                if (this.model.getType() != 1) {
                    setModel(new MainModel(this, this, this), true);
                }
                return result;
            case 2:
                driverModel = null;
                break;
            case 6:
                {
                    TerminalStatePacket terminalState = (TerminalStatePacket) statePacket;
                    TerminalData terminalData = terminalState.terminalData;
                    Vector absentZones = new Vector<>();
                    if (terminalData.hasTariffZones && terminalData.tariffs != null
                            && terminalData.tariffs.zoneRefs != null && terminalData.tariffs.zoneRefs.size() > 0) {
                        for (TariffZoneRef zoneRef : (Vector<TariffZoneRef>) terminalData.tariffs.zoneRefs) {
                            TariffZone zone = loadTariffZone(zoneRef.guid, zoneRef.crc);
                            if (zone == null) {
                                absentZones.add(zoneRef.guid);
                                continue;
                            }
                            terminalData.tariffs.addZone(zone);
                        }
                    }
                    TerminalInfo info = new TerminalInfo(terminalData, terminalState.orders, terminalState.crews,
                            terminalState.zones, terminalState.parkings, terminalState.settings,
                            terminalState.messages, terminalState.extras);
                    if (absentZones.size() > 0) {
                        requestTariffZones(info, terminalState.getNextRequestId(), absentZones);
                        result = false;
                        sendEvent(new Message2(46));
                        return result;
                    }
                    driverModel = new DriverModel(this, this, info);
                    break;
                }
            case 17:
                newModel = new OffersModel(this, statePacket.getUi(), statePacket.getState());
                setModel(newModel, true);
                return result;
            case 18:
                newModel = new NotOperativeModel(this, statePacket.getUi(), statePacket.getState());
                setModel(newModel, true);
                return result;
            case 22:
                newModel = new ProModel(this, statePacket.getUi(), statePacket.getState());
                setModel(newModel, true);
                return result;
            default:
                if (DebugFlags.isEnabled()) {
                    showError("Данное состояние не поддерживается: " + statePacket.getState());
                }
                return result;
        }
        setModel(driverModel, true);
        return result;
    }

    public void reinitSignals() {
        synchronized (signalsLock) {
            if (soundSignals != null) {
                soundSignals.release();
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

    @Override
    public SoundSignalUtils getSoundSignals() {
        synchronized (signalsLock) {
            if (soundSignals == null) {
                soundSignals = new SoundSignals(this, this, this);
            }
        }
        return soundSignals;
    }

    @Override
    public void resetConnectionState() {
        disconnectFromServer();
        stateRequested = false;
        serverState = 0;
        sendEvent(new Message2(130));
    }

    @Override
    public boolean isForegroundActive() {
        return isForeground() && !stopping;
    }

    public synchronized void beginRequestSession() {
        if (requestSession != null) {
            endRequestSession();
        }
        requestSession = new RequestSession(1);
    }

    RequestSession getRequestSession() {
        return requestSession;
    }

    void endRequestSession() {
        requestSession = null;
    }

    public void sendSessionRequest() {
        SimplePacket packet = new SimplePacket(89);
        packet.needsConfirmation = true;
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    public void sendSessionCloseRequest() {
        SimplePacket packet = new SimplePacket(91);
        packet.needsConfirmation = true;
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    public synchronized void beginSecondarySession() {
        if (secondarySession != null) {
            endSecondarySession();
        }
        secondarySession = new RequestSession(2);
    }

    RequestSession getSecondarySession() {
        return secondarySession;
    }

    void endSecondarySession() {
        secondarySession = null;
    }

    public void sendSecondaryRequest() {
        SimplePacket packet = new SimplePacket(98);
        packet.needsConfirmation = true;
        packet.highPriority = true;
        sendPacketAsync(packet, false);
    }

    protected final boolean isReconnect() {
        return !initialConnect;
    }

    boolean isDriverLogonPending() {
        return !driverLogonSent;
    }

    protected Packet createLogonPacket() throws PacketException {
        return new LogonPacket(this, preferences.getString("login", ""), preferences.getString("password", ""), 0,
                DriverData.getInstance().getLogonData());
    }

    protected Packet createDriverLogonPacket() throws PacketException {
        return new DriverLogonPacket(this, preferences.getString("login", ""), preferences.getString("password", ""),
                0, DriverData.getInstance().getDriverId(), DriverData.getInstance().getDriverGuid(),
                DriverData.getInstance().driverToken);
    }

    public void confirmConnection() {
        try {
            postPacket(createConfirmPacket());
            TerminalConfig.getInstance(this).reloadIfNeeded();
            initialConnect = false;
        } catch (PacketException m1) {
            ErrorReporter.report("Ошибка при подтверждении подключения", m1);
        }
    }

    public void startGps() {
        try {
            if (!GeoUtils.isGpsEnabled(this)) {
                sendEvent(new Message2(11));
            } else {
                gpsManager.start();
                LocationWatcher.getInstance().start();
            }
        } catch (Exception e1) {
            ErrorReporter.report("Не смогли запустить GPS: " + e1.getLocalizedMessage(), e1);
        }
    }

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
                        DriverLog.error("Остановили мониторинг терминала");
                    }
                } catch (Exception e1) {
                    ErrorReporter.reportSevere("Ошибка при остановке мониторинга терминала: " + e1.getMessage(), e1);
                }
            }
        }
    }

    protected void startTerminalMonitor() {
        synchronized (monitorLock) {
            if (terminalMonitor == null) {
                terminalMonitor = createTerminalMonitor();
                terminalMonitorThread = new Thread(null, terminalMonitor, "Контроллер мониторинга терминала");
                terminalMonitorThread.start();
                DriverLog.info("Запустили мониторинг терминала");
            }
        }
    }

    protected StoppableTask createTerminalMonitor() {
        return new TerminalMonitor(60000, this);
    }

    protected Packet createConfirmPacket() throws PacketException {
        Packet packet = new SimplePacket(5);
        packet.deviceToken = preferences.getString("device_token", "");
        return packet;
    }

    protected String getServerAddress() {
        if (DriverSettings.getInstance().isSaasMode()) {
            ServerAddress address = DriverSettings.getInstance().getServerAddress(this, preferences);
            if (address != null && address.isResolved()) {
                try {
                    return address.getResolved();
                } catch (Exception e1) {
                    DriverLog.error(e1);
                    return null;
                }
            }
            DriverSettings.getInstance().resetServerAddress(this, preferences);
            return null;
        }
        String servers = preferences.getString("servers", "");
        if (!StringUtils.isBlank(servers)) {
            Vector rs = new Vector<>();
            for (String server : servers.split(",")) {
                rs.add(StringUtils.isBlank(server) ? "" : server.replace('\n', ' ').replace('\r', ' ').trim());
            }
            if (rs.size() > 0) {
                return (String) rs.elementAt(0);
            }
        }
        return null;
    }

    Vector getServerList() {
        boolean noDirectUrl = StringUtils.isBlank(directServerUrl);
        Vector rs = null;
        if (noDirectUrl && !preferences.contains("servers")) {
            return null;
        }
        String servers;
        if (!StringUtils.isBlank(directServerUrl)) {
            servers = directServerUrl;
        } else {
            servers = preferences.getString("servers", "");
        }
        String source = preferences.getString("DIRECT_URL_SOURCE", directServerUrl);
        if (!StringUtils.isBlank(directServerUrl) && useActualDirectUrl && directServerUrl.equalsIgnoreCase(source)) {
            servers = preferences.getString("DIRECT_URL_ACTUAL", directServerUrl);
        }
        if (!StringUtils.isBlank(servers)) {
            rs = new Vector<>();
            for (String server : servers.split(",")) {
                rs.add(StringUtils.isBlank(server) ? "" : server.replace('\n', ' ').replace('\r', ' ').trim());
            }
        }
        return rs;
    }

    final void startConnectionWatchdog() {
        synchronized (watchdogLock) {
            stopConnectionWatchdog();
            watchdogTouchTime = System.currentTimeMillis();
            watchdogActive = true;
            connectionWatchdog = new ConnectionWatchdog(this);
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
                connectionWatchdog.stopWatching();
                connectionWatchdog.interrupt();
                connectionWatchdog = null;
            }
        }
    }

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

    public void endLongOperation() {
        DriverLog.trace("Окончание длительной операции");
        sendEvent(new Message2(43, new Boolean(false)));
        cancelLongOperationTimeout();
    }

    public int getServerState() {
        return serverState;
    }

    public final void markServerResponse() {
        lastServerResponseTime = System.currentTimeMillis();
    }

    public void cancelConnecting() {
        DriverLog.info("Отменяем подключение к серверу (cancel conecting...)");
        initialConnect = true;
        connectCancelled = true;
        new Thread(new CancelConnectRunnable(this)).start();
    }

    protected void doCancelConnecting() {
        try {
            try {
                initialConnect = false;
                disconnectFromServer();
            } finally {
                sendEvent(new Message2(5));
            }
        } catch (Exception e1) {
            ErrorReporter.reportSevere("Ошибка в процессе отмены подключения к серверу", e1);
        }
    }

    boolean isGpsDelayExceeded() {
        return gpsSendDelay > DriverSettings.getInstance().gpsSendInterval;
    }

    public Model getModel() {
        return model;
    }

    public void refreshMainUi() {
        Model model = this.model;
        Ui newUi;
        if (model == null) {
            newUi = null;
        } else {
            newUi = model.getUi();
        }
        Ui mainUi = this.mainUi;
        if (mainUi != null && (newUi == null || mainUi.getId() != newUi.getId())) {
            this.mainUi.close();
            Ui oldMainUi = this.mainUi;
            if (oldMainUi instanceof DialogUi) {
                DialogUi dialog = (DialogUi) oldMainUi;
                cancelDialogTimeout(dialog.getDialogId() != 0 ? dialog.getDialogId() : dialog.getId());
            }
            this.mainUi = newUi;
            startUiTimeout(this.mainUi);
        }
        sendEvent(new Message2(14, newUi));
    }

    public void resendUiState() {
        Message2 event;
        if (getModel() == null) {
            event = new Message2(-1);
        } else {
            sendEvent(new Message2(3));
            Ui activeUi = this.activeUi;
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

    public Ui findUi(long id) {
        synchronized (uiLock) {
            if (activeUi != null && activeUi.getId() == id) {
                return activeUi;
            }
            if (activeUis != null && activeUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) activeUis) {
                    if (ui.getId() == id) {
                        return ui;
                    }
                }
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) historyUis) {
                    if (ui.getId() == id) {
                        return ui;
                    }
                }
            }
            if (model.getUi().getId() == id) {
                return model.getUi();
            }
            return null;
        }
    }

    @Override
    public void sendCommandAnswer(int messageId) {
        sendPacketAsync(new AnswerPacket(messageId, 0), true);
    }

    @Override
    public void sendBroadcastSafe(Intent intent, String errorText) {
        try {
            intent.setFlags(268435456);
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

    protected final void onStatePacket(StatePacket statePacket) throws PacketException {
        markServerResponse();
        if (applyState(statePacket)) {
            if (statePacket.hasNotification()) {
                showTextNotification(Strings.get(getApplicationContext(), (short) 164),
                        statePacket.getNotificationText(), 5);
            }
            if (statePacket.getNextRequestId() > 0) {
                sendPacketNow(new ValuePacket(statePacket.getNextRequestId()));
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
    public void subscribeReconnectListener(ReconnectListener listener) {
        addReconnectListener(listener);
    }

    public void closeUiAndRefresh(Ui ui) {
        removeUi(ui.getId());
        DriverData.getInstance().refresh(31);
    }

    @Override
    public void addDialog(DialogUi dialog) {
        addHistoryUi(dialog);
    }

    void connect(boolean isInitial) {
        if (connectCancelled) {
            DriverLog.info("Процесс подключения отменён: connect()");
            return;
        }
        synchronized (connectionLock) {
            if (!stopping && !connection.isActive()) {
                getSoundSignals().stopAll();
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
                            if (DriverSettings.getInstance().isSaasMode()) {
                                resolveServerAddresses();
                                String address = getServerAddress();
                                if (!StringUtils.isBlank(address)) {
                                    connection.connect(address, isInitial);
                                    return;
                                }
                                DriverSettings.getInstance().resetServerAddress(this, preferences);
                                resolveServerAddresses();
                            }
                            connection.connect(getServerAddress(), isInitial);
                            return;
                        }
                        connection.connect(takeLastConnectedServer(), isInitial);
                    } catch (Exception e1) {
                        DriverLog.error(e1);
                        connection.connect(getServerAddress(), isInitial);
                    }
                } else {
                    connection.connect(getServerAddress(), isInitial);
                }
            }
        }
    }

    void processGpsData(boolean unreliable, double latitude, double longitude, double speed, long time,
            int mockCount) {
        sendEvent(new Message2(61, Boolean.valueOf(!unreliable)));
        GpsManager.log(String.format("Получили GPS данные: lat: %f lon: %f speed: %f",
                Double.valueOf(latitude), Double.valueOf(longitude), Double.valueOf(speed)));
        long currentMillis = System.currentTimeMillis();
        lastGpsTime = currentMillis;
        DriverSettings settings = DriverSettings.getInstance();
        if (settings.gpsSendEnabled) {
            // Первую недостоверную точку пропускаем
            if (unreliable && !this.lastUnreliable) {
                this.lastUnreliable = true;
                return;
            }
            this.lastUnreliable = unreliable;
            GpsManager.log("Требуется отправка GPS-данных на сервер");
            Double speedValue = speed;
            if (currentMillis - lastGpsSendTime > settings.gpsSendInterval) {
                if (!GpsUtils.isZero(latitude, longitude) && !GpsUtils.isZero(lastSentLat, lastSentLon)) {
                    GpsUtils.isSamePoint(latitude, longitude, lastSentLat, lastSentLon);
                } else {
                    lastSentLat = latitude;
                    lastSentLon = longitude;
                    lastMockCount = mockCount;
                }
            }
            if (!GpsUtils.isZero(lastSentLat, lastSentLon) && isGpsDelayExceeded()
                    && (currentMillis - lastGpsSendTime > settings.gpsSendInterval
                            && !GpsUtils.isSamePoint(latitude, longitude, lastSentLat, lastSentLon))) {
                gpsSendDelay = 0;
            }
            if (currentMillis - lastGpsSendTime > Math.max(settings.gpsSendInterval, gpsSendDelay)) {
                lastGpsSendTime = currentMillis;
                if (!GpsUtils.isZero(latitude, longitude)) {
                    try {
                        GpsManager.log("Отправляем GPS данные на сервер");
                        GpsPacket packet = new GpsPacket(latitude, longitude, speedValue);
                        packet.locationFlags = mockCount;
                        sendPacketNow(packet);
                        if (!GpsUtils.isZero(lastSentLat, lastSentLon)) {
                            if (!GpsUtils.isSamePoint(latitude, longitude, lastSentLat, lastSentLon)) {
                                gpsSendDelay = 0;
                            } else if (gpsSendDelay == 0) {
                                // Стоим на месте - увеличиваем интервал отправки
                                double interval = settings.gpsSendInterval;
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
            lastSentLat = latitude;
            lastSentLon = longitude;
            lastMockCount = mockCount;
        }
    }

    public void sendStringsRequest(String[] values, int listId, int type) {
        sendPacketAsync(new StringsRequestPacket(listId, values, type), false);
    }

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
        DriverLog.trace("Ping: resetPing()");
        lastServerResponseTime = 0L;
        pingStartTime = 0L;
    }

    @Override
    public void sendReset(int source) {
        postPacket(new ResetPacket(0));
    }

    @Override
    public void showError(String text) {
        sendEvent(new Message2(2, text));
    }

    public void beginLongOperation(String content, String cancelText) {
        DriverLog.trace("Начало длительной операции: " + cancelText);
        sendEvent(new Message2(43, new Boolean(true)));
        startLongOperationTimeout("");
    }

    public void postPriorityNotification(String title, String text, int icon) {
        sendEvent(new Message2(8000, new NotificationData(title, text, icon)));
    }

    public void addReconnectListener(ReconnectListener listener) {
        synchronized (listenersLock) {
            if (reconnectListeners == null) {
                reconnectListeners = new Vector<>();
            }
            if (!reconnectListeners.contains(listener)) {
                reconnectListeners.add(listener);
            }
        }
    }

    void releaseUi(Ui ui) {
        if (ui instanceof DialogUi) {
            DialogUi dialog = (DialogUi) ui;
            cancelDialogTimeout(dialog.getDialogId() != 0 ? dialog.getDialogId() : dialog.getId());
        }
        ui.close();
        onUiClosed(ui);
        sendEvent(new Message2(16, Long.valueOf(ui.getId())));
    }

    public void removeDialog(DialogUi dialog) {
        if (dialog != null) {
            removeUi(dialog.getId());
        }
    }

    void confirmAlarm(boolean confirmed) {
        try {
            new Thread(new AlarmConfirmRunnable(this, confirmed)).start();
        } catch (Exception e1) {
            DriverLog.error("Ошибка в процессе подтверждения сигнала \"Тревога\"", e1);
        }
    }

    @Override
    public final boolean handlePacket(Packet packet) {
        try {
            return processPacket(packet);
        } finally {
            int type = packet.getType();
            if (packet != null && type != 4095 && type != 4 && type != 78 && type != 79) {
                onPacketActivity();
            }
            if (packet != null && packet.serverState != 0) {
                setServerState(packet.serverState);
            }
            if (packet != null && packet instanceof SignalPacket) {
                SignalPacket signalPacket = (SignalPacket) packet;
                if (signalPacket.getSignalId() != 0) {
                    getSoundSignals().play(signalPacket.getSignalId());
                }
            }
        }
    }

    @Override
    public void onDisconnectedByPing() {
        DriverLog.trace("Ping: disconnectedFromServerByPing()");
        connectAsync();
    }

    @Override
    public void playSignal(int signalId) {
        Model model = this.model;
        if (model != null && model.getType() != 2) {
            soundSignals.play(signalId);
        }
    }

    @Override
    public void showStatus(String text) {
        sendEvent(new Message2(9, text));
    }

    public void showTextNotification(String title, String text) {
        showTextNotification(title, text, 0);
    }

    @Override
    public void queuePacket(Packet packet) {
        sendPacketAsync(packet, false);
    }

    public void startUiTimeout(Ui ui) {
        if (ui != null && ui instanceof DialogUi) {
            DialogUi dialog = (DialogUi) ui;
            if (dialog.getTimeout() > 0) {
                startDialogTimeout(dialog);
            }
        }
    }

    public void setAlarmAsync(boolean on) {
        new Thread(new AlarmStateRunnable(this, on)).start();
    }

    @Override
    public void onIncorrectDataPacket() {
        DriverLog.trace("Ping: incorrectDataPacket()");
    }

    @Override
    public void playSignalAlways(int signalId) {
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

    void setAlarm(boolean on) {
        alarmOn = on;
        setNotificationState(1);
        Packet packet;
        if (alarmOn) {
            packet = new DriverStatePacket((byte) 21, 1);
            Vector location = new Vector<>();
            if (GpsManager.getCurrentLocation(this, this, location)) {
                packet.latitude = (Double) location.elementAt(0);
                packet.longitude = (Double) location.elementAt(1);
                GpsManager.log("Отправляем координаты по сигналу Тревога: " + packet.latitude + ", "
                        + packet.longitude);
            }
        } else {
            packet = new DriverStatePacket((byte) 21, 0);
        }
        sendPacketAsync(packet, false);
    }

    @Override
    public void onConnectionLost() {
        sendEvent(new Message2(27));
        onChangedServerConnection(false);
    }

    @Override
    public void sendBufferEvent(int bufferOffset) {
        sendEvent(new Message2(32, Integer.valueOf(bufferOffset)));
    }

    @Override
    public void onConnectionSuccess(String server) {
        DriverLog.trace("connectionSuccess()");
        saveLastConnectedServer(server);
        stopConnectionWatchdog();
        markServerResponse();
        onChangedServerConnection(true);
        if (readyStateMode == 1) {
            sendPacketAsync(new DriverStatePacket((byte) 21, alarmOn ? 1 : 0), false);
        }
    }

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

    public void onPhotoTaken(boolean taken) {
        if (ExtensionsManager.getInstance().hasPhotoHandler()
                && ExtensionsManager.getInstance().handlePhoto(this, taken)) {
            return;
        }
        if (taken) {
            File file = new File(FileUtils.photoPath);
            if (file.exists()) {
                try {
                    byte[] photo = null;
                    int degrees = ExifUtils.toDegrees(new ExifInterface(FileUtils.photoPath)
                            .getAttributeInt("Orientation", 1));
                    Bitmap bitmap = Picasso.get().load(file).a(degrees * -1).a(800, 600).get();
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
                        if (DebugFlags.isEnabled()) {
                            DriverLog.show(getApplicationContext(),
                                    "Получили снимок с камеры размером " + photo.length + " байт");
                        }
                        Ui ui = getTopUi();
                        try {
                            int dialogId = ui != null && ui instanceof DialogUi ? ((DialogUi) ui).getDialogId() : 0;
                            sendPacketAsync(new PhotoPacket(dialogId, 1, photo), true, "Отправка фото...");
                        } finally {
                            if (ui != null) {
                                removeUi(ui.getId());
                            }
                        }
                    }
                } catch (Exception e1) {
                    ErrorReporter.report("Ошибка при получении снимка с камеры", e1);
                }
            }
        }
    }

    @Override
    public void sendLastLocation() {
        GeoPoint point = GpsManager.getLastLocation();
        if (!GeoPoint.isEmpty(point)) {
            onGpsData(false, point.latitude, point.longitude, GpsUtils.getSpeed(), 0L, 0);
        }
    }

    @Override
    public void onTaximeterChanged(int state) {
        sendEvent(new Message2(35));
    }

    @Override
    public void onBeginConnecting(String connectionURL) {
        DriverLog.trace("Ping: begingConnecting() > " + connectionURL);
        sendEvent(new Message2(23, connectionURL));
    }

    protected void sendPacketNow(Packet packet) {
        sendPacket(packet, packet.needsConfirmation, (PacketSendListener) null);
    }

    @Override
    public void requestTable(int tableId) {
        if (DebugFlags.isEnabled()) {
            DriverLog.debug("Запрашиваем таблицу с id = " + tableId);
        }
        sendPacketAsync(new TableQueryPacket(tableId), false);
    }

    @Override
    public void connectToNextAddress(String connectionURL) {
        DriverLog.trace("connectToNextAddress > " + connectionURL);
        sendEvent(new Message2(24, "connectToNextAddress: " + connectionURL));
        switchedToNextAddress = true;
        if (connectionWatchdog == null) {
            DriverSettings.getInstance().resetServerAddress(this, preferences);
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

    @Override
    public void rotateServers() {
        DriverLog.info("Изменяем порядок серверов в списке");
        if (!DriverSettings.getInstance().isSaasMode()) {
            Vector servers = getServerList();
            if (servers != null && servers.size() > 0) {
                String first = (String) servers.firstElement();
                servers.removeElementAt(0);
                servers.add(first);
                String newServers = "";
                for (String server : (Vector<String>) servers) {
                    newServers = new StringBuilder().append(newServers)
                            .append(StringUtils.isBlank(newServers) ? "" : ",").append(server).toString();
                }
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("servers", newServers);
                editor.commit();
                if (!StringUtils.isBlank(directServerUrl) && useActualDirectUrl) {
                    preferences.edit().putString("DIRECT_URL_ACTUAL", newServers).commit();
                }
            }
        }
    }

    public void sendCommand(int command) {
        sendPacketAsync(new CommandPacket(command), true);
    }

    @Override
    public void sendCancelRequest(String cancelText) {
        AnswerPacket packet = new AnswerPacket((byte) 20, 0);
        beginCancellableOperation(cancelText);
        connection.send(packet);
    }

    protected boolean processPacket(Packet packet) throws PacketException {
        int type = packet.getType();
        switch (type) {
            case 1:
                onAuthResult(packet);
                raiseConnectToServerEvent(true);
                return true;
            case 2:
                onLogonResult(packet);
                return true;
            case 3:
                DriverSettings.getInstance().applySettings(((PasswordCheckPacket) packet).settings);
                TerminalConfig.getInstance(this).reloadIfNeeded();
                raiseConnectToServerEvent(true);
                return true;
            case 4:
                {
                    String clientAddress = ((HandshakePacket) packet).clientAddress;
                    if (!StringUtils.isBlank(clientAddress)) {
                        DriverSettings.clientAddress = clientAddress;
                    }
                    onHandshake(packet);
                    return true;
                }
            case 6:
                {
                    DeltaPacket delta = (DeltaPacket) packet;
                    String title;
                    if (delta.getTitle() == null) {
                        title = "";
                    } else {
                        title = delta.getTitle();
                    }
                    if (delta.getPriority() <= 0 && delta.getIcon() > 0) {
                        showTextNotification(title, delta.getText(), delta.getIcon());
                    } else {
                        showTextNotification(title, delta.getText());
                    }
                    if (delta.getBackgroundId() > 0) {
                        sendPacketNow(new BackgroundRequestPacket(delta.getBackgroundId()));
                    }
                    getSoundSignals().play(delta.getSignalId());
                    return true;
                }
            case 13:
                DriverData.getInstance().applyModelData(model, ((MainInfoPacket) packet).info);
                refreshMainUi();
                return true;
            case 15:
                applyConfig(((ConfigPacket) packet).getItems());
                return true;
            case 17:
                {
                    TablePacket tablePacket = (TablePacket) packet;
                    if (TableManager.getInstance().has(tablePacket.tableId)) {
                        TableManager.getInstance().update(tablePacket.tableId, tablePacket.version,
                                tablePacket.rows, tablePacket.data);
                    } else {
                        Table table = new Table(tablePacket.tableId);
                        table.data = tablePacket.data;
                        sendEvent(new Message2(19, table));
                    }
                    return true;
                }
            case 18:
                {
                    CrewListPacket crewList = (CrewListPacket) packet;
                    sendCrewListEvent(crewList.delay, crewList.crews, crewList.parkedCrews);
                    return true;
                }
            case 19:
                {
                    NewOfferPacket offer = (NewOfferPacket) packet;
                    addHistoryUi(new NewOfferUi(this, offer.title, offer.offerId, offer.text, offer.price,
                            offer.timeout));
                    return true;
                }
            case 20:
                {
                    OfferResultPacket result = (OfferResultPacket) packet;
                    Ui ui = getTopUi();
                    if (ui instanceof OfferUi && ((OfferUi) ui).getDialogId() == result.dialogId) {
                        removeUi(ui.getId());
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
                showError(((ErrorMessagePacket) packet).message);
                return true;
            case 28:
                {
                    ListDataPacket list = (ListDataPacket) packet;
                    updateListData(list.items, list.timestamp, list.listId, list.total, list.offset, list.limit,
                            list.mode, list.sort, list.filter, list.flags, list.extras);
                    return true;
                }
            case 30:
                {
                    MessageDataPacket data = (MessageDataPacket) packet;
                    ExtensionsManager.getInstance().onMessageData(data.id, data.title, data.text, data.time);
                    return true;
                }
            case 32:
                endLongOperation();
                try {
                    onStatePacket((StatePacket) packet);
                } catch (PacketException m1) {
                    showError("Не удалось сменить состояние терминала: " + m1.getMessage());
                }
                return true;
            case 36:
                {
                    RoutePointPacket route = (RoutePointPacket) packet;
                    sendEvent(new Message2(42, new RouteInfo(route.getName(), route.latitude, route.longitude)));
                    return true;
                }
            case 41:
                {
                    BalanceInfoPacket balance = (BalanceInfoPacket) packet;
                    sendEvent(new Message2(44, new BalanceInfo(balance.balance, balance.credit, balance.currency,
                            balance.limit, balance.bonus, balance.message)));
                    return true;
                }
            case 42:
                {
                    DiscountInfoPacket discount = (DiscountInfoPacket) packet;
                    sendEvent(new Message2(45, new DiscountInfo(discount.orderId, discount.discount, discount.reason,
                            discount.expires)));
                    return true;
                }
            case 44:
                onTariffZonesReceived(((TariffZonesPacket) packet).zones);
                return true;
            case 51:
                DriverData.getInstance().applyModelData(model, packet.data);
                return true;
            case 53:
                handleNotifyPacket((NotifyPacket) packet);
                break;
            case 56:
                {
                    IdTextPacket idText = (IdTextPacket) packet;
                    sendIdTextEvent(idText.id, idText.text);
                    return true;
                }
            case 60:
                {
                    EventPacket event = (EventPacket) packet;
                    Ui ui;
                    if (event.dialogId != 0) {
                        ui = findDialogUi(event.dialogId);
                    } else {
                        ui = mainUi;
                    }
                    event.prepare();
                    if (model instanceof DriverModel) {
                        String driverGUID = DriverData.getInstance().getDriverGuid();
                        if (!StringUtils.isEmpty(driverGUID)) {
                            Vector drivers = event.getItems();
                            if (drivers != null) {
                                for (int i1 = 0; i1 < drivers.size(); i1++) {
                                    if (driverGUID.equalsIgnoreCase(((DriverEntry) drivers.elementAt(i1)).guid)) {
                                        connection.disconnect();
                                        reconnect();
                                    }
                                }
                            }
                        }
                    }
                    if (ui != null) {
                        updateDialogUi(ui, event.getItems(), event.getExtra());
                    } else {
                        sendCrewListEvent(event.dialogId, event.getItems(), event.getExtra());
                    }
                    return true;
                }
            case 64:
                {
                    OfferMessagePacket message = (OfferMessagePacket) packet;
                    Ui ui = getTopUi();
                    if (ui instanceof MessageUi && ((MessageUi) ui).getDialogId() == message.dialogId
                            && message.dialogId != 0) {
                        removeUi(ui.getId());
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
                    BroadcastPacket broadcast = (BroadcastPacket) packet;
                    sendBroadcastEvent(broadcast.category, broadcast.getAction(), broadcast.extra);
                    return true;
                }
            case 70:
                TerminalConfig.getInstance(this).applyVersions(((VersionsPacket) packet).getVersions());
                return true;
            case 73:
                {
                    StateArrayPacket states = (StateArrayPacket) packet;
                    DriverData.getInstance().applyModelData(model, states.getStates(), states.getExtra());
                    return true;
                }
            case 75:
                {
                    UpdatePromptUi prompt = updatePrompt;
                    if (prompt != null) {
                        removeUi(prompt.getId());
                    }
                    updatePrompt = new UpdatePromptUi(Strings.get(this, (short) 161), Strings.get(this, (short) 162),
                            Strings.get(this, (short) 190), new UpdateAcceptListener(this),
                            Strings.get(this, (short) 191), new UpdateDeclineListener(this));
                    addHistoryUi(updatePrompt);
                    return true;
                }
            case 76:
                downloadUpdate(((UpdateLinkPacket) packet).url);
                return true;
            case 78:
                {
                    UpdateInfoPacket updateInfo = (UpdateInfoPacket) packet;
                    startUpdateFileReceive(updateInfo.fileName, updateInfo.totalParts);
                    return true;
                }
            case 79:
                {
                    UpdateDataPacket updateData = (UpdateDataPacket) packet;
                    onUpdateFilePart(updateData.partId, updateData.totalParts, updateData.data);
                    return true;
                }
            case 80:
                {
                    AddressLocationPacket location = (AddressLocationPacket) packet;
                    DriverData.getInstance().setAddressLocation(location.address, location.lat, location.lon);
                    return true;
                }
            case 83:
                {
                    ListUpdatePacket listUpdate = (ListUpdatePacket) packet;
                    sendListUpdateEvent(listUpdate.updates, listUpdate.hasMore, listUpdate.swap, listUpdate.images);
                    return true;
                }
            case 86:
                sendValueEvent(((ValueEventPacket) packet).value);
                return true;
            case 90:
                handleAccessParamsPacket((AccessParamsPacket) packet);
                return true;
            case 92:
                handleLogsRequestPacket((LogsRequestPacket) packet);
                return true;
            case 94:
                handleQuestionPacket((QuestionPacket) packet);
                return true;
            case 95:
                handleAuctionPacket((AuctionPacket) packet);
                return true;
            case 96:
                break;
            case 99:
                {
                    DriverInfoPacket driverInfo = (DriverInfoPacket) packet;
                    DriverData.getInstance().applyDriverInfo(driverInfo.getInfo());
                    return true;
                }
            case 103:
                {
                    SettingsPacket settings = (SettingsPacket) packet;
                    DriverSettings.getInstance().applySettings(settings.getSettings());
                    return true;
                }
            case 4095:
                markServerResponse();
                sendPacketNow(new SimplePacket(4095));
                return true;
            default:
                if (DebugFlags.isEnabled()) {
                    showInfo("С сервера получен не поддерживаемый тип пакета: " + packet.getType());
                }
                return false;
        }
        handleParkedInfoPacket((ParkedInfoPacket) packet);
        return true;
    }

    @Override
    public void reconnectIfNeeded() {
        if (connection.isConnecting()) {
            return;
        }
        connect(false);
    }

    public void sendTextCommand(int command) {
        sendPacketAsync(new TextCommandPacket(command, ""), false);
    }

    @Override
    public void onConnectingFailed(String text) {
        sendEvent(new Message2(29, text));
    }

    public void onHandshake(Packet packet) {
        try {
            if (isReconnect()) {
                sendPacketNow(createDriverLogonPacket());
            } else {
                if (isLocked()) {
                    EventDispatcher.post(new Message2(54));
                    disconnectFromServer();
                    return;
                }
                if (!StringUtils.isEmpty(packet.getVersion())
                        && VersionUtils.compare("5.3", packet.getVersion(), 2) != CompareResult.More) {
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
        } catch (PacketException m1) {
            ErrorReporter.report("Ошибка при подключении к серверу", m1);
        }
    }

    int parseSoundId(String value) {
        if (StringUtils.isBlank(value)) {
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

    public void onAuthResult(Packet packet) {
        DriverSettings settings = DriverSettings.getInstance();
        AuthResultPacket authResult = (AuthResultPacket) packet;
        settings.authFlags = authResult.authFlags;
        if (!isReconnect()) {
            DriverSettings.getInstance().loadConfig(this, authResult.getTerminalData());
            DriverSettings.getInstance().setTerminalParams(authResult.getTerminalParams());
            DriverSettings.sessionInfo = authResult.getSessionInfo();
            DriverSettings.getInstance().save();
            TerminalConfig.getInstance(this).load();
            DriverData.getInstance().onAuthorized();
            DriverData.getInstance().loadState();
            endLongOperation();
            markServerResponse();
            startTerminalMonitor();
            MainModel mainModel = new MainModel(this, this, this);
            synchronized (uiLock) {
                model = mainModel;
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

    Ui findDialogUi(int dialogId) {
        synchronized (uiLock) {
            if (activeUi != null && activeUi instanceof DialogUi && ((DialogUi) activeUi).getDialogId() == dialogId) {
                return activeUi;
            }
            if (activeUis != null && activeUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) activeUis) {
                    if (ui instanceof DialogUi && ((DialogUi) ui).getDialogId() == dialogId) {
                        return ui;
                    }
                }
            }
            if (historyUis != null && historyUis.size() > 0) {
                for (Ui ui : (Vector<Ui>) historyUis) {
                    if (ui instanceof DialogUi && ((DialogUi) ui).getDialogId() == dialogId) {
                        return ui;
                    }
                }
            }
            if (mainUi != null && mainUi instanceof DialogUi && ((DialogUi) mainUi).getDialogId() == dialogId) {
                return mainUi;
            }
            return null;
        }
    }

    @Override
    public void onConnectionClosed() {
        sendEvent(new Message2(6));
    }

    public void onLogonResult(Packet packet) {
        initialConnect = false;
        connection.disconnect();
        stopConnectionWatchdog();
        sendEvent(new Message2(4, Integer.valueOf(((LogonResultPacket) packet).getResult())));
    }

    void showUpdateError(String message) {
        closeHistoryUis();
        resetConnectionState();
        postPriorityNotification(Strings.get(this, (short) 187), message, 0);
    }

    @Override
    public boolean isConnected() {
        Connection connection = this.connection;
        return connection != null && !connection.isClosed();
    }

    @Override
    public boolean isSignalAllowed(int signalId) {
        Model model = this.model;
        return model == null || !(model instanceof DriverModel) || signalId != 5 && signalId != 6;
    }

    @Override
    public void onTaximeterUiRequested() {
        Model model = this.model;
        if (model != null && model.getCurrentUi() instanceof TaximeterUi) {
            onTaximeterUi((TaximeterUi) this.model.getCurrentUi());
        }
        refreshMainUi();
    }

    @Override
    public void vibrate(int seconds) {
        synchronized (vibratorLock) {
            if (vibrator == null) {
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            }
            if (vibrator != null) {
                vibrator.vibrate(seconds * 1000);
            }
        }
    }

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
    public void onTaximeterResetRequested() {
        resetTaximeter();
    }

    public void beginCancellableOperation(String cancelText) {
        beginLongOperation(Strings.get(this, (short) 203), cancelText);
        startLongOperationTimeout("");
    }

    @Override
    public IBinder onBind(Intent intent) {
        DriverLog.info("Service: onBind()");
        return binder;
    }

    @Override
    public void onCreate() {
        if (getResources().getBoolean(R.bool.ic_custom)) {
            DriverLog.info("Service: onCreate()");
        }
        long startTime = System.currentTimeMillis();
        DriverLog.info("---- service started at : " + startTime + " ("
                + String.format("%td.%<tm.%<tY %<tH:%<tM", Long.valueOf(startTime)) + ") ----");
        super.onCreate();
        TableManager.init(this, this);
        DriverData.init(this, this, this);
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
        gpsManager = GpsManager.getInstance();
        gpsManager.addListener((GpsListener) this);
        GpsManager.addStatusListener((GpsStatusListener) this);
        LocationWatcher.getInstance().init(this, new LocationEnabledCallback(this),
                new LocationDisabledCallback(this));
        if (GeoUtils.isGpsEnabled(this)) {
            gpsManager.start();
            LocationWatcher.getInstance().start();
        }
        initSignals();
        startPacketProcessor();
        setForeground(true);
        int soundVolume = preferences.getInt("sounds_volume", 75);
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * soundVolume / 100, 0);
        try {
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
            DriverLog.error("Ошибка при открытии базы", e1);
        }
        if (DebugFlags.isEnabled()) {
            Toast.makeText(this, "Сервис запущен", Toast.LENGTH_SHORT).show();
        }
        TaskScheduler.getInstance().start();
        HttpClient.init();
    }

    @Override
    public void onDestroy() {
        DriverLog.info("Service: onDestroy()");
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
        gpsManager.removeListener((GpsListener) this);
        GpsManager.removeStatusListener((GpsStatusListener) this);
        LocationWatcher.getInstance().stop();
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null) {
            wakeLock.release();
        }
        DriverData.release();
        DatabaseHelper databaseHelper = this.databaseHelper;
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        SQLiteDatabase database = this.database;
        if (database != null) {
            database.close();
        }
        HttpClient.shutdown();
        if (DebugFlags.isEnabled()) {
            Toast.makeText(this, "Сервис остановлен", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DriverLog.info("Service: onStartCommand()");
        if (!stopping && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.getBoolean("startFromActivity", false)) {
                    setForeground(true);
                    return 2;
                }
                if (bundle.getBoolean("activityOnPause", false)) {
                    return 2;
                }
                if (bundle.getBoolean("activityOnResume", false)) {
                    setForeground(true);
                    return 2;
                }
                if (bundle.getBoolean("activityOnResumeEx", false)) {
                    setForeground(true);
                    return 2;
                }
            }
            return super.onStartCommand(intent, flags, startId);
        }
        stopSelf();
        return 2;
    }

    @Override
    public void startOnlineCheck() {
        TerminalConfig config = TerminalConfig.getInstance();
        sendPacketAsync(new OnlineCheckPacket(config.getTerminalId(), config.getCheckCode()), true);
        addHistoryUi(new OnlineCheckUi(getString(R.string.online_check__title)));
    }

    public void sendText(String text) {
        sendPacketAsync(new TextPacket(text), false);
    }

    @Override
    public void onTaximeterUpdated() {
        sendEvent(new Message2(35));
    }

    public void sendDeviceId(String deviceId) {
        DeviceIdPacket packet = new DeviceIdPacket(deviceId);
        packet.setLabels(Strings.get(this, (short) 294), Strings.get(this, (short) 293));
        sendPacketAsync(packet, false);
    }

    public void loadServersConfig() {
        if (!serversConfigLoaded) {
            serversConfigLoaded = true;
            serversConfig = DriverSettings.getInstance().loadConfig(this, DriverSettings.serversConfigName);
        }
        if (serversConfig != null && !serversConfigDisabled) {
            try {
                DriverSettings.getInstance().loadConfig(this, serversConfig.getJSONArray("items"));
            } catch (JSONException e1) {
                DriverLog.error(e1);
            }
        }
    }

    @Override
    public void showStatusMessage(String text) {
        showStatus(text);
    }

    public void sendStateRequest() {
        sendPacketAsync(new SimplePacket(38), false);
    }

    public void sendSaasId(String saasId) {
        sendPacketAsync(new SaasIdPacket(saasId), false, "", new SaasIdListener(this));
    }

    public TaximeterState getTaximeterState() {
        return taximeter.getState();
    }

    public void requestScreenUpdate() {
        sendEvent(new Message2(48));
    }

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

    public void ensureWakeLock() {
        if (wakeLock == null) {
            acquireWakeLock();
        }
    }

    public void clearActiveQuestionUi() {
        Ui activeUi = this.activeUi;
        if (activeUi != null && activeUi instanceof DialogUi && ((DialogUi) activeUi).getDialogId() == 22
                && !StringUtils.isEmpty(((DialogUi) this.activeUi).getJsonData())) {
            this.activeUi = null;
        }
    }

    public void sendStatusRequest() {
        sendPacketAsync(new SimplePacket(102), false, "", new StatusRequestListener(this));
    }

    public void goHome() {
        setForeground(false);
        startActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME")
                .setFlags(268435456));
    }
}
