// A plain stand-in for the dispatch server's HTTP side, written here from the app's own request
// classes (d/request/*, messages2/RegistrationController); it is not the real server. It answers
// POST /driverapi/register: the body is "data=" + Base64 AES/CBC of "k=v\n" lines (newlines inside
// values escaped as "#-#"), the reply the same cipher over JSON {flag, message, data}. It walks a
// driver through a phone field, a list of fields, a text page, an agreement page (web step, served at
// /driverapi/agreement?uid=) and a photo; while the photo is checked the app re-polls (sr_repeat, as
// the reply's repeat_request orders), and the re-poll finishes the registration with a login and
// password made from what it received. It also answers the address
// search GET /clientapi_2/find_address?...&addr=Q and the reverse geocode GET /clientapi_2/geocode?lat=&lon=
// from a small address list, encrypted as api/SearchProvider and ActivityAddressSelectorFromMap decrypt
// them: with DriverSettings.keyBytes/ivBytes, which the code hides (empty), so the empty key is used
// here (AesCipher pads it with zeros). The service desk (at the base URL the dispatch stand-in gives
// as settings key 76): get_chain_categoryes, new_chain_and_ticket, get_reply and reply_read, with the
// categories, tickets and the support's answers kept in memory. The photos of a photo inspection
// (POST /driverapi/photoinspection_photo?inspection=&snapshot=) are kept by inspection and slot.
// Compiled with the tests.
package ru.calbeto.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.calbeto.taxi.driver.util.AesCipher;

public class HttpServerStub {
    /** The key and iv strings of request/BaseRequest and RegistrationController, used as the app uses them. */
    static final String KEY = "/RapvZG/YtQ51fyUn1d8RAD7EAwPO6MWxaiLc1UmPPFw9eRHRdjUsucvz";
    static final String IV = "jqUNvCMSmvdeLasTeQX6jUMG5YdHPP0Ylr5Aj6ZS1Q4XVea9DF9ourErnLfX/Oz/ZN68msKfG4";

    static final int STEP_PHONE = 1, STEP_FIELDS = 2, STEP_TEXT = 3, STEP_PHOTO = 4, STEP_WEB = 5, STEP_CHECK = 6;
    static final int PROCESS = 1, ACTION_NEXT = 1, ACTION_CANCEL = 2;

    /** One driver being registered, by uid. */
    public static class Candidate {
        public final String uid;
        public int step;
        public String phone = "";
        public final Map<String, String> fields = new LinkedHashMap<>();
        public byte[] photo;
        public String login, password;
        public boolean canceled;

        Candidate(String uid) {
            this.uid = uid;
        }
    }

    /** One address of the list the address search and the geocode answer from. */
    public static class Address {
        public final int id;
        public final String name, fullName, type;
        public final double lat, lon;

        public Address(int id, String name, String fullName, String type, double lat, double lon) {
            this.id = id;
            this.name = name;
            this.fullName = fullName;
            this.type = type;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /** The address list (street and house items of one small town). */
    public final List<Address> addresses = Collections.synchronizedList(new ArrayList<>(List.of(
            new Address(101, "Lenina street", "Tver, Lenina street", "street", 56.8590, 35.9110),
            new Address(102, "Lenina street, 5", "Tver, Lenina street, 5", "house", 56.8601, 35.9123),
            new Address(103, "Lenina street, 12", "Tver, Lenina street, 12", "house", 56.8615, 35.9140),
            new Address(104, "Sovetskaya street, 3", "Tver, Sovetskaya street, 3", "house", 56.8570, 35.9010),
            new Address(105, "Railway station", "Tver, Railway station", "place", 56.8350, 35.8930))));
    /** The queries of the address search and the geocode, in order. */
    public final List<Map<String, String>> addressRequests = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final Map<String, Candidate> candidates = new HashMap<>();
    /** Every decoded request, in order ("method" and the other lines). */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    private int nextUid = 1;

    public HttpServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/driverapi/register", this::handleRegister);
        server.createContext("/driverapi/load_photo", this::handlePhoto);
        server.createContext("/driverapi/agreement", this::handleAgreement);
        server.createContext("/driverapi/photoinspection_photo", this::handleInspectionPhoto);
        server.createContext("/clientapi_2/find_address", this::handleAddress);
        server.createContext("/clientapi_2/geocode", this::handleAddress);
        server.createContext("/get_chain_categoryes", this::handleServiceDesk);
        server.createContext("/new_chain_and_ticket", this::handleServiceDesk);
        server.createContext("/get_reply", this::handleServiceDesk);
        server.createContext("/reply_read", this::handleServiceDesk);
        server.createContext("/update/", this::handleUpdate);
    }

