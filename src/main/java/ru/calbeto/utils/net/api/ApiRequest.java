/*
 * Carries a request's identity and options into RequestQueue and brings the answer back. The queue
 * reads the url, upload mode and flags, then calls setResponse before it hands the object to the
 * listener. binaryResponse must be set before sending, because setResponse checks it only when the
 * answer arrives.
 */
package ru.calbeto.utils.net.api;

import java.io.UnsupportedEncodingException;

import ru.calbeto.taxi.driver.api.ResponseType;

/**
 * HTTP-запрос очереди RequestQueue: номер, адрес, получатель результата и, после выполнения,
 * ответ сервера.
 */
public class ApiRequest {

	/**
	 * RequestQueue uses the id as the key for cancel, so two pending requests with the same id
	 * share one slot.
	 */
	private final long id;
	private final String url;
	private final ApiListener listener;

	/** Хранить ответ как байты (getResponseBytes), а не как текст (getBody). */
	public boolean binaryResponse;
	/** Не писать ошибки запроса в лог. */
	public boolean silent;
	/** Формат ответа (JSON или XML), как его читает поставщик поиска адресов. */
	public ResponseType format;

	private boolean uploadMode;
	private int statusCode;
	private String body;
	private byte[] responseBytes;

	public ApiRequest(long id, String url, ApiListener listener) {
		this.id = id;
		this.url = url;
		this.listener = listener;
	}

	public long getId() {
		return id;
	}

	public long getRequestId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public ApiListener getListener() {
		return listener;
	}

	/** Отправка файла: очередь даёт такому запросу больше времени. */
	public void setUploadMode(boolean uploadMode) {
		this.uploadMode = uploadMode;
	}

	public boolean isUploadMode() {
		return uploadMode;
	}

	/** Код HTTP ответа, 0 пока ответа нет. */
	public int getStatusCode() {
		return statusCode;
	}

	/** Текст ответа (UTF-8); null до ответа и для binaryResponse. */
	public String getBody() {
		return body;
	}

	public String getResponseData() {
		return body;
	}

	/** Байты ответа; только для binaryResponse, иначе null. */
	public byte[] getResponseBytes() {
		return responseBytes;
	}

	public byte[] getBytes() {
		return responseBytes;
	}

	/**
	 * This runs for every status, not only 2xx, so an error handler can still read the server's
	 * body. Text and bytes exclude each other: one is always null. UTF-8 is a charset every Java
	 * platform supports, so the declared exception is not expected.
	 */
	void setResponse(int statusCode, byte[] data) throws UnsupportedEncodingException {
		this.statusCode = statusCode;
		if (binaryResponse) {
			responseBytes = data;
			body = null;
		} else {
			responseBytes = null;
			body = data == null ? null : new String(data, "UTF-8");
		}
	}
}
