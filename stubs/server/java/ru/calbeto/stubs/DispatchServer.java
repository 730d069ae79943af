package ru.calbeto.stubs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain stand-in for the dispatch server, not the real one: it listens on 127.0.0.1 and speaks
 * the app's own frame format (see ru.calbeto.packet2.Packet and PacketUtils), so that a test can
 * let the app connect, log on and reach its main screen, watch every frame the app sends and push
 * frames of its own.
 *
 * Frame: '*' (42), total length u16, type u16, fields; or '+' (43), total length u32, type u16,
 * fields. The length counts the whole frame. Field: tag u16, length u16, value. Numbers are big
 * endian, strings modified UTF-8 without a length prefix.
 *
 * What it answers: on connect the handshake (4); a logon (0, or 40 on reconnect) with tag 0 login
 * and tag 1 password: driver params (1) if they match an account given to addAccount, else a
 * refusal (2) (the params ask for a GPS fix every second); a state request (84) after a logon:
 * the state (32, main screen); a ping (0x0FFF) the app sends of its own: a ping; a table request
 * (81): the table (17) with the rows given to addTableRow, when it holds that table. It also pings
 * every client well within the ping timeout it sends.
 *
 * Orders: pushOffer sends an order held by addOrder as an offer (94) and answer() gives the price and
 * time the driver sent back (95); pushOrder gives the driver an order (strings 15, order data 13,
 * state 32 code 6) and journalSteps() the order journal's steps the app reported (50).
 */
public class DispatchServer {
	/** The text sent with a refused logon. */
	public static final String REFUSED_TEXT = "Неверный логин или пароль";
	public static final int LOGON = 0, PARAMS = 1, LOGON_REFUSED = 2, HANDSHAKE = 4, STATE = 32, DRIVER_LOGON = 40,
			STATE_REQUEST = 84, PING = 0x0FFF, TABLE = 17, TABLE_REQUEST = 81, GPS = 46;
	/** An offer the driver answers with a price and a time (OrderData, 94); his answer (RouteRequest, 95). */
	public static final int OFFER = 94, OFFER_ANSWER = 95;
	/** The order's data (13: tag 12 the order number); the order journal's steps (CompositePacket, 50). */
	public static final int ORDER_INFO = 13, JOURNAL = 50, STATE_ORDER = 6;
	/** The server's strings (ResponseRecords, 15); a command's name is string 9000 + its code. */
	public static final int STRINGS = 15, COMMAND_NAMES = 9000;
	/** The driver's arrival times offered with every order, minutes. */
	static final int[] OFFER_MINUTES = { 5, 10, 15 };
	/** Handshake tag 1; TextPacket turns it into "53", which VersionNumber.comparePrefix puts at or above "5.3". */
	public static final int PROTOCOL_VERSION = 53;
	/** IntValueMessage (type 2) tag 0: the logon was refused (wrong login or password). */
	public static final byte REFUSED_BAD_PASSWORD = 1;
	/** StatusPacket (type 32) tag 0: the main screen. */
	public static final int STATE_MAIN = 1;
	static final int MAX_CLIENTS = 8;
	static final int MAX_FRAME = 1 << 24;

	/** One frame received from the app: its type and its fields, tag -> value (the last one wins). */
	public static final class Frame {
		public final int type;
		public final boolean wide;
		public final byte[] raw;
		public final Map<Integer, byte[]> fields;
		boolean taken;

		Frame(int type, boolean wide, byte[] raw, Map<Integer, byte[]> fields) {
			this.type = type;
			this.wide = wide;
			this.raw = raw;
			this.fields = Collections.unmodifiableMap(fields);
		}

		public boolean has(int tag) { return fields.containsKey(tag); }
		public byte[] get(int tag) { return fields.get(tag); }
		public int byteValue(int tag) { return fields.get(tag)[0]; }
		public int shortValue(int tag) { return (int) number(fields.get(tag), 2); }
		public int intValue(int tag) { return (int) number(fields.get(tag), 4); }
		public long longValue(int tag) { return number(fields.get(tag), 8); }
		public double doubleValue(int tag) { return Double.longBitsToDouble(longValue(tag)); }

