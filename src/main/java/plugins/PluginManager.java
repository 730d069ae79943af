/*
 * Lazily created singleton that holds the context, host and item list set on it. onAnswer forwards
 * the event id to the host. When init has not run yet, the host is null and the answer is dropped.
 */
package plugins;

import java.util.ArrayList;

import android.content.Context;

/**
 * Keeps the plugin host and the items offered to plugins; answers to plugin dialogs are passed
 * back to the host as plugin events.
 */
public class PluginManager {
    static PluginManager instance;

    Context context;
    PluginHost host;
    ArrayList items = new ArrayList();

    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized PluginManager getInstance() {
        if (instance == null) {
            instance = new PluginManager();
        }
        return instance;
    }

    public void init(Context context, PluginHost host) {
        this.context = context;
        this.host = host;
    }

    public void onAnswer(int messageId, int eventId) {
        // The local copy keeps the null check and the call on the same host even if init runs in
        // between.
        PluginHost host = this.host;
        if (host != null) {
            host.onPluginEvent(eventId);
        }
    }

    public void setItems(ArrayList items) {
        this.items = items;
    }
}