    /** Files served under /update/ (the app's new version), by name. */
    public final Map<String, byte[]> updates = Collections.synchronizedMap(new HashMap<>());

    private void handleUpdate(HttpExchange exchange) throws IOException {
        byte[] file = updates.get(exchange.getRequestURI().getPath().substring("/update/".length()));
        send(exchange, file == null ? 404 : 200, file);
    }

    /** Answers with the body; none (null) with the status alone. */
    static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            if (body != null) os.write(body);
        }
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized Candidate candidate(String uid) {
        return candidates.get(uid);
    }

    private void handleRegister(HttpExchange exchange) throws IOException {
        String reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            if (!body.startsWith("data="))
                throw new IllegalArgumentException("no data");
            String plain = AesCipher.getInstance().decrypt(unescape(body.substring(5)),
                    KEY.getBytes("UTF-8"), IV.getBytes("UTF-8"));
            Map<String, String> lines = new HashMap<>();
            for (String line : plain.split("\n")) {
                int eq = line.indexOf('=');
                if (eq > 0)
                    lines.put(line.substring(0, eq), unescape(line.substring(eq + 1)));
            }
            requests.add(lines);
            reply = answer(lines).toString();
        } catch (Exception e) {
            reply = error(String.valueOf(e.getMessage())).toString();
        }
        byte[] out;
        try {
            out = AesCipher.getInstance().encrypt(reply, KEY, IV).getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, out);
    }

    /** The drivers' photos by guid, as load_photo gives them. */
    public final Map<String, byte[]> photos = Collections.synchronizedMap(new HashMap<>());

    /** The photos of each inspection as they were uploaded: inspection id -> (slot -> bytes). */
    public final Map<Integer, Map<Integer, byte[]>> inspectionPhotos = Collections.synchronizedMap(new HashMap<>());

    /** POST photoinspection_photo?guid=&inspection=&snapshot=: the body is the slot's photo, kept; 400 without an inspection and slot. */
    private void handleInspectionPhoto(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        byte[] photo = readAll(exchange.getRequestBody());
        if (!query.containsKey("inspection") || !query.containsKey("snapshot") || photo.length == 0) {
            send(exchange, 400, null);
            return;
        }
        inspectionPhotos.computeIfAbsent(Integer.valueOf(query.get("inspection")), id -> Collections.synchronizedMap(new HashMap<>()))
                .put(Integer.valueOf(query.get("snapshot")), photo);
        send(exchange, 200, null);
    }

    /** The request's query parameters, decoded. */
    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** load_photo?guid=: the photo of that driver; 404 when none is held. */
    private void handlePhoto(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        String guid = raw != null && raw.startsWith("guid=") ? URLDecoder.decode(raw.substring(5), "UTF-8") : "";
        byte[] photo = photos.get(guid);
        send(exchange, photo == null ? 404 : 200, photo);
    }

    /** agreement?uid=: the agreement page of that candidate (the registration's web step). */
    private void handleAgreement(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        Candidate c = candidate(raw != null && raw.startsWith("uid=") ? raw.substring(4) : "");
        byte[] page = ("<html><body>" + (c == null ? "No such candidate" : "Agreement with " + c.fields.get("surname")
                + " " + c.fields.get("name")) + "</body></html>").getBytes(StandardCharsets.UTF_8);
        send(exchange, c == null ? 404 : 200, page);
    }

    /** find_address: the addresses whose full name holds every word of addr; geocode: the nearest one. */
    private void handleAddress(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Map<String, String> query = query(exchange);
            query.put("path", exchange.getRequestURI().getPath());
            addressRequests.add(query);
            JSONObject data = new JSONObject();
            if (exchange.getRequestURI().getPath().endsWith("/geocode")) {
                Address near = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
                data.put("name", near.name).put("full_name", near.fullName).put("lat", near.lat).put("lon", near.lon);
            } else {
                JSONArray addrs = new JSONArray();
                for (Address a : find(String.valueOf(query.get("addr"))))
                    addrs.put(new JSONObject().put("id", a.id).put("name", a.name).put("fullname", a.fullName)
                            .put("type", a.type).put("pos", new JSONObject().put("lat", a.lat).put("lon", a.lon)));
                data.put("addrs", addrs);
            }
            reply = ok(data).toString();
        } catch (Exception e) {
            reply = error(String.valueOf(e.getMessage())).toString();
        }
        byte[] out;
        try {
            out = AesCipher.getInstance().encrypt(reply, "", "").getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, 200, out);
    }

    List<Address> find(String text) {
        List<Address> found = new ArrayList<>();
        String[] words = text.toLowerCase().replace(',', ' ').trim().split("\\s+");
        synchronized (addresses) {
            for (Address a : addresses) {
                String full = a.fullName.toLowerCase();
                boolean all = true;
                for (String w : words)
                    all &= full.contains(w);
                if (all)
                    found.add(a);
            }
        }
        return found;
    }

    Address nearest(double lat, double lon) {
        Address best = null;
        synchronized (addresses) {
            for (Address a : addresses)
                if (best == null || Math.hypot(a.lat - lat, a.lon - lon) < Math.hypot(best.lat - lat, best.lon - lon))
                    best = a;
        }
        return best;
    }

    synchronized JSONObject answer(Map<String, String> in) throws JSONException {
        String method = in.get("method");
        Candidate c = in.get("uid") == null ? null : candidates.get(in.get("uid"));
        if ("init".equals(method)) {
            if (c == null || c.canceled || c.login != null) {
                c = new Candidate("cand" + (nextUid++));
                candidates.put(c.uid, c);
            }
            c.step = STEP_PHONE;
            return ok(phoneView(c));
        }
        if (c == null)
            return error("unknown candidate");
        int step = parseInt(in.get("step")), action = parseInt(in.get("action"));
        if (step != c.step)
            return error("step " + step + " is not the current step " + c.step);
        if (action == ACTION_CANCEL) {
            c.canceled = true;
            JSONObject data = new JSONObject().put("reg_canceled", true);
            return new JSONObject().put("flag", true).put("data", data);
        }
        if (action != ACTION_NEXT && !"sr_repeat".equals(method))
            return error("unknown action " + action);
        switch (step) {
        case STEP_PHONE:
            if (!"sr_single_value".equals(method) || digits(in.get("value")).length() < 10)
                return error("a phone number of at least 10 digits is needed");
            c.phone = in.get("value");
            c.step = STEP_FIELDS;
            return ok(fieldsView(c));
        case STEP_FIELDS:
            if (!"sr_muli_values".equals(method))
                return error("fields expected");
            int count = parseInt(in.get("count"));
            for (int i = 0; i < count; i++) {
                String item = in.get("item" + i);
                int colon = item == null ? -1 : item.indexOf(':');
                if (colon > 0)
                    c.fields.put(item.substring(0, colon), item.substring(colon + 1));
            }
            if (isBlank(c.fields.get("surname")) || isBlank(c.fields.get("name")))
                return error("surname and name are required");
            c.step = STEP_TEXT;
            return ok(textView(c));
        case STEP_TEXT:
            c.step = STEP_WEB;
            return ok(base(c, "web", STEP_WEB, "Agreement").put("info", new JSONObject()
                    .put("url", "http://127.0.0.1:" + getPort() + "/driverapi/agreement?uid=" + c.uid)));
        case STEP_WEB:
            c.step = STEP_PHOTO;
            return ok(photoView(c));
        case STEP_PHOTO:
            if (!"sr_photo".equals(method) || isBlank(in.get("photo")))
                return error("no photo");
            c.photo = Base64.getMimeDecoder().decode(in.get("photo"));
            // the photo is checked meanwhile: the app asks again (sr_repeat) every second until it is done
            c.step = STEP_CHECK;
            return ok(base(c, "text", STEP_CHECK, "Checking").put("info", new JSONObject().put("text", "Your photo is being checked."))
                    .put("repeat_request", new JSONObject().put("uid", c.uid).put("command", "check").put("process", PROCESS)
                            .put("step", STEP_CHECK).put("is_repeat", true).put("rtype", "periodical").put("interval", 1)));
        case STEP_CHECK:
            // the login is the phone's last six digits, the password is made from the uid and the name
            String d = digits(c.phone);
            c.login = d.substring(d.length() - 6);
            c.password = Integer.toHexString((c.uid + c.fields.get("surname")).hashCode() & 0xfffffff);
            JSONObject data = new JSONObject().put("reg_complited",
                    new JSONObject().put("login", c.login).put("password", c.password));
            return new JSONObject().put("flag", true).put("data", data);
        }
        return error("unknown step");
    }

    private static JSONObject base(Candidate c, String type, int step, String caption) throws JSONException {
        return new JSONObject().put("view_type", type).put("process", PROCESS).put("step", step)
                .put("success_id", ACTION_NEXT).put("cancel_id", ACTION_CANCEL).put("uid", c.uid)
                .put("caption", caption).put("success", "Next").put("cancel", "Cancel")
                .put("candidat_info", new JSONObject().put("uid", c.uid));
    }

    /** A service-desk chain: the driver's question (new_chain_and_ticket) and the support's answers to it. */
    public static class Ticket {
        public final int id, category;
        public final String member, message;
        public final Map<String, String> lines;
        /** answer id -> text; read: the answer ids the app marked read (reply_read). */
        public final Map<Integer, String> answers = Collections.synchronizedMap(new LinkedHashMap<>());
        public final List<Integer> read = Collections.synchronizedList(new ArrayList<>());

        Ticket(int id, int category, String member, String message, Map<String, String> lines) {
            this.id = id;
            this.category = category;
            this.member = member;
            this.message = message;
            this.lines = lines;
        }
    }

    /** The service desk's categories, id -> name (get_chain_categoryes). */
    public final Map<Integer, String> categories = Collections.synchronizedMap(new LinkedHashMap<>(Map.of(1, "Payments")));
    /** Every ticket sent, in order. */
    public final List<Ticket> tickets = Collections.synchronizedList(new ArrayList<>());
    private int nextServiceDeskId = 1;

    /** The support answers a ticket; get_reply hands the answer to the app until it is marked read. */
    public synchronized int answer(Ticket ticket, String text) {
        int id = 1000 + nextServiceDeskId++;
        ticket.answers.put(id, text);
        return id;
    }

    /** The service desk: bodies are "k=v\n" lines (newlines in values as "#-#"). */
    private synchronized void handleServiceDesk(HttpExchange exchange) throws IOException {
        Map<String, String> lines = new LinkedHashMap<>();
        for (String line : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0)
                lines.put(line.substring(0, eq), line.substring(eq + 1));
        }
        requests.add(lines);
        String path = exchange.getRequestURI().getPath(), member = lines.get("id_member");
        StringBuilder reply = new StringBuilder();
        try {
            if (path.equals("/get_chain_categoryes")) {
                // one "id=name" line per category
                for (Map.Entry<Integer, String> c : categories.entrySet())
                    reply.append(c.getKey()).append('=').append(c.getValue()).append('\n');
            } else if (path.equals("/new_chain_and_ticket")) {
                int category = parseInt(lines.get("id_class"));
                String message = unescape(lines.getOrDefault("message", ""));
                if (!categories.containsKey(category))
                    reply.append("ERROR=no such category\n");
                else if (isBlank(message))
                    reply.append("ERROR=empty message\n");
                else {
                    Ticket ticket = new Ticket(nextServiceDeskId++, category, member, message, lines);
                    tickets.add(ticket);
                    reply.append("id=").append(ticket.id).append('\n');
                }
            } else if (path.equals("/get_reply")) {
                // the member's chains with answers not yet marked read
                JSONArray replies = new JSONArray();
                for (Ticket t : tickets) {
                    JSONArray answers = new JSONArray();
                    for (Map.Entry<Integer, String> a : t.answers.entrySet())
                        if (!t.read.contains(a.getKey()))
                            answers.put(new JSONObject().put("id", a.getKey()).put("text", a.getValue().replace("\n", "#-#")));
                    if (String.valueOf(member).equals(t.member) && answers.length() > 0)
                        replies.put(new JSONObject().put("id", t.id).put("message", t.message.replace("\n", "#-#"))
                                .put("tickets", answers));
                }
                reply.append(ok(new JSONObject().put("replies", replies)));
            } else {
                // reply_read: ticket=answer ids, comma-separated
                int marked = 0;
                for (String id : lines.getOrDefault("ticket", "").split(","))
                    for (Ticket t : tickets)
                        if (t.answers.containsKey(parseInt(id)) && !t.read.contains(parseInt(id))) {
                            t.read.add(parseInt(id));
                            marked++;
                        }
                reply.append(marked > 0 ? ok(new JSONObject()) : error("no such answer"));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject phoneView(Candidate c) throws JSONException {
        return base(c, "field", STEP_PHONE, "Phone").put("info", new JSONObject().put("prompt", "Your phone")
                .put("hint", "phone number").put("val_type", "phone").put("val", "").put("id", "phone")
                .put("prefix", "+").put("mask", "").put("allow_empty", 0));
    }

    private static JSONObject fieldsView(Candidate c) throws JSONException {
        JSONArray items = new JSONArray()
                .put(item("surname", "Surname", "text", true))
                .put(item("name", "Name", "text", true))
                .put(item("car", "Car number", "text", false));
        return base(c, "list", STEP_FIELDS, "About you").put("info", new JSONObject().put("items", items));
    }

    private static JSONObject item(String id, String name, String type, boolean required) throws JSONException {
        return new JSONObject().put("id", id).put("name", name).put("type", type)
                .put("disallow_empty", required).put("default", "");
    }

    private static JSONObject textView(Candidate c) throws JSONException {
        return base(c, "text", STEP_TEXT, "Terms").put("info", new JSONObject()
                .put("text", c.fields.get("name") + ", next come the agreement and a photo of your driving licence."));
    }

    private static JSONObject photoView(Candidate c) throws JSONException {
        return base(c, "photo", STEP_PHOTO, "Driving licence").put("info", new JSONObject().put("id", "licence")
                .put("hint", "A photo of your driving licence").put("gallery", true)
                .put("img_size", 800).put("size_w", 800).put("size_h", 600));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("flag", true).put("data", data);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("flag", false).put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app writes each newline of a value as "#-#" and an existing "#-#" as "##--##". */
    static String unescape(String s) {
        return s.replace("##--##", "\u0000").replace("#-#", "\n").replace("\u0000", "#-#");
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
