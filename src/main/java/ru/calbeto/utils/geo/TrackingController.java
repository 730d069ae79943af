/*
 * Process-wide holder of one LocationTracker. getInstance lazily creates the single controller,
 * configure stores the context, settings and extras, and start, stop and releaseTracker act on the
 * held tracker. Every method locks the same static lock, so these calls never interleave.
 */
package ru.calbeto.utils.geo;

import android.content.Context;

import java.util.HashMap;

public final class TrackingController {
    private Context context;
    LocationTracker tracker;

    ProviderSettings settings;
    HashMap extras;

    private TrackingController() {
    }

    static TrackingController instance;
    static Object lock = new Object();
    public static TrackingController getInstance() {
        synchronized (lock) {
            if (instance == null) instance = new TrackingController();
            return instance;
        }
    }

    public final void configure(Context context, ProviderSettings providerSettings, HashMap extras) {
        synchronized (lock) {
            this.context = context;
            this.settings = providerSettings;
            this.extras = extras;
        }
    }

    public final void start() {
        synchronized (lock) {
            if (tracker == null) releaseTracker();

            if (tracker != null) {
                tracker.start();
            }
        }
    }

    public final void stop() {
        synchronized (lock) {
            if (tracker != null) {
                tracker.stop();
            }
        }
    }

    /**
     * Stops the tracker before dropping the reference, so it is not left running. With no tracker
     * held, it does nothing.
     */
    void releaseTracker() {
        synchronized (lock) {
            if (tracker != null) {
                tracker.stop();
                tracker = null;
            }
        }
    }
}
