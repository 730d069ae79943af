/*
 * Runs RequestQueue against a JDK HttpServer on a free port of 127.0.0.1. Its /echo handler
 * replies with what it received, and its /slow handler holds its reply until the test releases it.
 * The calls that answer later (enqueue, add) report to a Recorder, whose queue the test polls with
 * a timeout. execute and sendRequest instead return the body to the calling thread. Two latches
 * let a test know the slow request has reached the server before it cancels the request. Teardown
 * releases that latch first, so the handler thread can finish before the server stops.
 */
package ru.calbeto.utils.net.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** RequestQueue against a JDK HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

	/** A form POST, built the way the app's request classes build theirs. */
	static class FormRequest extends ApiRequest implements HttpRequestSpec {
		final String form;

		FormRequest(String url, String form, ApiListener listener) {
			super(AppContextHolder.nextId(), url, listener);
			this.form = form;
		}

		public Request.Builder attachBody(Request.Builder builder) {
			// The echo shows FORM_MEDIA_TYPE as "application/x-www-form-urlencoded;
			// charset=utf-8", and it shows the form string byte for byte. So the body is not
			// URL-encoded on the way.
			return builder.url(getUrl()).post(RequestBody.create(RequestQueue.FORM_MEDIA_TYPE, form));
		}
	}

	/** Writes what reaches the listener as "response:body" or "error:message". */
	static class Recorder implements ApiListener {
		/**
		 * A thread-safe queue, because the listener may be called on a thread other than the
		 * test's.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

		public void onResponse(ApiRequest request) { events.add("response:" + request.getBody()); }
		public void onError(ApiRequest request, String error) { events.add("error:" + error); }
		public boolean isRunning() { return true; }

		/**
		 * Gives null when nothing arrives within ms. cancelledRequestReachesNobody relies on that.
		 */
		String next(long ms) throws InterruptedException { return events.poll(ms, TimeUnit.MILLISECONDS); }
	}

	private HttpServer server;
	private ExecutorService executor;
	private String base;
	private final CountDownLatch slowArrived = new CountDownLatch(1);
	private final CountDownLatch slowRelease = new CountDownLatch(1);
	private final Recorder recorder = new Recorder();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from the port it got. A
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes "GET query" or "POST content-type body".
		server.createContext("/echo", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String method = ex.getRequestMethod();
				// For example, "/echo?n=1" replies "GET n=1", while a form post replies "POST",
				// the Content-Type, then the body.
				String text = "GET".equals(method) ? "GET " + ex.getRequestURI().getQuery()
						: method + " " + ex.getRequestHeaders().getFirst("Content-Type") + " " + read(ex.getRequestBody());
				reply(ex, text);
			}
		});
		server.createContext("/slow", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				slowArrived.countDown();
				try {
					// Waits at most 5 seconds, so that a test that never releases it still lets
					// the server stop.
					slowRelease.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				reply(ex, "late");
			}
		});
		// A cached pool gives each exchange its own thread, so a blocked /slow handler does not
		// hold up the others.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		// Releases the slow handler before the queue and server shut down. server.stop(0) then
		// closes without waiting.
		slowRelease.countDown();
		RequestQueue.shutdown();
		server.stop(0);
		executor.shutdownNow();
	}

	static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads until the stream ends. read returns -1 at the end, and with a non-empty buffer it
		// never returns 0.
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toString("UTF-8");
	}

	static void reply(HttpExchange ex, String text) throws java.io.IOException {
		byte[] data = text.getBytes("UTF-8");
		// The exact length is sent with status 200, so the client reads a body of fixed size.
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	@Test
	public void getAndFormPostReachOnResponseWithTheBody() throws Exception {
		RequestQueue.enqueue(new ApiRequest(AppContextHolder.nextId(), base + "/echo?guid=photo1", recorder));
		assertEquals("response:GET guid=photo1", recorder.next(5000));

		// The body holds a raw newline and Cyrillic, and it comes back unchanged.
		RequestQueue.add(new FormRequest(base + "/echo", "data=Водитель\nstep=2", recorder));
		assertEquals("response:POST application/x-www-form-urlencoded; charset=utf-8 data=Водитель\nstep=2",
				recorder.next(5000));
	}

	@Test
	public void failuresReachOnError() throws Exception {
		// A status other than 2xx, then a port nobody listens on.
		RequestQueue.enqueue(new ApiRequest(AppContextHolder.nextId(), base + "/missing", recorder));
		// No context is registered for /missing, so HttpServer answers 404. The error text begins
		// with "HTTP 404".
		assertTrue(recorder.next(5000).startsWith("error:HTTP 404"));

		// Binding and then closing a socket leaves a port that nothing listens on, so the
		// connection fails. The longer 15-second wait allows for a slow failure.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		RequestQueue.enqueue(new ApiRequest(AppContextHolder.nextId(), "http://127.0.0.1:" + port + "/echo", recorder));
		assertTrue(recorder.next(15000).startsWith("error:"));
	}

	@Test
	public void cancelledRequestReachesNobody() throws Exception {
		ApiRequest request = new ApiRequest(AppContextHolder.nextId(), base + "/slow", recorder);
		RequestQueue.enqueue(request);
		assertTrue(slowArrived.await(5, TimeUnit.SECONDS));
		// The request is cancelled while the server is still holding its reply. Once released, the
		// late body must not reach the recorder within 1.5 seconds.
		RequestQueue.cancel(request.getId());
		slowRelease.countDown();
		assertNull(recorder.next(1500));
	}

	@Test
	public void executeAndSendRequestReturnTheBodyInTheCallingThread() throws Exception {
		// The listener is null here, which execute accepts because the body is returned directly.
		assertEquals("GET n=1", RequestQueue.execute(new ApiRequest(AppContextHolder.nextId(), base + "/echo?n=1", null)));
		assertEquals("POST application/x-www-form-urlencoded; charset=utf-8 id=5\nread=1",
				RequestQueue.sendRequest(base + "/echo", "id=5\nread=1"));
	}
}
