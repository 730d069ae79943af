/*
 * Lets the driver pick an address by moving an osmdroid map, and returns the reverse-geocoded
 * address at the map centre. onAfterCreate checks storage and location permissions, then builds
 * the map through initMap. onResume registers uiHandler with ServiceProxy, schedules a
 * MapSearchController task and sends command 1032. handleServiceMessage turns command 1032 and
 * other commands into requestGeocode calls, which post an ApiRequest tagged with a new
 * lastRequestId. Replies arrive as command 1000 or 1030 and are accepted only when their id
 * matches, so a stale reply cannot replace a newer address. selectedAddress holds the last shown
 * result until finishWithSelected returns it.
 */
package ru.calbeto.taxi.driver.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

import ru.calbeto.location.CoordinateListener;
import ru.calbeto.location.GpsListener;
import ru.calbeto.location.SpeedTracker;
import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.event.CodeMessage;
import ru.calbeto.event.ConfigMessage;
import ru.calbeto.event.MessageSender;
import ru.calbeto.event.ResponseMessage;
import ru.calbeto.event.Message2;
import ru.calbeto.event.StatusMessage;
import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.app.AppAplication;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.ServiceProxy;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.AppVersion;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.AesCipher;
import ru.calbeto.utils.geo.LatLng;
import ru.calbeto.utils.geo.events.GeoEvent;
import ru.calbeto.utils.geo.events.GeoEventListener;
import ru.calbeto.utils.net.api.ApiListener;
import ru.calbeto.utils.net.api.ApiRequest;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.net.api.RequestQueue;
import ru.calbeto.utils.geocode.responses.PlaceResponse;
import ru.calbeto.utils.geocode.responses.PlacesResponse;

public class ActivityAddressSelectorFromMap extends ActivityBase implements CoordinateListener, GeoEventListener {

    boolean mapLocked = false;
    boolean pendingCenter = false;
    boolean geocodePending = false;

    /**
     * The point sent in the latest geocode request; command 1030 results take their coordinates
     * from it.
     */
    private LatLng currentPosition;
    /**
     * The id of the newest geocode request; replies with any other id are dropped in
     * handleServiceMessage.
     */
    private long lastRequestId = 0;

    MapView mapView;
    private IMapController mapController;
    DirectedLocationOverlay myLocationOverlay;


    ru.calbeto.taxi.driver.app.taxometer.Message2 routeSettings;
    protected TextView nextButton;
    protected View nextButtonView;

    View addressLayout;
    TextView shortAddressText;
    View loadingSpinner;
    View spinnerView;

    /**
     * Prebuilt runnables that are posted to handler rather than run directly, so they run on the
     * thread that owns handler.
     */
    Runnable hideAddressTask = new HideAddressRunnable(this);
    Runnable showProgressTask = new ShowLoadingRunnable(this);

    /**
     * Null until a geocode result is shown, and reset to null by command 1029 with code 1;
     * finishWithSelected refuses to finish while it is null.
     */
    protected AddressItem selectedAddress;

    ApiListener geocodeCallback = new SearchResultListener(this);

    private PeriodicTask eventSubscriber;
    private long lastGeocodeTime = 0;

    /**
     * A static fallback position shared by every instance, used by updateMapPosition when GPS has
     * no position.
     */
    static GeoPoint lastPoint;

    protected Handler handler = new Handler();


    /**
     * With cloud set to 1, the default branch applies the MAPNIK tile source and a TilesOverlay
     * for it; postInvalidate then redraws the map with the new tiles.
     */
    private void setupMap() {
        int cloud = 1;
        switch (cloud) {
            case 2:
                mapView.setTileSource(TileSourceFactory.CLOUDMADESTANDARDTILES);

                mapView.getOverlayManager().setTilesOverlay(
                        new TilesOverlay(mapView
                                .getTileProvider(), this));
                break;

            case 3:
                mapView.setTileSource(TileSourceFactory.PUBLIC_TRANSPORT);
                mapView.getOverlayManager().setTilesOverlay(new TilesOverlay(
                        mapView.getTileProvider(), this));
                break;

            case 4:
                mapView.setTileSource(TileSourceFactory.WIKIMEDIA);
                mapView.getOverlayManager().setTilesOverlay(new TilesOverlay(
                        mapView.getTileProvider(), this));
                break;

            default:
                mapView.setTileSource(TileSourceFactory.MAPNIK);
                mapView.getOverlayManager().setTilesOverlay(
                        new TilesOverlay(mapView
                                .getTileProvider(), this));
                break;
        }

        mapView.postInvalidate();
    }


