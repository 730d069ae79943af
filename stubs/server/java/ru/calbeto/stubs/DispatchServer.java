// A plain stand-in for the dispatch server, written here from the app's own frame classes; it is not the real server.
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
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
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
 * and tag 1 password: driver params (1), its time (3) and the server's strings (15) if they match an account given
 * to addAccount, else a refusal (2) (the params ask for a GPS fix every second); a state request (84), answered once
 * logged on: the state (32) pushState last sent, the main screen before any; a list request (67,
 * tag 0 the table id, 75 the areas' values): that table (17), as a table request; a ping (0x0FFF)
 * the app sends of its own: a ping; a table request (81): the table (17) with the rows given to
 * addTableRow, when it holds that table. It also pings every client well within the ping timeout
 * it sends.
 *
 * Orders: pushOffer sends an order held by addOrder as an offer (94) and answer() gives the price and
 * time the driver sent back (95); pushOrder gives the driver an order (strings 15, order data 13,
 * state 32 code 6) and journalSteps() the order journal's steps the app reported (50, each frame
 * confirmed with a frame 50 of its last step; or carried by a logon, tag 14); after the closing
 * step (7) it puts the driver back on the main screen (32, code 1).
 *
 * Dispatcher screens: pushForm asks for a typed form and formAnswer() gives what came back (59);
 * pushBalance sends the driver's balance and rating (41); pushMessage a message to the driver (6).
 *
 * The alarm (command 21 in a 58) is confirmed with a 25 telling whether it is on.
 * Photos: pushInspection starts a photo inspection (28) and answerInspection answers it (30) from the
 * photos that came for it; dialogPhoto() gives the photo the app sent for a dialog (26).
 *
 * The driver's own screens: the cabinet held in `cabinet` answers 102 (103); the referral texts held
 * in `referrals` answer 98 and 89 (90, refused when none is held); the `friends` answer 91 (92).
 */
