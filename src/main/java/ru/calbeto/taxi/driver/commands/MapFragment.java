/*
 * Map screen that shows driver, order and client markers on an osmdroid map. GPS fixes recenter
 * the map. Geo events and the periodic TrackingTask post driver locations through the handler to
 * LocationRunnable, and command 42 messages place the client marker. zoomToPoints fits the map to
 * the markers, either at once or after a delay through ZoomRunnable. Tracking runs between
 * startTracking and stopTracking, and a weakly held MapCallback is told when the user hides the
 * map. The title and the default order location must be set before the view is created.
 */
package ru.calbeto.taxi.driver.commands;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.TilesOverlay;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

import ru.calbeto.location.CoordinateListener;
import ru.calbeto.location.GpsListener;
import ru.calbeto.messaging.PeriodicTask;
import ru.calbeto.messaging.TaskScheduler;
import ru.calbeto.event.Message2;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.taxi.driver.util.MathUtils;
import ru.calbeto.utils.geo.GeoUtils;
import ru.calbeto.utils.geo.LatLng;
import ru.calbeto.utils.geo.LocationTracker;
import ru.calbeto.utils.geo.events.GeoEvent;
import ru.calbeto.utils.geo.events.GeoEventListener;

public class MapFragment extends BaseFragment implements CoordinateListener, GeoEventListener {

    /**
     * Weak, so the fragment never keeps its MapCallback alive; once the callback is collected,
     * hiding the map does nothing.
     */
    WeakReference listenerRef;

    MapView mapView;
    /**
     * Created in onCreateView on the thread that builds the view; postLocation and zoomToPoints
     * need it, so they must not run earlier.
     */
    Handler handler;

    private IMapController mapController;

    DirectedLocationOverlay driverOverlay;
    DirectedLocationOverlay orderOverlay;
    DirectedLocationOverlay clientOverlay;
    /**
     * Order marker position, zero until setDefaultLocation is called; a zero coordinate means no
     * order marker.
     */
    double defaultLat;
    double defaultLng;

    /**
     * Fit flags read and set by LocationRunnable: each onCreateView resets initialized, and the
     * other three record which markers have already been included in an automatic fit.
     */
    boolean initialized = false;
    boolean driverCentered = false;
    boolean clientCentered = false;
    boolean orderCentered = false;
    private CharSequence title;
    /**
     * Last valid driver position, shared by all instances; a new view uses it when GPS has no last
     * position.
     */
    static GeoPoint lastPoint;
    LocationTracker positionTracker;
    private PeriodicTask updateTask;
    /**
     * When positive, each TrackingTask run sends a ScoreRequest with this value.
     */
    int mapMode;

    public MapFragment() {
    }

    /**
     * Takes the minimum and maximum latitude and longitude over the non-null points; if every
     * point is null, the sentinels remain and nothing happens. Example: (55.75, 37.61) and (55.76,
     * 37.60) give a box of about north 55.7601, east 37.6101, south 55.7499, west 37.5999 after
     * padding.
     */
    void zoomToPoints(final GeoPoint[] points, final boolean animate) {
        if (points != null && points.length > 0) {
            double latTo = -Double.MAX_VALUE;
            double lngTo = -Double.MAX_VALUE;
            double latFrom = Double.MAX_VALUE;
            double lngFrom = Double.MAX_VALUE;
            for (GeoPoint point : points) {
                if (point != null) {
                    if (latFrom > point.getLatitude()) {
                        latFrom = point.getLatitude();
                    }
                    if (lngFrom > point.getLongitude()) {
                        lngFrom = point.getLongitude();
                    }
                    if (latTo < point.getLatitude()) {
                        latTo = point.getLatitude();
                    }
                    if (lngTo < point.getLongitude()) {
                        lngTo = point.getLongitude();
                    }
                }
            }
            if (!MathUtils.isEqual(latTo, -Double.MAX_VALUE) &&
                    !MathUtils.isEqual(lngTo, -Double.MAX_VALUE) &&
                    !MathUtils.isEqual(latFrom, Double.MAX_VALUE) &&
                    !MathUtils.isEqual(lngFrom, Double.MAX_VALUE)) {
                // The padding keeps a single point, or points sharing a coordinate, from producing
                // a zero-size box.
                BoundingBox box = new BoundingBox(latTo + 9.999999747378752e-05, lngTo + 9.999999747378752e-05,
                        latFrom - 9.999999747378752e-05, lngFrom - 9.999999747378752e-05);


                // animate does not animate: it defers a non-animated zoom by 1000 ms through
                // ZoomRunnable.
                if (animate) {
                    handler.postDelayed(new ZoomRunnable(this, box), 1000);
                } else {
                    mapView.zoomToBoundingBox(box, false);
                }
            }
        }
    }

