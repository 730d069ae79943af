/*
 * Implemented by ApiRequest subclasses. attachBody must set the URL as well, because buildRequest
 * does not call url() for these requests.
 */
package ru.calbeto.utils.net.api;

import okhttp3.Request;

/**
 * Запрос, который сам задаёт адрес и тело (POST). Остальные запросы очередь шлёт как GET.
 */
public interface HttpRequestSpec {

	String getUrl();

	Request.Builder attachBody(Request.Builder builder);
}