    /**
     * Unschedules the previous task before scheduling a new one, so repeated onResume calls keep
     * only one MapSearchController running; onDestroy unschedules the last one.
     */
    private void subscribeEvents() {
        TaskScheduler.getInstance().unschedule(eventSubscriber);
        eventSubscriber = new MapSearchController(this);
        TaskScheduler.getInstance().schedule(eventSubscriber, true);
    }


    /**
     * Prefers the last GPS position unless it is null or zero, falls back to the static lastPoint
     * when that is not a zero coordinate, and otherwise leaves the overlay where it was.
     */
    final void updateMapPosition() {
        GpsListener.getLatitude();
        GpsListener.getLongitude();

        LatLng position = GpsListener.getLastPosition();

        if (!LatLng.isNullOrZero(position)) {
            myLocationOverlay.setLocation(new GeoPoint(position.latitude, position.longitude));
        } else if (lastPoint != null && !SpeedTracker.isZeroCoordinate(lastPoint.getLatitude(), lastPoint.getLongitude())) {
            myLocationOverlay.setLocation(new GeoPoint(lastPoint));
        }
    }

    /**
     * Moves the map onto the marker and then geocodes the new centre; failures are only logged,
     * not shown to the driver.
     */
    final void centerOnLocation() {
        try {
            mapController.setCenter(myLocationOverlay.getLocation());
            requestCenterAddress();
        } catch (Exception e) {
            ErrorReporter.logError("Позиционирование на карте", e);
        }
    }


    /**
     * Without a geocoded address, the driver sees a message and the screen stays open; otherwise
     * the address goes back with RESULT_OK.
     */
    final void finishWithSelected() {
        try {

            if (selectedAddress== null) {
                onMessage(getString(R.string.error__no_addr_from));
                return;
            }

            Intent result = new Intent();
            selectedAddress.writeToIntent(result);
            setResult(RESULT_OK, result);

            finish();
        } catch (Exception e) {
            AppLog.logException(e);

            ErrorReporter.showError(this, e);
        }
    }


    /**
     * handler is created with the activity, so SetPointRunnable runs on that thread even when this
     * is called from elsewhere.
     */
    void postSetPoint(final double lat, final double lon) {
        handler.post(new SetPointRunnable(this, lat, lon));
    }

    /**
     * Always reveals the address panel and hides the spinner. A null item leaves both the text and
     * selectedAddress unchanged.
     */
    private void showSelectedAddress(AddressItem addressItem) {
        addressLayout.setVisibility(View.VISIBLE);
        loadingSpinner.setVisibility(View.GONE);

        if (addressItem != null) {
            setShortAddressText(addressItem.getFullName());
            selectedAddress = addressItem;
        }
    }


    /**
     * Each call takes a new request id, and any earlier reply then fails the id check. When
     * routeSettings.read is true, the request goes to the dispatch server's geocode endpoint;
     * otherwise it goes to the Yandex geocoder with the session code as apikey when that code is
     * not blank. Both requests answer through geocodeCallback.
     */
    private void requestGeocode(LatLng position) {
        try {
            handler.post(showProgressTask);

            this.currentPosition = position;
            lastRequestId = AppContextHolder.nextRequestId();

            String urlGeoAddr;
            long prevRequestTime = lastRequestId;
            if (routeSettings.read) {
                // replace(',', '.') handles locales whose decimal mark is a comma. For example,
                // latitude 55.5 and longitude 37.25 can format as "lat=55,5000000&lon=37,2500000"
                // and become "lat=55.5000000&lon=37.2500000".
                String locationParam = (String.format("lat=%.7f&lon=%.7f", position.latitude, position.longitude)).replace(',', '.');

                urlGeoAddr = "http://" + DriverSettings.serverHost + ":" + DriverSettings.productId + "/clientapi_2/geocode"
                        + "?" + locationParam
                        + String.format("&app_type=%s&ver=%s&client_type=5",
                                    "driver",
                                    AppVersion.getVersionName(AppAplication.getAppContext()));

                RequestQueue.enqueue(
                        new ApiRequest(prevRequestTime,
                                urlGeoAddr,
                                geocodeCallback));
            } else {
                // '#' keeps the two numbers apart while decimal commas become dots, and is then
                // itself turned into the comma between them. For example, "55,5000000#37,2500000"
                // becomes "55.5000000,37.2500000", which sco=latlong reads as latitude first.
                String locationParam = (String.format("%.7f#%.7f", position.latitude, position.longitude)).replace(',', '.').replace('#', ',');

                String apiKey = "";
                if (!FormatUtils.isBlank(routeSettings.code)) {
                    apiKey = "&apikey=" + routeSettings.code;
                }
                urlGeoAddr = String.format("https://geocode-maps.yandex.ru/1.x/?format=json&results=10&geocode=%s&sco=latlong%s%s",
                        locationParam,
                        "&lang=ru-RU",
                        apiKey);

                RequestQueue.enqueue(
                        new ApiRequest(prevRequestTime,
                                urlGeoAddr,
                                geocodeCallback));
            }
        } catch (Exception e) {
            ErrorReporter.showErrorMessage(this, String.format(getString(R.string.error_message__on_geocoding), e.getMessage()), e);
        }
    }