    /**
     * Hands the position to the handler thread, where LocationRunnable updates the driver marker
     * and the fit.
     */
    void postLocation(double latitude, double longitude) {
        handler.post(new LocationRunnable(this, latitude, longitude));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.activity_map_to_client_route, container, false);
        handler = new Handler();
        positionTracker = new GpsPositionTracker(this);
        final FragmentActivity activity = getActivity();

        // prefs comes from the base class; a generated UUID is stored on first use and reused
        // afterwards.
        String UUID = prefs.getString("UUID", null);
        if (UUID == null) {
            UUID = FormatUtils.generateId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("UUID", UUID);
            editor.apply();
        }

        final View autoLocate = v.findViewById(R.id.autolocate);
        autoLocate.setOnClickListener(new CenterDriverClickListener(this));
        final View zoomToOverview = v.findViewById(R.id.overview);
        zoomToOverview.setOnClickListener(new OverviewClickListener(this));
        final View delMap = v.findViewById(R.id.btn_hide_map);
        delMap.setOnClickListener(new HideMapClickListener(this));

        ((TextView) v.findViewById(R.id.titletext)).setText(title);
        getActivity().getApplicationContext();


        // The map view is built in code and added to the mapContent frame, starting at zoom 15.
        mapView = new MapView(activity);
        mapView.setBuiltInZoomControls(true);
        mapView.setMultiTouchControls(true);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        mapView.getOverlayManager().setTilesOverlay(new TilesOverlay(mapView.getTileProvider(), activity));

        mapController = mapView.getController();
        mapController.setZoom(15);
        FrameLayout mapLayout = (FrameLayout) v.findViewById(R.id.mapContent);
        mapLayout.addView(mapView);
        MarkerIconProvider markerIconProvider;
        markerIconProvider = new MarkerIconProvider(this, R.drawable.ic_order_location);
        // Each marker is a DirectedLocationOverlay whose direction arrow is the marker bitmap.
        orderOverlay = new DirectedLocationOverlay(getActivity());
        orderOverlay.setDirectionArrow(markerIconProvider.getBitmap());
        mapView.getOverlayManager().add(orderOverlay);
        markerIconProvider = new MarkerIconProvider(this, R.drawable.ic_client_location);
        clientOverlay = new DirectedLocationOverlay(getActivity());
        clientOverlay.setDirectionArrow(markerIconProvider.getBitmap());
        mapView.getOverlayManager().add(clientOverlay);
        markerIconProvider = new MarkerIconProvider(this, R.drawable.ic_driver_location);
        driverOverlay = new DirectedLocationOverlay(getActivity());
        driverOverlay.setDirectionArrow(markerIconProvider.getBitmap());
        mapView.getOverlayManager().add(driverOverlay);
        boolean hasDriver = false;
        boolean hasOrder = false;
        GpsListener.getLatitude();
        GpsListener.getLongitude();
        // The driver marker prefers the GPS last position and falls back to the static lastPoint;
        // a zero position counts as absent.
        LatLng lastPos = GpsListener.getLastPosition();
        if (!LatLng.isNullOrZero(lastPos)) {
            driverOverlay.setLocation(new GeoPoint(lastPos.latitude, lastPos.longitude));
            hasDriver = true;
        } else if (lastPoint != null && !GeoUtils.isZeroCoordinate(lastPoint.getLatitude(), lastPoint.getLongitude())) {
            driverOverlay.setLocation(new GeoPoint(MapFragment.lastPoint));
            hasDriver = true;
        }
        if (!GeoUtils.isZeroCoordinate(defaultLat, defaultLng)) {
            GeoPoint orderLocation = new GeoPoint(defaultLat, defaultLng);
            orderOverlay.setLocation(orderLocation);
            hasOrder = true;
        }

        // With both markers, the fit takes the delayed path; with only one, the map is centred on
        // it at the initial zoom of 15; with none, the map is neither centred nor fitted.
        if (hasOrder && hasDriver) {
            GeoPoint[] points = new GeoPoint[]{driverOverlay.getLocation(), orderOverlay.getLocation()};
            zoomToPoints(points, true);
        } else {
            if (hasOrder) {
                mapController.setCenter(orderOverlay.getLocation());
            } else if (hasDriver) {
                mapController.setCenter(driverOverlay.getLocation());
            }
        }


        // Reset so that the first LocationRunnable after this view is built refits the map to all
        // markers.
        initialized = false;