		/** The value as a modified-UTF-8 string, null when the tag is absent. */
		public String string(int tag) {
			byte[] value = fields.get(tag);
			if (value == null) return null;
			try {
				byte[] prefixed = new byte[value.length + 2];
				prefixed[0] = (byte) (value.length >> 8);
				prefixed[1] = (byte) value.length;
				System.arraycopy(value, 0, prefixed, 2, value.length);
				return new DataInputStream(new ByteArrayInputStream(prefixed)).readUTF();
			} catch (IOException e) {
				return new String(value);
			}
		}

		public String toString() {
			StringBuilder text = new StringBuilder("frame " + type + (wide ? " (wide)" : "") + " {");
			for (Map.Entry<Integer, byte[]> field : fields.entrySet()) {
				text.append(' ').append(field.getKey()).append('=');
				for (byte b : field.getValue()) text.append(String.format("%02x", b & 0xFF));
			}
			return text.append(" }").toString();
		}
	}

	private final int requestedPort;
	private final Map<String, String> accounts = Collections.synchronizedMap(new HashMap<String, String>());
	/** table id -> rows {row id, text}, in order; a table nobody filled gets no answer. */
	private final Map<Integer, List<String[]>> tables = Collections.synchronizedMap(new HashMap<Integer, List<String[]>>());
	private final List<Frame> received = new ArrayList<Frame>();
	/** order id -> {address, destination, price}, as given to addOrder. */
	private final Map<String, Object[]> orders = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
	/** order id -> {price asked, minutes}, as the driver answered the offer. */
	private final Map<String, int[]> answers = Collections.synchronizedMap(new LinkedHashMap<String, int[]>());
	/** order number -> the journal steps the app reported for it, in order. */
	/** string id -> text, sent with the order (pushOrder). */
	private final Map<Integer, String> strings = Collections.synchronizedMap(new LinkedHashMap<Integer, String>());
	private final Map<String, List<Integer>> journal = Collections.synchronizedMap(new LinkedHashMap<String, List<Integer>>());
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	private volatile ServerSocket serverSocket;
	private volatile boolean running;
	private volatile int pingSeconds = 60;
	private Thread acceptThread;
	/** Where the received frames are printed (main sets System.out); null: nowhere. */
	public volatile PrintStream log;

	public DispatchServer(int port) {
		this.requestedPort = port;
	}

	public void addAccount(String login, String password) {
		accounts.put(login, password);
	}

	/** A row of a table the app asks for with type 81 (table 74: the commands of the main screen's menu). */
	public void addTableRow(int table, int rowId, String text) {
		synchronized (tables) {
			if (!tables.containsKey(table)) tables.put(table, new ArrayList<String[]>());
			tables.get(table).add(new String[] { String.valueOf(rowId), text });
		}
	}

	/** An order the server holds: pushOffer offers it to the driver. */
	public void addOrder(String orderId, String address, String destination, int price) {
		orders.put(orderId, new Object[] { address, destination, Integer.valueOf(price) });
	}

	/**
	 * Offers a held order to every client (94): its text "address -> destination, price", the
	 * arrival times OFFER_MINUTES (tag 4, the first selected: tag 5) and three prices, the order's
	 * own one the default (tag 7) and two raised by a tenth each (tag 6); each choice is its id
	 * (tag 0, int) and its text (tag 1). Gives how many clients it reached.
	 */
	public int pushOffer(String orderId) {
		Object[] order = orders.get(orderId);
		int price = ((Integer) order[2]).intValue();
		List<byte[]> fields = new ArrayList<byte[]>();
		fields.add(stringField(0, orderId));
		fields.add(stringField(1, order[0] + " -> " + order[1] + ", " + price));
		for (int minutes : OFFER_MINUTES) fields.add(choiceField(4, minutes, minutes + " min"));
		for (int i = 0; i < 3; i++) {
			int asked = price + price * i / 10;
			fields.add(choiceField(6, asked, String.valueOf(asked)));
		}
		fields.add(intField(5, OFFER_MINUTES[0]));
		fields.add(intField(7, price));
		return send(wideFrame(OFFER, fields.toArray(new byte[0][])));
	}