    /**
     * For example, a 50-character address is shown as an ellipsis followed by its last 36
     * characters, 37 characters in all; blank or short text is shown as it is.
     */
    private void setShortAddressText(String text) {
        if (shortAddressText != null) {
            // long addresses keep only their last 36 characters
            String shown = !FormatUtils.isBlank(text) && text.length() > 36
                    ? "\u2026" + text.substring(text.length() - 36) : text;
            shortAddressText.setText(shown);
        }
    }


    /**
     * Command 61 redraws the location marker, and command 1032 geocodes the map centre. The cases
     * below handle map state and geocode replies; every message is then passed on to the base
     * class.
     */
    @Override
    protected void handleServiceMessage(Message2 message) {

        switch (message.command) {
            case 61:
                updateMapPosition();
                mapView.invalidate();

                break;

            case 1032:
                requestCenterAddress();
                break;

            // Code 1 hides the address panel and forgets the selection. Every other code hides the
            // spinner, and code 2 also carries a LatLng to geocode.
            case 1029: {
                CodeMessage geoMessage = (CodeMessage) message;
                if (geoMessage.getCode() == 1) {
                    handler.post(hideAddressTask);

                    setShortAddressText("");

                    selectedAddress = null;
                } else  {
                    loadingSpinner.setVisibility(View.GONE);

                    if (geoMessage.getCode() == 2) {
                        LatLng geoPoint = (LatLng) geoMessage.payload;

                        handler.post(showProgressTask);

                        requestGeocode(geoPoint);
                    }
                }
            } break;

            // Only the reply to the newest request counts. A non-zero state carries an
            // AddressItem, which is stamped with the geocoded point's coordinates before it is
            // shown; a zero state re-shows the panel and keeps the previous address.
            case 1030: {
                StatusMessage requestMessage = (StatusMessage) message;

                if (requestMessage.getTimestamp() == this.lastRequestId) {
                    if (requestMessage.getState() != 0) {
                        AddressItem item = (AddressItem) message.payload;
                        item.setLat(this.currentPosition.getLatitude());
                        item.setLon(this.currentPosition.getLongitude());

                        showSelectedAddress(item);
                    } else {
                        addressLayout.setVisibility(View.VISIBLE);
                        loadingSpinner.setVisibility(View.GONE);
                    }
                }
            } break;

            // API replies are matched to the newest request by idCommand, and error replies are
            // ignored; in either case the message still goes to the base class.
            case 1000: {
                ResponseMessage apiResponse = (ResponseMessage) message;

                if (apiResponse.idCommand != this.lastRequestId) {
                    break;
                }

                if (apiResponse.hasError) {
                    break;
                }

                // Replies from the dispatch server are decrypted with AesCipher before
                // PlaceResponse parses them; Yandex replies are parsed directly. Only the first
                // place found is shown.
                if (routeSettings.read) {
                    try {
                        String responseData = ((ApiRequest) apiResponse.payload).getResponseData();

                        AesCipher encryptor = AesCipher.getInstance();
                        responseData = encryptor.decrypt(responseData, DriverSettings.keyBytes, DriverSettings.ivBytes);

                        PlaceResponse addressMessage = new PlaceResponse(responseData);

                        if (!addressMessage.hasError() && addressMessage.getPlaces() != null && addressMessage.getPlaces().size() != 0) {
                            showSelectedAddress((AddressItem) addressMessage.getPlaces().get(0));
                        }
                    } catch (Exception ex) {
                        AppLog.logException(ex);
                    }

                } else {
                    PlacesResponse addressMessage = new PlacesResponse(((ApiRequest) apiResponse.payload).getResponseData());

                    if (!addressMessage.hasError() && addressMessage.getPlaces() != null && addressMessage.getPlaces().size() != 0) {
                        AddressItem item = (AddressItem) addressMessage.getPlaces().get(0);

                        showSelectedAddress(item);
                    }
                }

            } break;
        }

        super.handleServiceMessage(message);
    }


