/*
 * Static facade over RequestQueue that turns every failure into an empty string, for callers that
 * only need the text.
 */
package ru.calbeto.utils.net.api;

import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Простые GET-запросы на общем клиенте RequestQueue (как util/HttpUtils.fetchUrl).
 */
public final class HttpClient {

	public static void init() {
		RequestQueue.init();
	}

	public static void shutdown() {
		RequestQueue.shutdown();
	}

	/** Текст ответа на GET address; "" при любой ошибке, никогда не бросает. */
	public static String get(String address) {
		try {
			// No listener and id 0: execute blocks, so nothing is queued or cancellable, and a
			// non-2xx status arrives as a caught exception.
			String result = RequestQueue.execute(new ApiRequest(0L, address, null));
			return result == null ? "" : result;
		} catch (Exception e) {
			AppLog.logErrorException("Ошибка при отправке GET-запроса", e);
			return "";
		}
	}
}
