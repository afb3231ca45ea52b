package com.syvovik.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoWSD;

/**
 * Stand-in for the queue service that the kiosk talks to (its hosts can't be had here): a small
 * working server for URLRequest's endpoints, HTTP and WebSocket on one loopback port, driven by
 * queue-server-data.json (a board, its staff, services in groups A to D with the numbers already
 * waiting, the languages and the app's current version).
 *
 * A login checks name, password and pincode (the board token) and issues a token; the staff
 * service's calls with an unknown token answer result -4. Each queue taken gets the next number
 * of its service's group (A001, A002, ...), the count waiting before it, the time and a QR value,
 * and every subscriber of the board (wsSubscribe.ashx) gets the waiting counts of A to D when it
 * subscribes and after each change. The version service (DeviceTracking) takes the token only to
 * say who asks, records each report, and serves a stand-in package for the download.
 *
 * Point the app at it with URLRequest.SERVER_URL = server.url().
 */
public class QueueServer extends NanoWSD {
    private static final Gson gson = new Gson();
    private static final String JSON = "application/json; charset=utf-8";
    private static final int RESULT_SUCCESS = 1, RESULT_FAILED = 0, RESULT_ERROR_PARAMETER = -1, RESULT_TOKEN_INVALID = -4;

    public final Data data;
    /** the reports of updateVersionInfo, in order */
    public final List<JsonObject> updateReports = new CopyOnWriteArrayList<>();
    private final Map<String, Staff> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> issued = new HashMap<>();
    private final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();

    public static class Data {
        public Board board;
        public List<Staff> staff;
        /** the numbers already waiting in each group, A to D */
        public LinkedHashMap<String, Integer> groups;
        public List<JsonObject> services;
        public List<JsonObject> languages;
        public Version version;
    }

    public static class Board {
        public String board_token, board_name, location_name, printer_text;
    }

    public static class Staff {
        public String login_name, password, user_type;
        public int counter_no;
    }

    public static class Version {
        public String app_name, version, file;
    }

    /**
     * A server on a free loopback port, with the data of queue-server-data.json.
     */
    public QueueServer() {
        super("127.0.0.1", 0);
        data = gson.fromJson(new InputStreamReader(QueueServer.class.getResourceAsStream("/queue-server-data.json"),
                StandardCharsets.UTF_8), Data.class);
        for (Map.Entry<String, Integer> group : data.groups.entrySet()) {
            issued.put(group.getKey(), group.getValue());
        }
    }

    /**
     * Starts serving; WebSocket connections stay open however long they are quiet.
     */
    public QueueServer begin() throws IOException {
        start(0, true);
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + getListeningPort();
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        String uri = session.getUri();
        if (uri.contains("/download/")) {
            return download(uri.substring(uri.lastIndexOf('/') + 1));
        }
        JsonObject request;
        try {
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            request = files.containsKey("postData") ? gson.fromJson(files.get("postData"), JsonObject.class) : new JsonObject();
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", "unreadable request: " + e.getMessage());
        }
        JsonObject answer;
        if (uri.endsWith("/reqLogin.ashx")) {
            answer = login(request);
        } else if (uri.endsWith("/reqServiceList.ashx")) {
            answer = serviceList(request);
        } else if (uri.endsWith("/reqBoardDetail.ashx")) {
            answer = boardDetail(request);
        } else if (uri.endsWith("/submitQueueByService.ashx")) {
            answer = submitQueue(request);
        } else if (uri.endsWith("/reqCurrentVersion")) {
            answer = currentVersion(request);
        } else if (uri.endsWith("/updateVersionInfo")) {
            updateReports.add(request);
            answer = returnCode("0000", "Success");
        } else if (uri.endsWith("/ReqLanguage")) {
            answer = returnCode("0000", "Success");
            answer.add("lstLanguage", gson.toJsonTree(data.languages));
        } else {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no endpoint " + uri);
        }
        return newFixedLengthResponse(Response.Status.OK, JSON, answer.toString());
    }