	static byte[] choiceField(int tag, int id, String text) {
		return bytesField(tag, concat(intField(0, id), stringField(1, text)));
	}

	/** The driver's answer to the offer of this order: {price asked, minutes}; null while none came. */
	public int[] answer(String orderId) {
		return answers.get(orderId);
	}

	/** Sends every client a state (32) of this code (6: an order) with these fields after the code. */
	public int pushState(int code, byte[]... fields) {
		byte[][] all = new byte[fields.length + 2][];
		all[0] = byteField(239, 0); // not forced over the current state; first, as PacketFactory reads the code after it
		all[1] = intField(0, code);
		System.arraycopy(fields, 0, all, 2, fields.length);
		return send(frame(STATE, all));
	}

	/**
	 * Gives the driver an order: its data (13, the order number) and then the order state (32,
	 * code 6), which the app opens at the stage "took".
	 */
	public int pushOrder(int orderNumber, String address) {
		if (!strings.isEmpty()) send(stringsFrame());
		send(frame(ORDER_INFO, intField(12, orderNumber)));
		return pushState(STATE_ORDER, stringField(3, address));
	}

	/** A string of the server's (e.g. COMMAND_NAMES + 13: the name of the order screen's command 13). */
	public void addString(int id, String text) {
		strings.put(id, text);
	}

	/** The held strings as ResponseRecords (15) reads them: one tag 0 per string, kind 1, format 0, id u16, text. */
	byte[] stringsFrame() {
		List<byte[]> fields = new ArrayList<byte[]>();
		synchronized (strings) {
			for (Map.Entry<Integer, String> string : strings.entrySet()) {
				byte[] text = Arrays.copyOfRange(utf(string.getValue()), 2, utf(string.getValue()).length);
				fields.add(bytesField(0, concat(new byte[] { 1, 0 }, number(string.getKey(), 2), text)));
			}
		}
		return frame(STRINGS, fields.toArray(new byte[0][]));
	}

	/** The journal steps (1 took ... 7) the app reported for this order number, in order of arrival. */
	public List<Integer> journalSteps(String orderNumber) {
		synchronized (journal) {
			List<Integer> steps = journal.get(orderNumber);
			return steps == null ? new ArrayList<Integer>() : new ArrayList<Integer>(steps);
		}
	}

	/** The ping timeout sent in the driver params (1..255 s); the server pings every third of it. */
	public void setPingSeconds(int seconds) {
		pingSeconds = Math.max(1, Math.min(255, seconds));
	}

