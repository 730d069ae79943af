/*
 * Holds server entries as TextCursor objects and a position into them, saved under
 * active_initial_server in SharedPreferences. advance moves the position round-robin and getActive
 * reads it back. The stored preference, not activeIndex, carries the position between calls.
 */
package ru.calbeto.utils.servers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.AppLog;

public class ServerList {
    Boolean usingDefault = false;
    Vector servers = new Vector();
    int activeIndex = -1;

    public ServerList() {
        usingDefault = true;
    }

    public ServerList(JSONArray servers) throws JSONException {
        // this() runs first, so usingDefault is true for a list built from JSON as well.
        this();

        for (int i = 0, n = servers.length(); i < n; i++) {
            JSONObject sj = servers.getJSONObject(i);
            // The address is read before the type is checked, so every entry needs one. Unknown
            // types are skipped. google_sheet and intermediate_google addresses are inserted into
            // a spreadsheet feed URL.
            String address = sj.getString("address");
            if (sj.getString("type").equalsIgnoreCase("url"))
                this.servers.add(new TextCursor(0, address));
            else if (sj.getString("type").equalsIgnoreCase("google_sheet"))
                this.servers.add(new TextCursor(1,
                        String.format("https://spreadsheets.google.com/feeds/list/%s/od6/public/values?alt=json", address)));
            else if (sj.getString("type").equalsIgnoreCase("direct"))
                this.servers.add(new TextCursor(2, address));
            else if (sj.getString("type").equalsIgnoreCase("intermediate_url")) {
                this.servers.add(new TextCursor(10, address));
            }
            else if (sj.getString("type").equalsIgnoreCase("intermediate_google")) {
                this.servers.add(new TextCursor(11,
                        String.format("https://spreadsheets.google.com/feeds/list/%s/od6/public/values?alt=json", address)));
            }
        }
    }

    public void advance(Context context, SharedPreferences prefs) {
        activeIndex = prefs.getInt("active_initial_server", 0);
        // With three servers, 0 goes to 1, 1 to 2 and 2 back to 0. An empty list stays at 0.
        if (activeIndex >= servers.size() - 1) activeIndex = 0;
        else activeIndex++;
        prefs.edit().putInt("active_initial_server", activeIndex).commit();
    }

    public boolean hasServers() {
        return servers != null && servers.size() > 0;
    }

    public synchronized TextCursor getActive(Context context, SharedPreferences prefs) {
        try {
            activeIndex = prefs.getInt("active_initial_server", 0);
            // An out-of-range stored index is reset to 0 and saved. An empty list or a negative
            // index makes get throw, which is logged, and the method returns null.
            if (activeIndex > servers.size() - 1) {
                activeIndex = 0;
                prefs.edit().putInt("active_initial_server", 0).commit();
            }
            return (TextCursor) servers.get(activeIndex);
        }
        catch (Exception ex) {
            AppLog.logException(ex);
            return null;
        }
    }
}
