package ru.calbeto.taxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.TextView;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.calbeto.stubs.HttpServerStub;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.DirectedLocationOverlay;

import ru.calbeto.location.GpsListener;
import ru.calbeto.taxi.driver.commands.MapFragment;
import ru.calbeto.taxi.driver.activity.ActivityAddressSelector;
import ru.calbeto.taxi.driver.activity.ActivityAddressSelectorFromMap;
import ru.calbeto.taxi.driver.activity.ActivityChangeRoute;
import ru.calbeto.taxi.driver.app.PlaceInfo;
import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.app.taxometer.Message2;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;

/** A typed address is looked up on the HTTP stand-in through the app's SearchProvider and one is picked. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchTest {
    private AppHarness app;
    private HttpServerStub http;
    /**
     * The selector activity under test is kept in a field so stop() can tear it down even when an
     * assertion fails first; it stays null in the one test that opens none.
     */
    private ActivityController<? extends Activity> selector;

    @Before
    public void start() throws Exception {
        app = new AppHarness("1001", "secret");
        // The stub's port is read back through getPort() below rather than being fixed in the
        // test.
        http = new HttpServerStub(0);
        http.start();
        app.start();
        // the clientapi host and port point at the HTTP stand-in
        DriverSettings.setServerAddress("127.0.0.1", "");
        // The port is only known at run time and is stored as text, e.g. port 45123 becomes
        // "45123".
        DriverSettings.productId = String.valueOf(http.getPort());
        // the order's session: search type 1 is the server's own address search
        Message2 session = new Message2(new Vector(), "", false, "", 0, "1", "", true);
        session.type = 1;
        // The session is installed before any selector is built, because setup() in the tests runs
        // the activity straight away.
        TaxometerController.getInstance().setOrderInfo(session);
    }

    @After
    public void stop() {
        // The selector is skipped when it is null, and also when it is already destroyed, so it is
        // never destroyed twice.
        if (selector != null && !selector.get().isDestroyed())
            selector.pause().stop().destroy();
        // The singleton and static settings are cleared so that the next test starts with no
        // session and no server address.
        TaxometerController.getInstance().setOrderInfo(null);
        app.stop();
        http.stop();
        DriverSettings.setServerAddress(null, null);
        DriverSettings.productId = null;
    }

    @Test
    public void typedAddressIsFoundAndPicked() throws Exception {
        // as RouteAddressDialogListener starts it, request code 1
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddressSelector.class).putExtra("requestCode", 1);
        // setup() runs create, start and resume, so the search field and list exist right after
        // this line.
        selector = Robolectric.buildActivity(ActivityAddressSelector.class, intent).setup();
        // a search that finds nothing shows the empty state; a new search hides it
        android.view.View empty = selector.get().findViewById(R.id.empty);
        ((EditText) selector.get().findViewById(R.id.search)).setText("pushkina");
        // The stub finds nothing for "pushkina", so the empty view appears once the HTTP reply has
        // been handled; waitFor keeps pumping the main looper while the reply arrives.
        assertTrue("nothing found shows", app.waitFor(() -> empty.getVisibility() == android.view.View.VISIBLE, 10000));
        ((EditText) selector.get().findViewById(R.id.search)).setText("lenina 5");
        // This is checked without waiting: typing a new query hides the empty view at once, before
        // any reply comes.
        assertEquals(android.view.View.GONE, empty.getVisibility());
        ListView items = (ListView) selector.get().findViewById(R.id.items);
        assertTrue("results show", app.waitFor(() -> items.getAdapter().getCount() > 0, 10000));
        // Index 1 is used because the stub records every request in order, and index 0 is the
        // earlier "pushkina" search.
        assertEquals("lenina 5", http.addressRequests.get(1).get("addr"));
        assertEquals(1, items.getAdapter().getCount());
        AddressItem found = (AddressItem) items.getAdapter().getItem(0);
        assertEquals("Tver, Lenina street, 5", found.getFullName());

        // The click goes through the adapter's own row view for position 0, as a tap on the first
        // result would.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        assertTrue(selector.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector.get()).getResultCode());
        Intent result = shadowOf(selector.get()).getResultIntent();
        // The id, names, type and coordinates all come from the stub's answer for this address and
        // are passed through unchanged.
        assertEquals(102, result.getIntExtra("id", 0));
        assertEquals("Tver, Lenina street, 5", result.getStringExtra("full_name"));
        // The short name is the full name without the leading city: "Tver, Lenina street, 5" gives
        // "Lenina street, 5".
        assertEquals("Lenina street, 5", result.getStringExtra("name"));
        assertEquals("house", result.getStringExtra("type"));
        assertEquals(56.8601, result.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(35.9123, result.getDoubleExtra("lon", 0), 1e-9);
    }

    @Test
    public void pointOnTheMapComesBackAsAddress() throws Exception {
        // Permissions are granted before the map activity is built, so its setup finds them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the driver stands near Lenina street, 5
        GpsListener.getInstance().onLocationChanged(AppHarness.fix(56.8603, 35.9120));
        // as RouteAddressDialogListener starts it, request code 2
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddressSelectorFromMap.class).putExtra("requestCode", 2);
        selector = Robolectric.buildActivity(ActivityAddressSelectorFromMap.class, intent).setup();
        TextView shortText = (TextView) selector.get().findViewById(R.id.short_text);
        // The text appears only after the reverse-geocode reply. The driver's fix (56.8603)
        // differs from the address's point (56.8601), and the result carries the address's point.
        assertTrue("the address shows: " + shortText.getText(),
                app.waitFor(() -> shortText.getText().toString().equals("Tver, Lenina street, 5"), 10000));
        // This is the first and only HTTP request of this test, so it is at index 0.
        assertEquals("/clientapi_2/geocode", http.addressRequests.get(0).get("path"));

        selector.get().findViewById(R.id.btnNext).performClick();
        assertTrue(selector.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector.get()).getResultCode());
        Intent result = shadowOf(selector.get()).getResultIntent();
        assertEquals("Tver, Lenina street, 5", result.getStringExtra("full_name"));
        // A point picked from the map comes back typed "place", while a typed search gives
        // "house".
        assertEquals("place", result.getStringExtra("type"));
        assertEquals(56.8601, result.getDoubleExtra("lat", 0), 1e-9);
    }

    @Test
    public void mapShowsDriverAndOrder() throws Exception {
        // The driver's fix is given before the fragment exists, so the map can show the driver as
        // soon as it opens.
        GpsListener.getInstance().onLocationChanged(AppHarness.fix(56.8603, 35.9120));
        // as CustomizingListFragment opens it for an order at the railway station
        MapFragment map = new MapFragment();
        map.setTitle("Order 1");
        // The order's point becomes the map's default location; its latitude 56.8350 is the 56.835
        // looked for below.
        map.setDefaultLocation(56.8350, 35.8930);
        // commitNow attaches the fragment synchronously, so its view can be created during the
        // pause that follows.
        app.activity.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        // With an always-false condition, waitFor becomes a pause that keeps pumping the main
        // looper for about the timeout; its false result is ignored.
        app.waitFor(() -> false, 300);
        android.view.ViewGroup content = (android.view.ViewGroup) map.getView().findViewById(R.id.mapContent);
        // The MapView is the last child added to mapContent.
        MapView view = (MapView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("Order 1", ((TextView) map.getView().findViewById(R.id.titletext)).getText().toString());
        java.util.List<Double> shown = new java.util.ArrayList<>();
        // Collects the latitude of every DirectedLocationOverlay that has a location; both the
        // order's 56.835 and the driver's 56.8603 must be among them.
        for (Overlay overlay : view.getOverlays())
            if (overlay instanceof DirectedLocationOverlay && ((DirectedLocationOverlay) overlay).getLocation() != null)
                shown.add(((DirectedLocationOverlay) overlay).getLocation().getLatitude());
        assertTrue("order and driver shown: " + shown, shown.contains(56.835) && shown.contains(56.8603));
        // the driver moves: the next GPS fix (GpsListener passes on one every 2 s) moves the driver's marker
        app.waitFor(() -> false, 2100);
        // Only the latitude changes, so a marker at exactly 56.85 can only be the driver's moved
        // marker.
        GpsListener.getInstance().onLocationChanged(AppHarness.fix(56.8500, 35.9120));
        assertTrue("driver moved", app.waitFor(() -> {
            for (Overlay overlay : view.getOverlays())
                if (overlay instanceof DirectedLocationOverlay && ((DirectedLocationOverlay) overlay).getLocation() != null
                        && ((DirectedLocationOverlay) overlay).getLocation().getLatitude() == 56.85)
                    return true;
            return false;
        }, 3000));
        map.startTracking();
        // The fragment is removed so that app.stop() tears down MainActivity without it.
        app.activity.get().getSupportFragmentManager().beginTransaction().remove(map).commitNow();
    }

    @Test
    public void routeIsEditedAndSent() throws Exception {
        // order 7 (as its order state sets it) goes from Sovetskaya street to the station, then Lenina street
        app.server.setRoute("7", new String[] {"Tver, Sovetskaya street, 3", "Tver, Railway station", "Tver, Lenina street, 12"},
                56.8570, 35.9010, 56.8350, 35.8930, 56.8615, 35.9140);
        // The session from start() is cleared, so the route editor works from order id "7" alone.
        TaxometerController.getInstance().setOrderInfo(null);
        TaxometerController.getInstance().setOrderId("7");
        // This logs on with the harness's account, 1001 / secret.
        app.connect();
        assertTrue("main screen shown", app.waitFor(() -> app.shownFragment() instanceof ru.calbeto.taxi.driver.commands.ConnectedFragment, 15000));
        // the route editor's command (167, the "editroute" icon) picked on the main screen
        ((ru.calbeto.taxi.driver.commands.ConnectedFragment) app.shownFragment()).handleCommand(167, 0);
        // Robolectric records the started Intent instead of launching it, so the route activity is
        // built from it by hand on the next lines.
        Intent editor = shadowOf(app.activity.get()).getNextStartedActivity();
        assertEquals(ActivityChangeRoute.class.getName(), editor.getComponent().getClassName());
        ActivityController<ActivityChangeRoute> route = Robolectric.buildActivity(ActivityChangeRoute.class, editor).setup();
        com.mobeta.android.dslv.DragSortListView stops = (com.mobeta.android.dslv.DragSortListView) route.get().findViewById(R.id.items);
        // the screen asks the server for the order's route (54); its stops come back in 99
        assertTrue("route loaded", app.waitFor(() -> stops.getAdapter().getCount() == 3, 10000));
        // The first string of the ROUTE_REQUEST frame is the order id that was asked for.
        assertEquals("7", app.server.awaitPacket(ru.calbeto.stubs.DispatchServer.ROUTE_REQUEST, 5000).string(0));

        // reordered (dragged), then the railway station removed with its delete button
        stops.moveItem(0, 1);
        // After the drag, Lenina street, 12 heads the list, which is the order the sent route must
        // keep.
        assertEquals("Tver, Lenina street, 12", ((PlaceInfo) stops.getAdapter().getItem(0)).fullName);
        stops.getAdapter().getView(1, null, stops).findViewById(R.id.delete).performClick();
        // The adapter's count includes the trailing add row.
        assertEquals("one stop and the add row", 2, stops.getAdapter().getCount());

        // the add row offers text or map; the map (request code 2) asks the server's HTTP side, as the route's
        // answer says, for the address where the driver stands
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This fix lies next to Sovetskaya street, 3, which is the address the stub's reverse
        // geocoding gives back.
        GpsListener.getInstance().onLocationChanged(AppHarness.fix(56.8571, 35.9012));
        // Position 1 is now the add row, since only one stop is left before it.
        stops.performItemClick(null, 1, 0);
        android.app.Dialog chooser = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) chooser).getListView().performItemClick(null, 1, 0);
        // The map selector is captured rather than launched; its request code tells the route
        // screen which pick the result answers.
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(route.get()).getNextStartedActivityForResult();
        assertEquals(ActivityAddressSelectorFromMap.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(2, pick.requestCode);
        // The selector is built from the captured Intent, so it carries request code 2 as the
        // route screen set it.
        selector = Robolectric.buildActivity(ActivityAddressSelectorFromMap.class, pick.intent).setup();
        TextView shortText = (TextView) selector.get().findViewById(R.id.short_text);
        assertTrue("the address shows: " + shortText.getText(),
                app.waitFor(() -> shortText.getText().toString().equals("Tver, Sovetskaya street, 3"), 10000));
        selector.get().findViewById(R.id.btnNext).performClick();
        // receiveResult delivers the selector's result code and Intent to the route activity as
        // its activity result.
        shadowOf(route.get()).receiveResult(pick.intent, shadowOf(selector.get()).getResultCode(),
                shadowOf(selector.get()).getResultIntent());
        assertEquals("two stops and the add row", 3, stops.getAdapter().getCount());

        // Done sends the new route to the server (type 101, one PlaceInfo each); the reply closes the screen
        route.get().findViewById(R.id.btnChangeRoute).performClick();
        // If no packet arrives in time, sent is null and raw becomes empty, so the assertion fails
        // and shows an empty route.
        ru.calbeto.stubs.DispatchServer.Frame sent = app.server.awaitPacket(101, 15000);
        // ISO-8859-1 maps every byte to one char, so indexOf over the frame finds the plain ASCII
        // addresses and compares their order.
        String raw = sent == null ? "" : new String(sent.raw, "ISO-8859-1");
        assertTrue("route sent: " + raw, raw.indexOf("Tver, Lenina street, 12") >= 0
                && raw.indexOf("Tver, Lenina street, 12") < raw.indexOf("Tver, Sovetskaya street, 3") && !raw.contains("Railway"));
        assertTrue("screen closed", app.waitFor(() -> route.get().isFinishing(), 10000));
        // The route controller is a local, so it is torn down here; the selector is left to
        // stop().
        route.pause().stop().destroy();
    }

}
