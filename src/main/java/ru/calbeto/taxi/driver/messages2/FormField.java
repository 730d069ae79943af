/*
 * Holds one input field of a list form, parsed from JSON by fromJson, plus static helpers that
 * turn dates and booleans into the strings stored as field values and back. The value starts as
 * the default and changes only through setValue. getDisplayName prefixes required fields with an
 * asterisk.
 */
package ru.calbeto.taxi.driver.messages2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.fieldtype.FieldType;
import ru.calbeto.taxi.driver.fieldtype.FieldTypeParser;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.FormatUtils;

public final class FormField {
    String id;
    FieldType type;
    String name;
    String value;
    String defaultValue;
    String mask;
    boolean disallowEmpty;

    FormField(String id, String name, FieldType type, String defaultValue, boolean disallowEmpty, String mask) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;
        this.disallowEmpty = disallowEmpty;
        this.mask = mask;
        this.value = defaultValue;
    }

    /**
     * Year is offset by 1900 and month is zero-based, as the java.util.Date constructor expects;
     * for example 2020, 0, 5 builds Date(120, 0, 5), January 5 2020, then formatted with the
     * pattern.
     */
    public static String formatDate(int year, int month, int day, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(year - 1900, month, day));
    }

    public static String boolToString(boolean value) {
        return value ? "true" : "false";
    }

    /**
     * Case-insensitive, so "TRUE" gives true; null, empty or any other text gives false.
     */
    public static boolean parseBoolean(String value) {
        return !FormatUtils.isEmptyString(value) && value.equalsIgnoreCase("true");
    }

    /**
     * Returns null when the text does not fit the pattern; the exception is only logged.
     */
    public static Calendar parseDate(String value, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

        try {
            Date date = dateFormat.parse(value);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException E) {
            AppLog.logException(E);
            return null;
        }
    }

    /**
     * Returns null when id, name or type is missing, or when a Date field has an extra object
     * without mask; FieldsListView drops such entries.
     */
    public static FormField fromJson(JSONObject data) {
        try {
            String id = data.getString("id");
            String name = data.getString("name");

            String rawType = data.getString("type");
            FieldType type = FieldTypeParser.parse(rawType);
            boolean disallowEmpty = data.has("disallow_empty") ? data.getBoolean("disallow_empty") : false;
            String def = data.has("default") ? data.getString("default") : "";
            String mask = "";

            if (data.has("extra")) {
                JSONObject extra = data.getJSONObject("extra");
                // Only Date fields read a mask; other types keep an empty mask even when extra is
                // present.
                if (type == FieldType.Date) {
                    mask = extra.getString("mask");
                }
            }

            return new FormField(id, name, type, def, disallowEmpty, mask);
        } catch (JSONException E) {
            AppLog.logException(E);
            return null;
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FieldType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return (disallowEmpty ? "*" : "") + name;
    }

    public boolean isDisallowEmpty() {
        return disallowEmpty;
    }

    public String getMask() {
        return mask;
    }
}