public class DispatchServer {
	/** The text sent with a refused logon. */
	public static final String REFUSED_TEXT = "Неверный логин или пароль";
	public static final int LOGON = 0, PARAMS = 1, LOGON_REFUSED = 2, HANDSHAKE = 4, STATE = 32, DRIVER_LOGON = 40,
			STATE_REQUEST = 84, PING = 0x0FFF, TABLE = 17, TABLE_REQUEST = 81, GPS = 46;
	/** An offer the driver answers with a price and a time (OrderData, 94); his answer (RouteRequest, 95). */
	public static final int OFFER = 94, OFFER_ANSWER = 95;
	/** The self-update: 75 announces it, the app asks with 77, 76 carries the file's address (tag 0). */
	public static final int UPDATE_OFFER = 75, UPDATE_LINK = 76, UPDATE_REQUEST = 77;
	/** An order's route: the app asks with 54 (tag 0 the order id), 99 carries one place per stop (tag 3) and tag 7 (the server geocodes). */
	public static final int ROUTE_REQUEST = 54, ROUTE = 99;
	/** The app asks for a list by its table id (IdNameRequest, 67: tag 0 u16, 75 the areas' values). */
	public static final int LIST_REQUEST = 67;
	/** The order's data (13: tag 12 the order number); the order journal's steps (CompositePacket, 50). */
	public static final int ORDER_INFO = 13, JOURNAL = 50, STATE_ORDER = 6;
	/** The client's wait at the address began (ServicePacket, 51: tag 252 the time, local like an order's), sent on the arrival step (3). */
	public static final int CLIENT_WAIT = 51;
	/** The server's change of an order's state (ResponsePacket, 73: tag 0 the order number, tag 1 the state). */
	public static final int ORDER_STATE = 73;
	/** The app asks for tariff zones by guid (BulkTextRequest, 43); their polygons (OrderListPacket, 44, wide). */
	public static final int ZONES_REQUEST = 43, ZONES = 44;
	/** A typed form (state 32 code 18, FormMessage) and the app's answer to it (RawPayloadMessage, 59). */
	public static final int STATE_FORM = 18, FORM_ANSWER = 59;
	/** A text the driver sends the dispatcher (TextMessage, 82); the driver's balance (TariffPacket, 41); a message to the driver (ServerInfoMessage, 6). */
	public static final int DRIVER_TEXT = 82, BALANCE = 41, MESSAGE = 6, MESSAGE_RECEIVED = 48;
	/** The app asks for an online check (LoginRequest, 88); its state (ExtendedInfoPacket, 96). */
	public static final int ONLINE_CHECK_REQUEST = 88, ONLINE_CHECK = 96;
	/** A command the app sends (CommandPacket, 58: tag 0 the command byte, tag 1 the number sent with it); a pick sent with its list's rows (StringListPacket, 65). */
	public static final int COMMAND = 58, PICK = 65;
	/** The alarm: command 21 (tag 1: 1 raised, absent cleared, with the position at tags 254/253); the server answers 25 (tag 0: the alarm is on). */
	public static final int ALARM = 21, ALARM_ANSWER = 25;
	/** The driver's cabinet: asked with 102, answered with 103 (TripPacket). */
	public static final int CABINET_REQUEST = 102, CABINET = 103;
	/** References: the client's (89) and the driver's (98) texts answered with 90; the friends' statuses asked with 91, answered with 92 (JSON). */
	public static final int REFERENCES_CLIENT = 89, REFERENCES_DRIVER = 98, REFERENCES = 90, FRIENDS_REQUEST = 91, FRIENDS = 92;
	/** The server's strings (ResponseRecords, 15); a command's name is string 9000 + its code. */
	public static final int STRINGS = 15, COMMAND_NAMES = 9000;
	/** A part of an MMS (ChunkedTrackMessage, 33, wide frame). */
	public static final int MMS_PART = 33;
	/** A photo inspection (OrdersListPacket, 28) and the server's answer to it (ProfilePacket2, 30); a photo for a dialog (DataTransferPacket, 26, wide). */
	public static final int INSPECTION = 28, INSPECTION_ANSWER = 30, DIALOG_PHOTO = 26;
	/** The server's time (TimePacket, 3: tag 0 its clock, ms), sent after the driver params. */
	public static final int TIME = 3;
	/** The driver's arrival times offered with every order, minutes. */
	static final int[] OFFER_MINUTES = { 5, 10, 15 };
	/** Handshake tag 1; TextPacket turns it into "53", which VersionNumber.comparePrefix puts at or above "5.3". */
	public static final int PROTOCOL_VERSION = 53;
	/** IntValueMessage (type 2) tag 0: the logon was refused (wrong login or password). */
	public static final byte REFUSED_BAD_PASSWORD = 1;
	/** StatusPacket (type 32) tag 0: the main screen. */
	public static final int STATE_MAIN = 1;
	/** How far ahead of now an order pushed by pushOrder is ordered for. */
	public static final int ORDER_LEAD_MINUTES = 15;
	static final int MAX_CLIENTS = 8;
	static final int MAX_FRAME = 1 << 24;

	/** One frame received from the app: its type and its fields, tag -> value (the last one wins). */
	public static final class Frame {
		public final int type;
		public final boolean wide;
		public final byte[] raw;
		public final Map<Integer, byte[]> fields;
		/** Every field in its order, repeated tags too: {tag, value}. */
		final List<Map.Entry<Integer, byte[]>> all;
		boolean taken;