    private JsonObject login(JsonObject request) {
        String loginName = text(request, "login_name"), password = text(request, "password");
        String boardToken = text(request, "board_token");
        if (loginName.isEmpty() || password.isEmpty() || boardToken.isEmpty()) {
            return result(RESULT_ERROR_PARAMETER, "Please enter username, password and pincode");
        }
        Staff staff = staff(loginName);
        if (staff == null || !staff.password.equals(password) || !data.board.board_token.equals(boardToken)) {
            return result(RESULT_FAILED, "Invalid username, password or pincode");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), staff);
        JsonObject answer = result(RESULT_SUCCESS, "Success");
        answer.addProperty("user_token", token.toString());
        answer.addProperty("user_type", staff.user_type);
        answer.addProperty("counter_no", staff.counter_no);
        answer.addProperty("location_name", data.board.location_name);
        answer.addProperty("printer_logo_url", "");
        answer.addProperty("printer_text", data.board.printer_text);
        return answer;
    }

    private JsonObject serviceList(JsonObject request) {
        if (!tokens.containsKey(text(request, "user_token"))) {
            return result(RESULT_TOKEN_INVALID, "Token invalid");
        }
        List<JsonObject> services = new ArrayList<>();
        synchronized (issued) {
            for (JsonObject service : data.services) {
                JsonObject copy = service.deepCopy();
                copy.addProperty("queue_waiting", data.groups.get(service.get("prefix").getAsString()));
                services.add(copy);
            }
        }
        JsonObject answer = result(RESULT_SUCCESS, "Success");
        answer.add("service_list", gson.toJsonTree(services));
        return answer;
    }

    private JsonObject boardDetail(JsonObject request) {
        if (!tokens.containsKey(text(request, "user_token"))) {
            return result(RESULT_TOKEN_INVALID, "Token invalid");
        }
        String boardToken = text(request, "board_token");
        if (!boardToken.isEmpty() && !boardToken.equals(data.board.board_token)) {
            return result(RESULT_ERROR_PARAMETER, "No board " + boardToken);
        }
        JsonObject answer = result(RESULT_SUCCESS, "Success");
        answer.addProperty("board_name", data.board.board_name);
        answer.addProperty("location_name", data.board.location_name);
        answer.addProperty("printer_text", data.board.printer_text);
        return answer;
    }

    /**
     * The queue goes to the group of the first service chosen.
     */
    private JsonObject submitQueue(JsonObject request) {
        if (!tokens.containsKey(text(request, "user_token"))) {
            return result(RESULT_TOKEN_INVALID, "Token invalid");
        }
        JsonObject service = null;
        String first = text(request, "service_list").split(",")[0].trim();
        for (JsonObject candidate : data.services) {
            if (candidate.get("service_id").getAsString().equals(first)) {
                service = candidate;
            }
        }
        if (service == null) {
            return result(RESULT_ERROR_PARAMETER, "No service " + first);
        }
        String group = service.get("prefix").getAsString();
        JsonObject answer = result(RESULT_SUCCESS, "Success");
        synchronized (issued) {
            int number = issued.get(group) + 1;
            issued.put(group, number);
            int waiting = data.groups.get(group);
            data.groups.put(group, waiting + 1);
            Date now = new Date();
            answer.addProperty("queue_number", String.format(Locale.US, "%s%03d", group, number));
            answer.addProperty("number_of_waiting", waiting);
            answer.addProperty("queue_datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
            answer.addProperty("qr_code", String.format(Locale.US, "%s%s%03d%s", data.board.board_token,
                    group, number, new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(now)));
        }
        broadcast();
        return answer;
    }

    private JsonObject currentVersion(JsonObject request) {
        if (!data.version.app_name.equals(text(request, "app_name"))) {
            return returnCode("0001", "Unknown app " + text(request, "app_name"));
        }
        JsonObject info = new JsonObject();
        info.addProperty("version", data.version.version);
        info.addProperty("file_url", url() + "/DeviceTracking/App/download/" + data.version.file);
        JsonObject answer = returnCode("0000", "Success");
        answer.add("version_info", info);
        return answer;
    }

    /**
     * A stand-in package: the app's name and version, repeated to 64 KiB.
     */
    private Response download(String file) {
        if (!file.equals(data.version.file)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no file " + file);
        }
        byte[] line = (data.version.app_name + " " + data.version.version + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[64 * 1024];
        for (int i = 0; i < body.length; i++) {
            body[i] = line[i % line.length];
        }
        return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
                new ByteArrayInputStream(body), body.length);
    }

    private String counts() {
        JsonObject counts = new JsonObject();
        counts.addProperty("status_type", 1);
        synchronized (issued) {
            for (Map.Entry<String, Integer> group : data.groups.entrySet()) {
                counts.addProperty("count_" + group.getKey(), group.getValue());
            }
        }
        return counts.toString();
    }

    private void broadcast() {
        String counts = counts();
        for (Subscriber subscriber : subscribers) {
            subscriber.sendQuietly(counts);
        }
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession handshake) {
        return new Subscriber(handshake);
    }

    /**
     * A kiosk that follows the board: board_token and the staff member's login name (user_token).
     */
    private class Subscriber extends WebSocket {
        Subscriber(IHTTPSession handshake) {
            super(handshake);
        }

        @Override
        protected void onOpen() {
            Map<String, List<String>> parameters = getHandshakeRequest().getParameters();
            if (!getHandshakeRequest().getUri().endsWith("/wsSubscribe.ashx")
                    || !data.board.board_token.equals(first(parameters.get("board_token")))
                    || staff(first(parameters.get("user_token"))) == null) {
                try {
                    close(WebSocketFrame.CloseCode.PolicyViolation, "not a subscriber of this board", false);
                } catch (IOException ignored) {
                }
                return;
            }
            subscribers.add(this);
            sendQuietly(counts());
        }

        @Override
        protected void onClose(WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            subscribers.remove(this);
        }

        @Override
        protected void onMessage(WebSocketFrame message) {
        }

        @Override
        protected void onPong(WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            subscribers.remove(this);
        }

        void sendQuietly(String message) {
            try {
                send(message);
            } catch (IOException e) {
                subscribers.remove(this);
            }
        }
    }

    private Staff staff(String loginName) {
        for (Staff staff : data.staff) {
            if (staff.login_name.equals(loginName)) {
                return staff;
            }
        }
        return null;
    }

    private static String first(List<String> values) {
        return values == null || values.isEmpty() ? "" : values.get(0);
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "";
    }

    private static JsonObject result(int result, String description) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("result_desc", description);
        return answer;
    }

    private static JsonObject returnCode(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("return_code", code);
        answer.addProperty("return_message", message);
        return answer;
    }
}
