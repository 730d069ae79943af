/*
 * Maps the TextHolder calls onto the default SharedPreferences: setters write, getters read, and
 * each call looks the preferences up anew from the activity's application context.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import ru.calbeto.taxi.driver.view.TextHolder;

/**
 * The login screen's fields, kept in the preferences the service logs on with ("login",
 * "password", "servers"); the flags tell whether each field is shown in clear text. clear()
 * starts the connection with the stored values. A class of its own, because an Activity
 * cannot implement getTitle() and setTitle() as TextHolder declares them.
 */
class LoginSettingsHolder implements TextHolder {

    final MainActivity activity;

    LoginSettingsHolder(MainActivity activity) {
        this.activity = activity;
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    private void putString(String key, CharSequence value) {
        // commit writes synchronously, so a getter called right after sees the new value; null is
        // stored as an empty string, which the getters also return for a missing key.
        getPreferences().edit().putString(key, value == null ? "" : value.toString()).commit();
    }

    @Override
    public void setText2(CharSequence text) {
        putString("login", text);
    }

    @Override
    public void setHint(CharSequence text) {
        putString("password", text);
    }

    @Override
    public void setTitle(CharSequence title) {
        putString("servers", title);
    }

    @Override
    public void clear() {
        // Nothing is erased here; MainActivity.connect shows the connecting dialog, or an error
        // when no service is bound.
        activity.connect();
    }

    @Override
    public boolean isEnabled() {
        // A missing flag reads as true, so the field is shown until a stored setting says
        // otherwise.
        return getPreferences().getBoolean("login_is_visible", true);
    }

    @Override
    public boolean isVisible() {
        return getPreferences().getBoolean("password_is_visible", true);
    }

    @Override
    public boolean isChecked() {
        return getPreferences().getBoolean("servers_is_visible", true);
    }

    @Override
    public String getText3() {
        return getPreferences().getString("login", "");
    }

    @Override
    public String getHint() {
        return getPreferences().getString("password", "");
    }

    @Override
    public String getTitle() {
        return getPreferences().getString("servers", "");
    }
}