		Frame(int type, boolean wide, byte[] raw, List<Map.Entry<Integer, byte[]>> all) {
			this.type = type;
			this.wide = wide;
			this.raw = raw;
			this.all = all;
			Map<Integer, byte[]> fields = new LinkedHashMap<Integer, byte[]>();
			for (Map.Entry<Integer, byte[]> field : all) fields.put(field.getKey(), field.getValue());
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
	/** The published version and where its file is served; a logon with an older version (tag 5) gets 75. */
	private volatile int updateVersion;
	private volatile String updateLink;
	/** order id -> its stops (names), the first the pickup; and their latitude, longitude pairs. */
	private final Map<String, String[]> routes = Collections.synchronizedMap(new HashMap<String, String[]>());
	private final Map<String, double[]> routePoints = Collections.synchronizedMap(new HashMap<String, double[]>());
	/** The state (32) pushState last sent, answered to a state request (84); the main screen before any. */
	private volatile byte[] lastState = MAIN_SCREEN;
	/** The main screen's state (32, not forced). */
	static final byte[] MAIN_SCREEN = frame(STATE, byteField(239, 0), intField(0, STATE_MAIN));
	/** table id -> rows {row id, text}, in order; a table nobody filled gets no answer. */
	private final Map<Integer, List<String[]>> tables = Collections.synchronizedMap(new HashMap<Integer, List<String[]>>());
	private final List<Frame> received = new ArrayList<Frame>();
	/** order id -> {address, destination, price}, as given to addOrder. */
	private final Map<String, Object[]> orders = Collections.synchronizedMap(new LinkedHashMap<String, Object[]>());
	/** order id -> {price asked, minutes}, as the driver answered the offer. */
	private final Map<String, int[]> answers = Collections.synchronizedMap(new LinkedHashMap<String, int[]>());
	/** order number -> the journal steps the app reported for it, in order. */
	/**
	 * string id -> text: the server's texts for the app's own buttons (189 cancel, 193 a form's send,
	 * 197 the photos' send) and those given to addString; sent at logon and with each order and form.
	 */
	private final Map<Integer, String> strings = Collections.synchronizedMap(new LinkedHashMap<Integer, String>(
			Map.of(189, "Отмена", 193, "Отправить", 197, "Отправить")));
	private final Map<String, List<Integer>> journal = Collections.synchronizedMap(new LinkedHashMap<String, List<Integer>>());
	/** The order's tariff fields (OrderRecord tags, tariff records 12289), sent with the order's data (pushOrder). */
	private final List<byte[]> tariff = new CopyOnWriteArrayList<byte[]>();
	/** zone guid -> its polygon as TariffZone fields, sent when the app asks for the zone (43, answered with 44). */
	private final Map<String, byte[]> zones = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
	/** order number -> the total cost (tag 4) of the last journal step that carried one. */
	private final Map<String, Double> journalCosts = Collections.synchronizedMap(new LinkedHashMap<String, Double>());

	/** Tariff fields sent with every order from now on (e.g. doubleField(6657, 20.0): the price per distance step). */
	public void addTariff(byte[]... fields) {
		tariff.addAll(Arrays.asList(fields));
	}

	/** A tariff zone's polygon (latitude, longitude pairs), sent when the app asks for this guid (43). */
	public void addZone(String guid, String name, double... latLon) {
		List<byte[]> fields = new ArrayList<byte[]>();
		fields.add(intField(0, 1));
		fields.add(stringField(1, name));
		for (int i = 0; i + 1 < latLon.length; i += 2) {
			fields.add(doubleField(3, latLon[i]));
			fields.add(doubleField(4, latLon[i + 1]));
		}
		fields.add(stringField(5, guid));
		zones.put(guid.toLowerCase(), bytesField(0, concat(fields.toArray(new byte[0][]))));
	}

	/** The order's discount for addTariff (order data block 8): type 0 money, else percent; its value and name. */
	public static byte[] discountField(int type, double value, String name) {
		return bytesField(8, concat(new byte[] { (byte) type }, number(Double.doubleToLongBits(value), 8), utf(name)));
	}

	/**
	 * A minute tariff for addTariff (order data block 5: waiting, 11: pause): the first minutes for
	 * the base cost, then unitCost per unit minutes; minutes rounded to roundStep, the cost to costStep
	 * (modes 0 nearest, 1 up, 2 down).
	 */
	public static byte[] minuteTariffField(int block, int firstMinutes, double baseCost, double unitCost, int unit,
			int roundMode, double roundStep, int costMode, double costStep) {
		return bytesField(block, concat(number(firstMinutes, 2), number(Double.doubleToLongBits(baseCost), 8),
				number(Double.doubleToLongBits(unitCost), 8), number(unit, 2), new byte[] { (byte) roundMode },
				number(Double.doubleToLongBits(roundStep), 8), new byte[] { (byte) costMode },
				number(Double.doubleToLongBits(costStep), 8)));
	}

	/** The order's items for addTariff (order data block 7): each its cost and its name. */
	public static byte[] itemsField(double[] costs, String... names) {
		List<byte[]> items = new ArrayList<byte[]>();
		for (int i = 0; i < names.length; i++) {
			items.add(number(Double.doubleToLongBits(costs[i]), 8));
			items.add(utf(names[i]));
		}
		return bytesField(7, concat(items.toArray(new byte[0][])));
	}

	/** An extra the driver may add to an order, for params (driver params field 9, type 0): its id, cost and name. */
	public static byte[] extraField(int id, double cost, String name) {
		byte[] text = utf(name);
		return bytesField(9, concat(number(id, 4), new byte[] { 0 }, number(Double.doubleToLongBits(cost), 8),
				Arrays.copyOfRange(text, 2, text.length)));
	}

	/** The total cost (CompositePacket tag 4) the journal last reported for this order; null while none came. */
	public Double journalCost(String orderNumber) {
		return journalCosts.get(orderNumber);
	}
	/** form id -> (field id -> the text the driver entered), as answered (59). */
	private final Map<Integer, Map<Integer, String>> formAnswers = Collections.synchronizedMap(new LinkedHashMap<Integer, Map<Integer, String>>());
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();
	/** Fields added to the driver params (1), e.g. stringField(79, host:port): the service desk's base URL (key 76). */
	public final List<byte[]> params = new CopyOnWriteArrayList<byte[]>();
	/** The inspections started with pushInspection: id -> how many slots. */
	final Map<Integer, Integer> inspections = new ConcurrentHashMap<Integer, Integer>();
	/** The driver's cabinet as TripPacket (103) reads it, answered to 102; empty: the cabinet is closed. */
	public final List<byte[]> cabinet = new CopyOnWriteArrayList<byte[]>();
	/** request type (89, 98) -> {title, message, ok text, text to share, promo code}, answered with 90; none: refused. */
	public final Map<Integer, String[]> referrals = new ConcurrentHashMap<Integer, String[]>();
	/** The driver's invited friends, each a JSON object as TaskProgress reads it, answered to 91 with 92. */
	public final List<String> friends = new CopyOnWriteArrayList<String>();
	private volatile ServerSocket serverSocket;
	private volatile boolean running;
	private volatile int pingSeconds = 60;
	/** How far this server's clock is ahead of the machine's, ms; its time (3) is read from that clock. */
	public volatile long clockShift;
	private Thread acceptThread;
	/** Whether each journal frame (50) is confirmed with a frame 50 of its last step and order number. */
	public volatile boolean confirmJournal = true;
	/** Where the received frames are printed (main sets System.out); null: nowhere. */
	public volatile PrintStream log;

	public DispatchServer(int port) {
		this.requestedPort = port;
	}

	/** The stops of an order's route, the first the pickup, with their latitude, longitude pairs. */
	public void setRoute(String orderId, String[] stops, double... latLon) {
		routes.put(orderId, stops);
		routePoints.put(orderId, latLon);
	}

	/** Publishes a new version of the app: drivers logging on with an older one are offered it. */
	public void publishUpdate(int versionCode, String link) {
		updateVersion = versionCode;
		updateLink = link;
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
		lastState = frame(STATE, all);
		return send(lastState);
	}

	/**
	 * Gives the driver an order: its data (sendOrderData) and then the order state (32, code 6),
	 * which the app opens at the stage "took".
	 */
	public int pushOrder(int orderNumber, String address) {
		return pushOrder(orderNumber, address, 0, 0, 0);
	}

	public int pushOrder(int orderNumber, String address, double latitude, double longitude, double price) {
		if (!strings.isEmpty()) send(stringsFrame());
		sendOrderData(orderNumber, address, latitude, longitude, price);
		return pushState(STATE_ORDER, stringField(3, address));
	}

	/** The server's clock in local time, as an order's times are sent. */
	long localClock() {
		long now = System.currentTimeMillis() + clockShift;
		return now + TimeZone.getDefault().getOffset(now);
	}

	/** Moves the driver's order to another state, as a dispatcher does (73). */
	public int pushOrderState(int orderNumber, int state) {
		return send(frame(ORDER_STATE, stringField(0, String.valueOf(orderNumber)), byteField(1, state)));
	}

	/**
	 * The order's data (13), sent again for the running order when it changes: the order number
	 * (tag 12), its time ORDER_LEAD_MINUTES from now on the server's clock, which is local time (4),
	 * address (9), place (6, 14), price (18) and the tariff given to addTariff.
	 */
	public int sendOrderData(int orderNumber, String address, double latitude, double longitude, double price) {
		List<byte[]> info = new ArrayList<byte[]>(tariff);
		info.add(0, intField(12, orderNumber));
		info.add(1, longField(4, localClock() + ORDER_LEAD_MINUTES * 60000L));
		info.add(2, stringField(9, address));
		info.add(3, doubleField(6, latitude));
		info.add(4, doubleField(14, longitude));
		info.add(5, doubleField(18, price));
		return send(frame(ORDER_INFO, info.toArray(new byte[0][])));
	}

	/**
	 * Asks the driver to fill a form over the current screen (32, forced, code 18): tag 1 the form
	 * id, tag 4 the caption, tag 5 whether the answer is to be sent, one tag 3 per text field (kind 3:
	 * kind byte, field id = its position from 1, label length u16, label, max length u32, no text).
	 * A label ending with "*" marks a required field. The held strings (the commands' names) go first.
	 */
	public int pushForm(int formId, String caption, String... labels) {
		if (!strings.isEmpty()) send(stringsFrame());
		byte[][] fields = new byte[labels.length + 5][];
		fields[0] = byteField(239, 1);
		fields[1] = intField(0, STATE_FORM);
		fields[2] = intField(1, formId);
		fields[3] = stringField(4, caption);
		fields[4] = byteField(5, 1);
		for (int i = 0; i < labels.length; i++) {
			byte[] label = Arrays.copyOfRange(utf(labels[i]), 2, utf(labels[i]).length);
			fields[i + 5] = bytesField(3, concat(new byte[] { 3 }, number(i + 1, 4), number(label.length, 2), label, number(0, 4)));
		}
		return send(frame(STATE, fields));
	}

	/** The texts the driver entered in this form, field id -> text; null while no answer came. */
	public Map<Integer, String> formAnswer(int formId) {
		return formAnswers.get(formId);
	}

	/** The driver's balance and rating (41): tag 0 the rating, 1 the balance, 2 the score (none when null), 3 the settlements' text. */
	public int pushBalance(int rating, int balance, Double score, String settlements) {
		byte[] scoreField = score == null ? new byte[0] : doubleField(2, score.doubleValue());
		return send(frame(BALANCE, intField(0, rating), intField(1, balance), scoreField, stringField(3, settlements)));
	}

	/**
	 * Shows a server screen over the current one (state 32 forced, code 6, as OrderMessage reads it):
	 * tag 12 its type (22 a dialog, 23 an order list), tag 5 its title, tag 6 the ids of the commands
	 * offered for a row (one byte each), tag 4 one row per {title, text, route} (OrderInfo: title, score,
	 * id = its position from 1, status, text, route; no route: "") and tag 236 the JSON of a dialog (none when null).
	 */
	public int pushScreen(int type, String title, String json, int[] commands, String[]... rows) {
		List<byte[]> fields = new ArrayList<byte[]>();
		fields.add(byteField(239, 1));
		fields.add(intField(0, STATE_ORDER));
		fields.add(shortField(12, type));
		fields.add(stringField(5, title));
		byte[] ids = new byte[commands.length];
		for (int i = 0; i < ids.length; i++) ids[i] = (byte) commands[i];
		if (ids.length > 0) fields.add(bytesField(6, ids));
		for (int i = 0; i < rows.length; i++) {
			fields.add(bytesField(4, concat(utf(rows[i][0]), number(0, 4), number(i + 1, 4), number(0, 4), utf(rows[i][1]), utf(rows[i].length > 2 ? rows[i][2] : ""))));
		}
		if (json != null) fields.add(stringField(236, json));
		return send(frame(STATE, fields.toArray(new byte[0][])));
	}

	/**
	 * The state of the online check the app asked for (ONLINE_CHECK_REQUEST) as ExtendedInfoPacket
	 * (96) reads it: tag 5 the state (absent: in process, 1 ready, 2 a note), tag 8 the text, tag 3
	 * the receipt's QR image when ready.
	 */
	public int pushOnlineCheck(Integer state, String text, byte[] image) {
		List<byte[]> fields = new ArrayList<byte[]>();
		if (state != null) fields.add(intField(5, state.intValue()));
		if (text != null) fields.add(stringField(8, text));
		if (image != null) fields.add(bytesField(3, image));
		return send(wideFrame(ONLINE_CHECK, fields.toArray(new byte[0][])));
	}

	/** A message to the driver (6): tag 0 its title, tag 3 its text, tag 2 the id the app confirms it with (MESSAGE_RECEIVED). */
	public int pushMessage(int id, String title, String text) {
		return send(frame(MESSAGE, stringField(0, title), intField(2, id), stringField(3, text)));
	}

	/**
	 * Starts a photo inspection (28): tag 1 its id, tag 4 the minutes a photo stays valid, tag 9 the
	 * table holding the commands of a slot's window, one tag 0 per slot {title, hint} (OrderInfo, its
	 * score its position, as the app orders the slots by it).
	 */
	public int pushInspection(int id, int commandsTable, String[]... slots) {
		inspections.put(id, slots.length);
		List<byte[]> fields = new ArrayList<byte[]>();
		fields.add(longField(1, id));
		fields.add(shortField(4, 10));
		fields.add(shortField(9, commandsTable));
		for (int i = 0; i < slots.length; i++) {
			fields.add(bytesField(0, concat(utf(slots[i][0]), number(i + 1, 4), number(i + 1, 4), number(0, 4), utf(slots[i][1]), utf(""))));
		}
		return send(frame(INSPECTION, fields.toArray(new byte[0][])));
	}

	/**
	 * Answers the inspection (30) from the photos that came for it (slot -> bytes): tag 1 its id, tag 2
	 * 0 when every slot it asked for has a JPEG, else 1; tag 3 the title, tag 4 the text saying how many
	 * of them came.
	 */
	public int answerInspection(int id, Map<Integer, byte[]> photos) {
		int asked = inspections.containsKey(id) ? inspections.get(id) : 0, jpegs = 0;
		for (int slot = 0; slot < asked; slot++) {
			byte[] photo = photos.get(slot);
			if (photo != null && photo.length > 2 && (photo[0] & 0xff) == 0xff && (photo[1] & 0xff) == 0xd8) jpegs++;
		}
		return send(frame(INSPECTION_ANSWER, intField(1, id), byteField(2, jpegs == asked && asked > 0 ? 0 : 1),
				stringField(3, "Фотоосмотр"), stringField(4, "Принято фото: " + jpegs + " из " + asked)));
	}

	/** The photo the app sent for the dialog of this id (26: tag 3 the dialog, tag 2 the bytes in parts); null while none came. */
	public byte[] dialogPhoto(int dialogId) {
		for (Frame frame : received()) {
			if (frame.type != DIALOG_PHOTO || !frame.has(3) || frame.intValue(3) != dialogId) continue;
			List<byte[]> parts = new ArrayList<byte[]>();
			for (Map.Entry<Integer, byte[]> field : frame.all) {
				if (field.getKey() == 2) parts.add(field.getValue());
			}
			return concat(parts.toArray(new byte[0][]));
		}
		return null;
	}

	/** A string of the server's (e.g. COMMAND_NAMES + 13: the name of the order screen's command 13). */
	public void addString(int id, String text) {
		strings.put(id, text);
	}

	/** Sends the strings given to addString (15), e.g. the names of commands (9000 + code). */
	public int pushStrings() {
		return send(stringsFrame());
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

	void addStep(String order, int step) {
		synchronized (journal) {
			if (!journal.containsKey(order)) journal.put(order, new ArrayList<Integer>());
			journal.get(order).add(step);
		}
	}

	/**
	 * The journal steps a logon (0) carries, as DriverLogPacket writes them: one tag 14 per step,
	 * the step byte, the order number (u16 length and modified UTF-8), then its time or its data.
	 */
	void logonJournal(Frame logon) {
		for (Map.Entry<Integer, byte[]> field : logon.all) {
			byte[] value = field.getValue();
			if (field.getKey() == 14 && value.length >= 3) {
				int size = (int) number(Arrays.copyOfRange(value, 1, 3), 2);
				addStep(text(Arrays.copyOfRange(value, 3, 3 + size)), value[0]);
			}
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

	/**
	 * The MMS the app sent in parts (33, as mms/MmsSender cuts them: tag 0 the message id, 1 the item
	 * count, 2 the item, 3 its part count, 4 the part within it, 5 1 for the comment, 6 the bytes), put together
	 * again: per item {image bytes, comment}, in item order; null while a part is still missing.
	 */
	public List<Object[]> mms(int messageId) {
		Map<Integer, Map<Integer, byte[]>> images = new HashMap<Integer, Map<Integer, byte[]>>();
		Map<Integer, String> comments = new HashMap<Integer, String>();
		Map<Integer, Integer> missing = new HashMap<Integer, Integer>();
		int items = -1;
		for (Frame part : received()) {
			if (part.type != MMS_PART || part.intValue(0) != messageId) continue;
			items = part.intValue(1);
			int item = part.intValue(2);
			// tag 3: the item's part count, its comment included
			missing.put(item, (missing.containsKey(item) ? missing.get(item) : part.intValue(3)) - 1);
			if (part.byteValue(5) == 1) {
				comments.put(item, part.string(6));
			} else {
				if (!images.containsKey(item)) images.put(item, new java.util.TreeMap<Integer, byte[]>());
				images.get(item).put(part.intValue(4), part.get(6));
			}
		}
		if (items < 0) return null;
		List<Object[]> result = new ArrayList<Object[]>();
		for (int item = 0; item < items; item++) {
			Map<Integer, byte[]> chunks = images.get(item);
			if (chunks == null && !comments.containsKey(item) || missing.containsKey(item) && missing.get(item) > 0) return null;
			byte[] image = chunks == null ? null : concat(chunks.values().toArray(new byte[0][]));
			result.add(new Object[] { image, comments.get(item) });
		}
		return result;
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
		List<Map.Entry<Integer, byte[]>> all = new ArrayList<Map.Entry<Integer, byte[]>>();
		while (raw.length - offset >= 4) {
			int tag = (int) number(Arrays.copyOfRange(raw, offset, offset + 2), 2);
			int length = (int) number(Arrays.copyOfRange(raw, offset + 2, offset + 4), 2);
			if (length > raw.length - offset - 4) break;
			all.add(new java.util.AbstractMap.SimpleEntry<Integer, byte[]>(tag, Arrays.copyOfRange(raw, offset + 4, offset + 4 + length)));
			offset += 4 + length;
		}
		return new Frame(type, wide, raw, all);
	}

	/** A field's bytes read as modified-UTF-8 text. */
	static String text(byte[] value) {
		return parse(frame(0, bytesField(0, value))).string(0);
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
				shortField(22, 0),        // key 20: feature flags
				concat(params.toArray(new byte[0][]))); // the fields a test put in params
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

	public static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) out.write(part, 0, part.length);
		return out.toByteArray();
	}

	final class Client implements Runnable {
		final Socket socket;
		final Thread thread;
		boolean loggedOn;
		/** A state request (84) came before the logon (the app sends it on connecting): answered after it. */
		boolean stateAsked;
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
					logonJournal(frame);
					write(paramsFrame());
					write(frame(TIME, longField(0, System.currentTimeMillis() + clockShift)));
					write(stringsFrame());
					if (stateAsked) write(lastState);
					stateAsked = false;
					if (updateLink != null && (!frame.has(5) || frame.intValue(5) < updateVersion)) write(frame(UPDATE_OFFER));
				} else {
					write(frame(LOGON_REFUSED, byteField(0, REFUSED_BAD_PASSWORD), stringField(246, REFUSED_TEXT)));
				}
				break;
			case ROUTE_REQUEST:
				String[] stops = frame.has(0) ? routes.get(frame.string(0)) : null;
				if (loggedOn && stops != null) {
					// each place: its latitude (tag 3), longitude (tag 4), name (tag 7) and full name (tag 8),
					// as PlaceInfo reads them; tag 7 of the frame: addresses are geocoded on the server's HTTP side
					double[] points = routePoints.get(frame.string(0));
					byte[][] places = new byte[stops.length + 1][];
					for (int i = 0; i < stops.length; i++) {
						places[i] = bytesField(3, concat(doubleField(3, points[2 * i]), doubleField(4, points[2 * i + 1]),
								stringField(7, stops[i]), stringField(8, stops[i])));
					}
					places[stops.length] = byteField(7, 1);
					write(frame(ROUTE, places));
				}
				break;
			case UPDATE_REQUEST:
				if (loggedOn && updateLink != null) write(frame(UPDATE_LINK, stringField(0, updateLink)));
				break;
			case TABLE_REQUEST:
				if (loggedOn && frame.has(0) && tables.containsKey(frame.intValue(0))) write(tableFrame(frame.intValue(0)));
				break;
			case LIST_REQUEST:
				if (loggedOn && frame.has(0) && tables.containsKey(frame.shortValue(0))) write(tableFrame(frame.shortValue(0)));
				break;
			case STATE_REQUEST:
				if (loggedOn) write(lastState);
				else stateAsked = true;
				break;
			case OFFER_ANSWER:
				// tag 0 the order id; tags 1 (price) and 2 (time): the offer's choice sent back
				if (loggedOn && frame.has(0) && frame.has(1) && frame.has(2)) {
					answers.put(frame.string(0), new int[] { (int) number(Arrays.copyOfRange(frame.get(1), 4, 8), 4),
							(int) number(Arrays.copyOfRange(frame.get(2), 4, 8), 4) });
				}
				break;
			case FORM_ANSWER: {
				// each field's value (tag 2, text) is followed by its id (tag 100); tag 4 the form id
				Map<Integer, String> answer = new LinkedHashMap<Integer, String>();
				int form = 0;
				String text = null;
				for (Map.Entry<Integer, byte[]> field : frame.all) {
					int tag = field.getKey();
					byte[] value = field.getValue();
					if (tag == 2) text = text(value);
					else if (tag == 100) answer.put((int) number(value, 4), text);
					else if (tag == 4) form = (int) number(value, 4);
				}
				formAnswers.put(form, answer);
				break;
			}
			case ZONES_REQUEST:
				// one tag 0 per zone guid asked for; the answer holds the polygons of those held
				List<byte[]> asked = new ArrayList<byte[]>();
				for (Map.Entry<Integer, byte[]> field : frame.all) {
					byte[] zone = zones.get(text(field.getValue()).toLowerCase());
					if (zone != null) asked.add(zone);
				}
				write(wideFrame(ZONES, asked.toArray(new byte[0][])));
				break;
			case JOURNAL:
				// one entry per step: tag 0 the step, tag 2 the order number, then its time and data
				int step = 0, last = 0;
				boolean arrived = false;
				String order = null;
				for (Map.Entry<Integer, byte[]> field : frame.all) {
					int tag = field.getKey();
					byte[] value = field.getValue();
					if (tag == 0 && value.length == 1) step = value[0];
					else if (tag == 2 && step != 0) {
						order = text(value);
						addStep(order, step);
						last = Math.max(last, step);
						arrived |= step == 3;
						step = 0;
					} else if (tag == 4 && value.length == 8 && order != null) journalCosts.put(order, Double.longBitsToDouble(number(value, 8)));
				}
				// the confirmation: the highest step of the frame, which confirms the earlier ones too
				if (confirmJournal && order != null) write(frame(JOURNAL, byteField(0, last), stringField(2, order)));
				// the driver is at the address: the client is told and the wait starts now
				if (arrived) {
					write(frame(CLIENT_WAIT, longField(252, localClock())));
				}
				// the closing step (7): the order is done, the driver goes back to the main screen
				if (last == 7) {
					lastState = MAIN_SCREEN;
					write(lastState);
				}
				break;
			case CABINET_REQUEST:
				// tag 1 true: the cabinet is open (TripPacket inverts it into closing); a closed one says why (tag 2)
				if (loggedOn) write(cabinet.isEmpty() ? frame(CABINET, byteField(1, 0), stringField(2, "Кабинет недоступен"))
						: frame(CABINET, concat(byteField(1, 1), concat(cabinet.toArray(new byte[0][])))));
				break;
			case REFERENCES_CLIENT:
			case REFERENCES_DRIVER:
				// tags 8-12 the texts; none held for this request: refused (tag 6) with the reason (tag 7)
				String[] texts = referrals.get(frame.type);
				if (loggedOn) write(texts == null ? frame(REFERENCES, byteField(6, 1), stringField(7, "Программа не действует"))
						: frame(REFERENCES, byteField(6, 0), stringField(8, texts[0]), stringField(9, texts[1]),
								stringField(10, texts[2]), stringField(11, texts[3]), stringField(12, texts[4])));
				break;
			case FRIENDS_REQUEST:
				if (loggedOn) write(wideFrame(FRIENDS, stringField(0, "{\"friends\":" + friends + "}")));
				break;
			case COMMAND:
				if (loggedOn && frame.byteValue(0) == ALARM) write(frame(ALARM_ANSWER, byteField(0, frame.has(1) && frame.intValue(1) == 1 ? 1 : 0)));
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
