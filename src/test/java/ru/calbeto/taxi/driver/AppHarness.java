package ru.calbeto.taxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ru.calbeto.location.GpsListener;
import ru.calbeto.stubs.DispatchServer;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.service.TaxiService;

/**
 * Starts the program as Android would under Robolectric: the dispatch stand-in on 127.0.0.1, the
 * `servers` setting pointed at it, TaxiService created and handed to bindService, then the launcher.
 */
public class AppHarness {
    public final DispatchServer server;
    public ServiceController<TaxiService> service;
    public ActivityController<MainActivity> activity;

    public AppHarness(String login, String password) throws Exception {
        server = new DispatchServer(0);
        server.addAccount("1001", "secret");
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the preferences are in place before start() reads
        // them.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("servers", "127.0.0.1:" + server.getPort())
                .putString("login", login).putString("password", password).commit();
    }

    public MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        // The service is only created, not started; its onBind result is what any bindService for
        // TaxiService receives.
        service = Robolectric.buildService(TaxiService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TaxiService.class),
                service.get().onBind(new Intent()));
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // A short pump lets the work MainActivity posted during setup run before start() returns.
        pump(Duration.ofMillis(100));
        return activity.get();
    }

    public void connect() {
        activity.get().findViewById(R.id.connect_button).performClick();
    }

    /** Runs the main looper (and lets the network threads work) until the condition holds. */
    public boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        // The deadline uses the wall clock, not Robolectric's clock. Each pass idles 200 ms of
        // looper time and then sleeps 100 ms of real time, so a 10000 ms timeout gives roughly 33
        // checks. It returns false on timeout, and the callers decide whether that fails.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            pump(Duration.ofMillis(200));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public Fragment shownFragment() {
        List<Fragment> fragments = activity.get().getSupportFragmentManager().getFragments();
        // The most recently added fragment is the one taken as shown; the result is null when the
        // activity holds none.
        return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
    }

    /** A GPS fix at the place, taken now. */
    public static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        // Robolectric's SystemClock supplies the elapsed time, so the fix looks fresh to code that
        // compares ages.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Hands the fix to the manager GpsListener listens to (the singleton may outlive an earlier test's application). */
    public static void simulate(Location fix) throws Exception {
        // locationManager is a private field of GpsListener, so it is reached by reflection.
        java.lang.reflect.Field field = GpsListener.class.getDeclaredField("locationManager");
        field.setAccessible(true);
        shadowOf((LocationManager) field.get(GpsListener.getInstance())).simulateLocation(fix);
    }

    private static void pump(Duration duration) {
        // idleFor advances the paused main looper's clock by the duration and runs every task that
        // falls due.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    public void stop() {
        activity.pause().stop().destroy();
        service.destroy();
        server.stop();
        // the singleton outlives this program: its next start registers with the location manager
        // afresh, and its first fix primes it again
        GpsListener.getInstance().stopListening();
        GpsListener.getInstance().resetLastLocation();
    }
}