    /**
     * Geo events may come from another thread, so the map update is moved onto the UI thread; null
     * events are ignored.
     */
    @Override
    public void onGeoEvent(GeoEvent event) {
        if (event != null) {
            runOnUiThread(new MapCoordinatesUpdater(this, event));
        }
    }


    /**
     * Recentres on every coordinate update, whatever the available, accuracy or satellites values,
     * and does not geocode the new centre.
     */
    @Override
    public void onCoordinatesUpdated(boolean available, double lat, double lon, double accuracy, long time, int satellites) {
        if (mapController != null) {
            mapController.setCenter(new GeoPoint(lat, lon));
        }
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity__address_to_map;
    }

    @Override
    protected String getMainTitleText() {
        return getString(R.string.change_route__search_addr);
    }

    @Override
    protected String getCommonTitleText() {
        return "";
    }


    /**
     * Storage permission is checked first and location permission second. If either is missing, a
     * permission request is sent, the caller gets RESULT_CANCELED, and the method returns before
     * any view or map is set up. For example, with storage granted but fine location denied, only
     * the location request is sent.
     */
    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            MessageSender.send(
                    new ConfigMessage(
                        AppContextHolder.nextRequestCode(),
                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getString(R.string.request_permission_for__storage),
                        new String[]{})
            );

            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            MessageSender.send(
                    new ConfigMessage(
                            AppContextHolder.nextRequestCode(),
                            new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            getString(R.string.request_permission_for__location),
                            new String[]{})
            );

            setResult(RESULT_CANCELED);
            finish();
            return;
        }


        addressLayout = findViewById(R.id.address_layout);
        shortAddressText = (TextView) findViewById(R.id.short_text);
        loadingSpinner = findViewById(R.id.spinner);

        spinnerView = findViewById(R.id.spinner);

        nextButton = (TextView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new MapSelectorClickListener(this));
        nextButtonView = findViewById(R.id.btnNext);

        routeSettings = TaxometerController.getInstance().getSession();

        if (routeSettings == null) {
            finish();
        }

        initMap();
    }


    /**
     * Stores a generated UUID in preferences the first time, then builds the MapView in code
     * inside mapContent. The location overlay is added before updateMapPosition, so the first
     * known position can go straight onto it. The map then centres on the overlay at zoom level
     * 10.
     */
    protected void initMap() {
        String uuid = preferences.getString("UUID", null);
        if (uuid == null) {
            uuid = FormatUtils.generateId();
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString("UUID", uuid);
            edit.apply();
        }


        findViewById(R.id.autolocate).setOnClickListener(new MapButtonClickListener(this));

        mapView = new MapView(this);
        ((FrameLayout) findViewById(R.id.mapContent)).addView(mapView);

        // включаем поддержку MultiTouch
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(false);

        mapView.setOnTouchListener(new MapEventListener(this));
        mapView.setMapListener(new MapGestureListener(this));

        mapController = mapView.getController();
        mapController.setZoom(10);

        setupMap();

        myLocationOverlay = new DirectedLocationOverlay(this);
        myLocationOverlay.setDirectionArrow(new LocationIconProvider(this).getBitmap());
        mapView.getOverlayManager().add(myLocationOverlay);

        updateMapPosition();

        mapController.setCenter(myLocationOverlay.getLocation());

        pendingCenter = false;
    }


    /**
     * Undoes onResume's listener registration and task scheduling. mapView is null when
     * onAfterCreate returned early for missing permissions, hence the check.
     */
    @Override
    public void onDestroy() {
        try {
            ServiceProxy.getInstance().removeListener(uiHandler, false);

            if (mapView != null) {
                mapView.onDetach();
            }

            TaskScheduler.getInstance().unschedule(eventSubscriber);
        } catch (Exception e) {
            ErrorReporter.showError(this, e);
        }

        super.onDestroy();
    }

    /**
     * Registers the listener before sending command 1032, so uiHandler is already listening when
     * the command is sent.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ServiceProxy.getInstance().addListener(uiHandler);

        updateMapPosition();

        subscribeEvents();

        MessageSender.send(1032);
    }


    /**
     * Reads the centre the map currently shows, not the GPS position, and geocodes it, so the
     * result matches what the driver has dragged under the centre of the map.
     */
    void requestCenterAddress() {
        try {

            IGeoPoint mc = mapView.getMapCenter();
            LatLng point = new LatLng(mc.getLatitude(), mc.getLongitude());

            handler.post(showProgressTask);

            requestGeocode(point);
        } catch (Exception e) {
            ErrorReporter.showErrorMessage(this, String.format(getString(R.string.error_on_map_event_processing), e.getMessage()), e);
        }
    }

    /**
     * Copies the request code into the Intent extras so the started activity can read it too.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