        return v;
    }

    public void setDefaultLocation(double lat, double lng) {
        defaultLat = lat;
        defaultLng = lng;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public final void setListener(MapCallback callback) {
        this.listenerRef = new WeakReference(callback);
    }

    /**
     * Unschedules the previous task first, so repeated startTracking calls leave only one
     * TrackingTask from this fragment scheduled.
     */
    private void bindTrackingTask() {
        TaskScheduler.getInstance().unschedule(updateTask);
        TaskScheduler.getInstance().schedule(updateTask = new TrackingTask(this), true);
    }

    /**
     * Acts only while the callback is alive: the callback is told first, then the tracker and the
     * task stop; errors are logged rather than thrown.
     */
    final void unregisterListener() {
        try {
            if (listenerRef != null && listenerRef.get() != null) {
                ((MapCallback) listenerRef.get()).unregister(this);
                positionTracker.stop();
                TaskScheduler.getInstance().unschedule(updateTask);
            }
        } catch (Exception e) {
            ErrorReporter.logError("Обзор карты", e);
        }
    }

    final void zoomToOverview() {
        try {
            // The overview uses all three markers, ignores null ones, and takes the delayed zoom.
            zoomToPoints(new GeoPoint[]{orderOverlay.getLocation(), driverOverlay.getLocation(), clientOverlay.getLocation()}, true);
        } catch (Exception e) {
            ErrorReporter.logError("Обзор карты", e);
        }
    }

    final void centerOnDriver() {
        try {
            // Errors from the map controller are logged, not thrown.
            mapController.setCenter(driverOverlay.getLocation());
        } catch (Exception e) {
            ErrorReporter.logError("Позиционирование на карте", e);
        }
    }

    @Override
    public void onGeoEvent(GeoEvent update) {
        if (update != null) {
            // PositionRunnable runs on the UI thread, whichever thread delivers the event.
            getActivity().runOnUiThread(new PositionRunnable(this, update));
        }
    }

    @Override
    public void onCoordinatesUpdated(boolean correctLatLng, double latitude, double longitude, double speed, long time, int satellitesUsed) {
        // Each GPS fix recentres the map; before onCreateView the controller is null and fixes are
        // ignored.
        if (mapController != null) {
            mapController.setCenter(new GeoPoint(latitude, longitude));
        }
    }

    @Override
    public boolean handleMessage(final Message2 message) {
        // Command 42 carries a RouteInfo payload that places the client marker; missing
        // coordinates clear it.
        if (message.command == 42) {
            ru.calbeto.taxi.driver.app.RouteInfo p = (ru.calbeto.taxi.driver.app.RouteInfo) message.payload;
            if (!GeoUtils.isMissingCoordinates(Double.valueOf(p.latitude), Double.valueOf(p.longitude))) {
                GeoPoint point = orderOverlay.getLocation();
                if (point != null) {
                    double distance = GeoUtils.distanceKm(point.getLatitude(), point.getLongitude(), p.latitude, p.longitude);
                    // The client marker is hidden when GeoUtils.distanceKm puts it within 0.015 of
                    // the order marker, so 0.010 hides it and 0.020 shows it. With no order
                    // marker, the client marker is always shown.
                    if (distance > 0.015) {
                        clientOverlay.setLocation(new GeoPoint(p.latitude, p.longitude));
                    } else {
                        clientOverlay.setLocation((GeoPoint) null);
                    }
                } else {
                    clientOverlay.setLocation(new GeoPoint(p.latitude, p.longitude));
                }
            } else {
                clientOverlay.setLocation((GeoPoint) null);
            }
        }
        return super.handleMessage(message);
    }

    @Override
    protected void initFragment() {
    }


    /**
     * Unlike onResume, which starts only the tracker, this also schedules the periodic
     * TrackingTask.
     */
    public void startTracking() {
        if (positionTracker != null) {
            positionTracker.start();
        }
        bindTrackingTask();
    }

    void stopTracking() {

        // Undoes both halves of startTracking; it is reached from pause, onPause and onDestroy.
        TaskScheduler.getInstance().unschedule(updateTask);
        if (positionTracker != null) {
            positionTracker.stop();
        }
    }

    public void pause() {
        stopTracking();
    }

    @Override
    public void onDestroy() {
        stopTracking();
        if (listenerRef != null) {
            this.listenerRef = null;
        }
        if (mapView != null) {
            mapView.onDetach();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        stopTracking();
        // The GPS listener is added in onResume and removed here, so each pause is matched to a
        // resume.
        GpsListener.removeListener(this);
        super.onPause();
    }

    public void setMapMode(int mapMode) {
        this.mapMode = mapMode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // the fixes centre the map; the tracker moves the driver's marker
        GpsListener.addListener(this);
        if (positionTracker != null) {
            positionTracker.start();
        }
    }
}
