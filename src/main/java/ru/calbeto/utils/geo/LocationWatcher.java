/*
 * Process-wide singleton that turns the providers-changed broadcast into two callbacks. init must
 * run first, because start does nothing without a context. start registers at most one receiver
 * and stop unregisters it, so either can be called repeatedly. All three methods lock the
 * instance.
 */
package ru.calbeto.utils.geo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * Следит за включением и выключением определения местоположения в настройках устройства и
 * вызывает onEnabled или onDisabled при каждом изменении (в главном потоке).
 */
public final class LocationWatcher {

	private static LocationWatcher instance;

	private Context context;
	private Runnable onEnabled;
	private Runnable onDisabled;
	private BroadcastReceiver receiver;

	private LocationWatcher() {
	}

	public static synchronized LocationWatcher getInstance() {
		if (instance == null)
			instance = new LocationWatcher();
		return instance;
	}

	public synchronized void init(Context context, Runnable onEnabled, Runnable onDisabled) {
		// The application context is kept when there is one, so the registration is not tied to
		// the context that called init.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.onEnabled = onEnabled;
		this.onDisabled = onDisabled;
	}

	public synchronized void start() {
		if (context == null || receiver != null)
			return;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				// The callback fields are read at every broadcast, so a later init changes which
				// Runnables run without a restart.
				Runnable callback = GeoUtils.isLocationEnabled(ctx) ? onEnabled : onDisabled;
				if (callback != null)
					callback.run();
			}
		};
		context.registerReceiver(receiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	public synchronized void stop() {
		if (context == null || receiver == null)
			return;
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
		// The receiver is cleared even when unregistering failed, so a later start can register
		// again.
		receiver = null;
	}
}
