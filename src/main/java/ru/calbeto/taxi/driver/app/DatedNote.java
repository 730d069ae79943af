/*
 * Holds a text note with an id key and a date string, parsed from JSON.
 */
package ru.calbeto.taxi.driver.app;

import org.json.JSONObject;

import ru.calbeto.utils.net.api.JsonUtils;

public final class DatedNote {
    String key;
    String text;
    String date;

    DatedNote(String key, String text, String date) {
        this.key = key;
        this.text = text;
        this.date = date;
    }

    /**
     * Returns null for null input; the key comes from "id", and a missing field becomes an empty
     * string rather than null.
     */
    public static final DatedNote fromJson(JSONObject json) {
        if (json == null) {
            return null;
        } else {
            String key = JsonUtils.getString(json, "id", "");
            String text = JsonUtils.getString(json, "text", "");
            String date = JsonUtils.getString(json, "date", "");
            return new DatedNote(key, text, date);
        }
    }

    public String getText() {
        return this.text;
    }

    public String getDate() {
        return this.date;
    }
}
