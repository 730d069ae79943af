/*
 * Runs ApiRequests over two OkHttp clients that are built lazily and dropped on shutdown. enqueue
 * records each call in pending under the request id, and OkHttp completes the call on a dispatcher
 * thread. finish then removes the entry, and only calls that were not cancelled reach
 * deliverResponse or deliverError, which check the listener. execute and sendRequest never enter
 * pending, so cancel cannot stop them.
 */
package ru.calbeto.utils.net.api;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.calbeto.taxi.driver.util.AppLog;

/**
 * Очередь HTTP-запросов на okhttp. enqueue (add) выполняет запрос в рабочем потоке и сообщает
 * результат получателю запроса; cancel(id) отменяет его, и тогда результат не приходит.
 * execute и sendRequest выполняют запрос в вызывающем потоке и возвращают текст ответа.
 */
public final class RequestQueue {

	public static final MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
	public static final MediaType FILE_MEDIA_TYPE = MediaType.parse("application/octet-stream");

	/**
	 * Guarded by the class lock; both are null before init and after shutdown.
	 */
	private static OkHttpClient client;
	private static OkHttpClient uploadClient;
	/** Выполняемые запросы: номер запроса -> Call. */
	private static final Hashtable pending = new Hashtable();

	/**
	 * Safe to call repeatedly. client() calls it on every use, so an explicit call only decides
	 * when the clients are built.
	 */
	public static synchronized void init() {
		if (client == null) {
			client = new OkHttpClient.Builder()
					.connectTimeout(15, TimeUnit.SECONDS)
					.readTimeout(30, TimeUnit.SECONDS)
					.writeTimeout(30, TimeUnit.SECONDS)
					.build();
			// The upload client shares the pool and dispatcher, with more time for the body.
			uploadClient = client.newBuilder()
					.readTimeout(120, TimeUnit.SECONDS)
					.writeTimeout(120, TimeUnit.SECONDS)
					.build();
		}
	}

	/** Отменяет все запросы и останавливает потоки; следующий запрос снова создаст клиента. */
	public static synchronized void shutdown() {
		// Calls are cancelled first, so callbacks already under way see isCanceled and deliver
		// nothing.
		synchronized (pending) {
			for (Enumeration e = pending.elements(); e.hasMoreElements();)
				((Call) e.nextElement()).cancel();
			pending.clear();
		}
		if (client != null) {
			// Stopping the executor ends the dispatcher threads that both clients share. Because
			// the fields are then nulled, the next client() builds a fresh pair.
			client.dispatcher().executorService().shutdown();
			client.connectionPool().evictAll();
			client = null;
			uploadClient = null;
		}
	}

	private static synchronized OkHttpClient client(boolean upload) {
		init();
		return upload ? uploadClient : client;
	}

	private static Request buildRequest(ApiRequest request) {
		Request.Builder builder = new Request.Builder();
		// A spec supplies its own URL and method; any other request gets only the URL, which
		// Request.Builder sends as GET.
		if (request instanceof HttpRequestSpec)
			builder = ((HttpRequestSpec) request).attachBody(builder);
		else
			builder = builder.url(request.getUrl());
		return builder.build();
	}

	/** Ставит запрос в очередь; результат придёт получателю запроса в рабочем потоке. */
	public static void enqueue(final ApiRequest request) {
		final Call call;
		try {
			// Build failures such as a malformed URL are reported at once, on the caller's thread
			// rather than a worker thread.
			call = client(request.isUploadMode()).newCall(buildRequest(request));
		} catch (Exception e) {
			deliverError(request, e.getMessage());
			return;
		}
		final Long key = Long.valueOf(request.getId());
		// The entry is registered before call.enqueue so that no callback can run before it
		// exists; otherwise finish would miss it and the entry would never be removed.
		synchronized (pending) {
			pending.put(key, call);
		}
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				// A cancelled call delivers nothing, not even an error.
				if (!finish(key, c))
					return;
				deliverError(request, e.getMessage());
			}

			@Override
			public void onResponse(Call c, Response response) {
				try {
					if (!finish(key, c))
						return;
					ResponseBody body = response.body();
					// The body is read whole into memory and stored for any status, so onError can
					// still inspect getBody.
					request.setResponse(response.code(), body == null ? null : body.bytes());
					if (response.isSuccessful())
						deliverResponse(request);
					else
						deliverError(request, "HTTP " + response.code() + " " + response.message());
				} catch (Exception e) {
					deliverError(request, e.getMessage());
				} finally {
					response.close();
				}
			}
		});
	}

	public static void add(ApiRequest request) {
		enqueue(request);
	}

	/** Отменяет запрос с номером id, если он ещё выполняется. */
	public static void cancel(long id) {
		Call call;
		synchronized (pending) {
			// The call is removed under the lock and cancelled outside it; an unknown or finished
			// id does nothing.
			call = (Call) pending.remove(Long.valueOf(id));
		}
		if (call != null)
			call.cancel();
	}

	/** Убирает запрос из выполняемых; false, если он был отменён. */
	private static boolean finish(Long key, Call call) {
		synchronized (pending) {
			// Identity check: if a newer call reuses the same id, its entry stays. A call counts
			// as cancelled even when its response had already arrived.
			if (pending.get(key) == call)
				pending.remove(key);
		}
		return !call.isCanceled();
	}

	private static void deliverResponse(ApiRequest request) {
		ApiListener listener = request.getListener();
		// A null listener, as HttpClient passes, or one that is no longer running drops the
		// result. Listener exceptions are only logged, so the OkHttp thread carries on.
		if (listener == null || !listener.isRunning())
			return;
		try {
			listener.onResponse(request);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	private static void deliverError(ApiRequest request, String error) {
		// Logging happens before the listener check, so errors are logged even when nothing
		// listens.
		if (!request.silent)
			AppLog.logError("Ошибка запроса " + request.getUrl() + ": " + error);
		ApiListener listener = request.getListener();
		if (listener == null || !listener.isRunning())
			return;
		try {
			listener.onError(request, error);
		} catch (Exception e) {
			AppLog.logException(e);
		}
	}

	/**
	 * Выполняет запрос в вызывающем потоке и возвращает текст ответа; бросает IOException при
	 * ошибке связи или коде HTTP не 2xx.
	 */
	public static String execute(ApiRequest request) throws IOException {
		// A malformed URL throws IllegalArgumentException here, not IOException. The response is
		// stored before the status check, so request.getBody() holds the error body after the
		// throw. binaryResponse requests return null.
		Response response = client(request.isUploadMode()).newCall(buildRequest(request)).execute();
		try {
			ResponseBody body = response.body();
			request.setResponse(response.code(), body == null ? null : body.bytes());
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code() + " " + response.message());
			return request.getBody();
		} finally {
			response.close();
		}
	}

	/** POST строк "ключ=значение" body на url в вызывающем потоке; возвращает текст ответа. */
	public static String sendRequest(String url, String body) throws IOException {
		// The body is sent as given, so keys and values must already be form-encoded; null sends
		// an empty form. This always uses the standard client.
		Request request = new Request.Builder()
				.url(url)
				.post(RequestBody.create(FORM_MEDIA_TYPE, body == null ? "" : body))
				.build();
		Response response = client(false).newCall(request).execute();
		try {
			if (!response.isSuccessful())
				throw new IOException("HTTP " + response.code() + " " + response.message());
			ResponseBody responseBody = response.body();
			return responseBody == null ? "" : responseBody.string();
		} finally {
			response.close();
		}
	}
}