	public synchronized void start() throws IOException {
		if (running) return;
		serverSocket = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
		running = true;
		acceptThread = new Thread(new Runnable() {
			public void run() { acceptLoop(); }
		}, "dispatch-stand-in-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public synchronized void stop() {
		running = false;
		closeQuietly(serverSocket);
		for (Client client : clients) closeQuietly(client.socket);
		try {
			if (acceptThread != null) acceptThread.join(1000);
			for (Client client : clients) client.thread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		clients.clear();
	}

	public boolean isRunning() { return running; }

	/** The port it listens on (the free port chosen when it was given 0); -1 before start(). */
	public int getPort() {
		ServerSocket socket = serverSocket;
		return socket == null ? -1 : socket.getLocalPort();
	}

	/** Every frame received so far, in order of arrival. */
	public List<Frame> received() {
		synchronized (received) {
			return new ArrayList<Frame>(received);
		}
	}

	/** The first frame of this type not yet returned by awaitPacket; waits for it; null after timeoutMs. */
	public Frame awaitPacket(int type, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (received) {
			while (true) {
				for (Frame frame : received) {
					if (frame.type == type && !frame.taken) {
						frame.taken = true;
						return frame;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) return null;
				try {
					received.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}

	/** Sends a whole frame (see frame()) to every connected client; gives how many it reached. */
	public int send(byte[] frame) {
		int count = 0;
		for (Client client : clients) {
			try {
				client.write(frame);
				count++;
			} catch (IOException e) {
				closeQuietly(client.socket);
			}
		}
		return count;
	}

	// ---- frames and fields, laid out as the app's Packet.serialize and PacketUtils lay them out

	public static byte[] frame(int type, byte[]... fields) { return build(false, type, fields); }
	public static byte[] wideFrame(int type, byte[]... fields) { return build(true, type, fields); }

	static byte[] build(boolean wide, int type, byte[][] fields) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(wide ? 43 : 42);
		out.write(new byte[wide ? 4 : 2], 0, wide ? 4 : 2);
		out.write(type >> 8);
		out.write(type);
		for (byte[] field : fields) out.write(field, 0, field.length);
		byte[] frame = out.toByteArray();
		if (wide) putNumber(frame, 1, frame.length, 4);
		else if (frame.length > 0xFFFF) throw new IllegalArgumentException("frame too long for '*': " + frame.length);
		else putNumber(frame, 1, frame.length, 2);
		return frame;
	}

	public static byte[] bytesField(int tag, byte[] value) {
		if (value.length > 0xFFFF) throw new IllegalArgumentException("field too long: " + value.length);
		byte[] field = new byte[value.length + 4];
		putNumber(field, 0, tag, 2);
		putNumber(field, 2, value.length, 2);
		System.arraycopy(value, 0, field, 4, value.length);
		return field;
	}

	public static byte[] byteField(int tag, int value) { return numberField(tag, value, 1); }
	public static byte[] shortField(int tag, int value) { return numberField(tag, value, 2); }
	public static byte[] intField(int tag, int value) { return numberField(tag, value, 4); }
	public static byte[] longField(int tag, long value) { return numberField(tag, value, 8); }
	public static byte[] doubleField(int tag, double value) { return longField(tag, Double.doubleToLongBits(value)); }

	/** Modified UTF-8 without its length prefix, as ByteUtils2.encodeString(text, true); null or "" gives no bytes. */
	public static byte[] stringField(int tag, String text) {
		if (text == null || text.length() == 0) return bytesField(tag, new byte[0]);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(text);
			return bytesField(tag, Arrays.copyOfRange(bytes.toByteArray(), 2, bytes.size()));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static byte[] numberField(int tag, long value, int size) {
		byte[] data = new byte[size];
		putNumber(data, 0, value, size);
		return bytesField(tag, data);
	}

	static void putNumber(byte[] target, int offset, long value, int size) {
		for (int i = size - 1; i >= 0; i--, value >>= 8) target[offset + i] = (byte) value;
	}

	static long number(byte[] value, int size) {
		long result = 0;
		for (int i = 0; i < size; i++) result = (result << 8) | (value[i] & 0xFF);
		return result;
	}

	/** Splits a whole frame into its type and fields; a truncated last field ends it, as in Packet(byte[]). */
	public static Frame parse(byte[] raw) {
		boolean wide = raw[0] == 43;
		int offset = wide ? 7 : 5;
		int type = (int) number(Arrays.copyOfRange(raw, offset - 2, offset), 2);
		Map<Integer, byte[]> fields = new LinkedHashMap<Integer, byte[]>();
		while (raw.length - offset >= 4) {
			int tag = (int) number(Arrays.copyOfRange(raw, offset, offset + 2), 2);
			int length = (int) number(Arrays.copyOfRange(raw, offset + 2, offset + 4), 2);
			if (length > raw.length - offset - 4) break;
			fields.put(tag, Arrays.copyOfRange(raw, offset + 4, offset + 4 + length));
			offset += 4 + length;
		}
		return new Frame(type, wide, raw, fields);
	}

	// ---- the answers

	byte[] paramsFrame() {
		// DriverSettings.applySettings unboxes table keys 8, 11, 12, 14, 15, 16, 18 and 20 without
		// checks; DriverParams.parseField fills them from wire tags 10, 13, 14, 16, 17, 18, 20, 22.
		return frame(PARAMS,
				byteField(4, 1),          // key 2: send GPS fixes (autoRetry)
				intField(5, 1),           // key 3: at most every second
				byteField(10, 1),         // key 8: taximeter online (setConnected)
				byteField(13, 0),         // key 11: round mode, 0 = to the nearest step
				doubleField(14, 1.0),     // key 12: round step
				byteField(16, 0),         // key 14: keep the servers field visible
				byteField(17, 0),         // key 15: keep the login field visible
				byteField(18, 0),         // key 16: keep the password field visible
				byteField(20, pingSeconds), // key 18: ping timeout, seconds
				shortField(22, 0));       // key 20: feature flags
	}

	/**
	 * The answer to a table request, laid out as RouteListPacket (17) reads it: tag 2 the table id
	 * u16, the row count u32 and no name; one tag 1 per row: table id u16, row id (string), hash
	 * byte, order u32, second number u32, text (string), description (string); each string a u16
	 * length and modified UTF-8.
	 */
	public byte[] tableFrame(int table) {
		List<String[]> rows;
		synchronized (tables) {
			rows = new ArrayList<String[]>(tables.get(table));
		}
		byte[][] fields = new byte[rows.size() + 1][];
		fields[0] = bytesField(2, concat(number(table, 2), number(rows.size(), 4)));
		for (int i = 0; i < rows.size(); i++) {
			fields[i + 1] = bytesField(1, concat(number(table, 2), utf(rows.get(i)[0]), new byte[] { 0 }, number(i, 4),
					number(0, 4), utf(rows.get(i)[1]), utf("")));
		}
		return frame(TABLE, fields);
	}

	static byte[] number(long value, int size) {
		byte[] data = new byte[size];
		putNumber(data, 0, value, size);
		return data;
	}

	static byte[] utf(String text) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			new DataOutputStream(bytes).writeUTF(text);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) out.write(part, 0, part.length);
		return out.toByteArray();
	}

	final class Client implements Runnable {
		final Socket socket;
		final Thread thread;
		boolean loggedOn;
		int state;
		int pendingPings;
		long nextPing;

		Client(Socket socket) {
			this.socket = socket;
			this.thread = new Thread(this, "dispatch-stand-in-client-" + socket.getPort());
			this.thread.setDaemon(true);
		}

		void write(byte[] frame) throws IOException {
			OutputStream out = socket.getOutputStream();
			synchronized (this) {
				out.write(frame);
				out.flush();
			}
		}

		public void run() {
			try {
				socket.setSoTimeout(200);
				InputStream in = socket.getInputStream();
				write(frame(HANDSHAKE, intField(1, PROTOCOL_VERSION)));
				nextPing = System.currentTimeMillis() + pingSeconds * 1000L / 3;
				byte[] marker = new byte[1];
				while (running && readFully(in, marker, 0, 1)) {
					int header = marker[0] == 42 ? 3 : marker[0] == 43 ? 5 : -1;
					if (header < 0) break;
					byte[] head = new byte[header];
					head[0] = marker[0];
					if (!readFully(in, head, 1, header - 1)) break;
					long length = number(Arrays.copyOfRange(head, 1, header), header - 1) & 0xFFFFFFFFL;
					if (length < header + 2 || length > MAX_FRAME) break;
					byte[] raw = Arrays.copyOf(head, (int) length);
					if (!readFully(in, raw, header, raw.length - header)) break;
					handle(parse(raw));
				}
			} catch (IOException e) {
				// the client went away or stop() closed the socket
			} finally {
				closeQuietly(socket);
				clients.remove(this);
			}
		}

		/** Reads len bytes; false at the end of the stream. Pings the client while it waits. */
		boolean readFully(InputStream in, byte[] buffer, int offset, int len) throws IOException {
			while (len > 0) {
				int count;
				try {
					count = in.read(buffer, offset, len);
				} catch (SocketTimeoutException e) {
					if (!running) return false;
					if (System.currentTimeMillis() >= nextPing) {
						pendingPings++;
						nextPing = System.currentTimeMillis() + pingSeconds * 1000L / 3;
						write(frame(PING));
					}
					continue;
				}
				if (count < 0) return false;
				offset += count;
				len -= count;
			}
			return true;
		}

		void handle(Frame frame) throws IOException {
			PrintStream out = log;
			if (out != null) out.println("<- " + frame);
			synchronized (received) {
				received.add(frame);
				received.notifyAll();
			}
			switch (frame.type) {
			case LOGON:
			case DRIVER_LOGON:
				String login = frame.string(0), password = frame.string(1);
				String known = login == null ? null : accounts.get(login);
				loggedOn = known != null && known.equals(password);
				if (loggedOn) {
					state = STATE_MAIN;
					write(paramsFrame());
				} else {
					write(frame(LOGON_REFUSED, byteField(0, REFUSED_BAD_PASSWORD), stringField(246, REFUSED_TEXT)));
				}
				break;
			case TABLE_REQUEST:
				if (loggedOn && frame.has(0) && tables.containsKey(frame.intValue(0))) write(tableFrame(frame.intValue(0)));
				break;
			case STATE_REQUEST:
				if (loggedOn) write(frame(STATE, byteField(239, 1), intField(0, state)));
				break;
			case OFFER_ANSWER:
				// tag 0 the order id; tags 1 (price) and 2 (time): the offer's choice sent back
				if (loggedOn && frame.has(0) && frame.has(1) && frame.has(2)) {
					answers.put(frame.string(0), new int[] { (int) number(Arrays.copyOfRange(frame.get(1), 4, 8), 4),
							(int) number(Arrays.copyOfRange(frame.get(2), 4, 8), 4) });
				}
				break;
			case JOURNAL:
				// one entry per step: tag 0 the step, tag 2 the order number, then its time and data
				int offset = frame.wide ? 7 : 5, step = 0;
				while (frame.raw.length - offset >= 4) {
					int tag = (int) number(Arrays.copyOfRange(frame.raw, offset, offset + 2), 2);
					int length = (int) number(Arrays.copyOfRange(frame.raw, offset + 2, offset + 4), 2);
					byte[] value = Arrays.copyOfRange(frame.raw, offset + 4, offset + 4 + length);
					if (tag == 0 && length == 1) step = value[0];
					else if (tag == 2 && step != 0) {
						String order = parse(frame(0, bytesField(0, value))).string(0);
						synchronized (journal) {
							if (!journal.containsKey(order)) journal.put(order, new ArrayList<Integer>());
							journal.get(order).add(step);
						}
						step = 0;
					}
					offset += 4 + length;
				}
				break;
			case PING:
				// the app echoes the server's pings; a ping of its own gets one back
				if (pendingPings > 0) pendingPings--;
				else write(frame(PING));
				break;
			default:
				break;
			}
		}
	}

	void acceptLoop() {
		while (running) {
			try {
				Socket socket = serverSocket.accept();
				if (!running || clients.size() >= MAX_CLIENTS) {
					closeQuietly(socket);
					continue;
				}
				Client client = new Client(socket);
				clients.add(client);
				client.thread.start();
			} catch (IOException e) {
				if (!running) return;
			}
		}
	}

	static void closeQuietly(java.io.Closeable closeable) {
		try {
			if (closeable != null) closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Runs the stand-in: java ru.calbeto.stubs.DispatchServer [port [login password]...] */
	public static void main(String[] args) throws Exception {
		final DispatchServer server = new DispatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		for (int i = 1; i + 1 < args.length; i += 2) server.addAccount(args[i], args[i + 1]);
		server.log = System.out;
		server.start();
		System.out.println("Dispatch server stand-in listening on 127.0.0.1:" + server.getPort());
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			public void run() { server.stop(); }
		}));
		while (server.isRunning()) Thread.sleep(1000);
	}
}
