/*
 * Callback for the plugin host; PluginManager hands it the event id of each answered plugin
 * dialog.
 */
package plugins;

/**
 * The side that plugins report their events to.
 */
public interface PluginHost {
    void onPluginEvent(int eventId);
}
