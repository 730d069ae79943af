/*
 * One shared TerminalConfig per process holds the terminal id and check code. Instances come from
 * getInstance, which falls back to the application context when given none. load reads the two
 * values from the default SharedPreferences. applyVersions marks them stale when the versions code
 * changes, and reloadIfNeeded then reads them again.
 */
package ru.calbeto.taxi.driver.app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.calbeto.taxi.driver.app.AppAplication;

/**
 * The terminal's own settings: its id and check code (the online check sends them), read from the
 * default preferences; a new versions code from the server (packet 70) makes the next
 * reloadIfNeeded read them again.
 */
public class TerminalConfig {
    static TerminalConfig instance;

    Context context;
    String terminalId = "";
    String checkCode = "";
    byte version;
    boolean loaded;

    TerminalConfig(Context context) {
        this.context = context;
    }

    public static synchronized TerminalConfig getInstance(Context context) {
        if (instance == null) {
            // Only the first call's context counts. Later calls return the same instance whatever
            // context they pass.
            instance = new TerminalConfig(context != null ? context.getApplicationContext() : AppAplication.appContext);
        }
        return instance;
    }

    public static TerminalConfig getInstance() {
        return getInstance(null);
    }

    public void load() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives an empty string, so an unset login reads as "" and not null.
        terminalId = preferences.getString("login", "");
        checkCode = preferences.getString("device_token", "");
        loaded = true;
    }

    public void reloadIfNeeded() {
        // Before the first load, or after a version change, this is what fills the fields. Until
        // then the getters return "".
        if (!loaded) {
            load();
        }
    }

    public void applyVersions(byte version) {
        // The same code twice is a no-op. A differing code only clears loaded, and the preferences
        // are read later by reloadIfNeeded.
        if (this.version != version) {
            this.version = version;
            loaded = false;
        }
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getCheckCode() {
        return checkCode;
    }
}
