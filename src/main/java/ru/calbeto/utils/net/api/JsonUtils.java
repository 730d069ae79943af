/*
 * Null-tolerant readers for server JSON. parse and parseArray turn text into an object or null,
 * isSuccessful and getError read the status fields, and the get overloads return a default instead
 * of throwing. Each alias forwards to one core method unchanged.
 */
package ru.calbeto.utils.net.api;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.CommandData;

/**
 * Разбор ответов сервера в JSON. Признак успеха ответа - поле "flag" (true или не 0), текст ошибки -
 * поле "message" (или "error").
 */
public final class JsonUtils {

	/** JSON-объект из текста; null, если текст пустой или не объект. */
	public static JSONObject parse(String text) {
		// Empty text returns null without logging; only malformed text is logged.
		if (text == null || text.length() == 0)
			return null;
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			AppLog.logException(e);
			return null;
		}
	}

	public static JSONObject toJsonObject(String text) {
		return parse(text);
	}

	/** JSON-массив из текста; null, если текст пустой или не массив. */
	public static JSONArray parseArray(String text) {
		if (text == null || text.length() == 0)
			return null;
		try {
			return new JSONArray(text);
		} catch (Exception e) {
			AppLog.logException(e);
			return null;
		}
	}

	/**
	 * Unlike BaseResponse.parse, a missing flag means failure here. Examples: true, 2 and "1"
	 * succeed, while 0.5 truncates to 0 and "yes" is not recognised, so both fail.
	 */
	public static boolean isSuccessful(JSONObject json) {
		if (json == null)
			return false;
		Object flag = json.opt("flag");
		if (flag instanceof Boolean)
			return ((Boolean) flag).booleanValue();
		if (flag instanceof Number)
			return ((Number) flag).intValue() != 0;
		if (flag instanceof String)
			return "true".equalsIgnoreCase((String) flag) || "1".equals(flag);
		return false;
	}

	public static boolean isOk(String text) {
		return isSuccessful(parse(text));
	}

	public static String getError(JSONObject json) {
		if (json == null)
			return "";
		// A message field that is present wins even when it is empty, so error is read only when
		// message is absent.
		if (json.has("message"))
			return json.optString("message", "");
		return json.optString("error", "");
	}

	public static String getError(String text) {
		return getError(parse(text));
	}

	public static String get(JSONObject json, String key, String defaultValue) {
		// A JSON null counts as absent, and a number comes back as its text, so 5 becomes "5".
		if (json == null || !json.has(key) || json.isNull(key))
			return defaultValue;
		return json.optString(key, defaultValue);
	}

	public static String getString(JSONObject json, String key, String defaultValue) {
		return get(json, key, defaultValue);
	}

	public static String optString(JSONObject json, String key, String defaultValue) {
		return get(json, key, defaultValue);
	}

	public static int get(JSONObject json, String key, int defaultValue) {
		if (json == null || !json.has(key) || json.isNull(key))
			return defaultValue;
		// optInt also converts numeric text, so "7" gives 7; other text gives defaultValue.
		return json.optInt(key, defaultValue);
	}

	/** Пара {id, name} поля key; defaultValue, если поля нет или оно не такого вида. */
	public static CommandData get(JSONObject json, String key, CommandData defaultValue) {
		if (json == null)
			return defaultValue;
		JSONObject item = json.optJSONObject(key);
		// An object without an id falls back to defaultValue. A non-numeric id becomes 0 and a
		// missing name becomes empty.
		if (item == null || !item.has("id"))
			return defaultValue;
		return new CommandData(item.optInt("id"), item.optString("name", ""));
	}
}
