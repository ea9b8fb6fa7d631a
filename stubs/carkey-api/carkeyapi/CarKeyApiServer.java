/*
 * The constructor reads the data file as a JSON array of user objects, keyed by their
 * phone_number, and binds one HttpServer context at the base path. handle strips the base, splits
 * the rest on "/" and checks in order: part count and POST method name (404), the HMAC over phone
 * plus the timestamp part (403), a known phone (404), then for POST a non-empty JSON object
 * holding that method's keys from REQUIRED (400); so a bad signature gets 403 even for an unknown
 * phone. GET sends the user's object back through Json.write, and an accepted exemption for a user
 * without parental_phone still gets 200, but with an error body. Json parses by recursive descent
 * over one cursor and turns every number into a Double; write prints whole doubles without a
 * fraction, so 5.0 goes out as 5. An empty answer is sent with length -1, meaning no body.
 */
package carkeyapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the CarKey API server (not to be had here), on loopback only. It answers the
 * routes that CarKeyApiManager calls, each signed with hex(HMAC-MD5(phone + timestamp, key)):
 *   GET  base/phone/ts/sig          the phone's configuration from the data file (404 when unknown)
 *   POST base/method/phone/ts/sig   exemption, autoreply, alert, register
 * A wrong signature gets 403. What the POST routes receive is kept and printed.
 * Run: java stubs/carkey-api/carkeyapi/CarKeyApiServer.java [settings] [data]
 * (defaults: src/main/assets/carkey_api.properties, whose primary_host gives the port and base
 * path, and stubs/carkey-api/users.json).
 */
public class CarKeyApiServer {

    private static final Map<String, List<String>> REQUIRED = Map.of(
            "exemption", List.of("reason", "event_timestamp"),
            "autoreply", List.of("phone_number", "message"),
            "alert", List.of("event", "event_timestamp"),
            "register", List.of("registration_id"));

    private final HttpServer mServer;
    private final String mBase;
    private final String mKey;
    private final Map<String, Map<String, Object>> mUsers = new LinkedHashMap<>();
    /** Each POST body that was accepted, as "method phone body". */
    private final List<String> mReceived = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        Path settingsFile = Path.of(args.length > 0 ? args[0] : "src/main/assets/carkey_api.properties");
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/carkey-api/users.json");
        CarKeyApiServer server = start(settingsFile, data);
        System.out.println("CarKey API stand-in on http://localhost:" + server.getPort() + server.mBase);
    }

    /** Serves on the port and base path of the settings' primary_host, with the settings' key. */
    public static CarKeyApiServer start(Path settingsFile, Path data) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = Files.newInputStream(settingsFile)) {
            settings.load(in);
        }
        URI primary = URI.create(settings.getProperty("primary_host"));
        return new CarKeyApiServer(primary.getPort(), primary.getPath(), settings.getProperty("key"), data);
    }

    @SuppressWarnings("unchecked")
    public CarKeyApiServer(int port, String base, String key, Path data) throws IOException {
        mBase = base;
        mKey = key;
        for (Object user : (List<Object>) new Json(Files.readString(data)).value()) {
            Map<String, Object> config = (Map<String, Object>) user;
            mUsers.put((String) config.get("phone_number"), config);
        }
        mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        mServer.createContext(base, this::handle);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public List<String> getReceived() {
        return mReceived;
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(mBase.length()).replaceAll("^/+", "").split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status;
        String answer = "";
        boolean get = exchange.getRequestMethod().equals("GET");
        if ((get && parts.length != 3) || (!get && (parts.length != 4 || !REQUIRED.containsKey(parts[0])))) {
            status = 404;
        } else {
            int at = get ? 0 : 1;
            String phone = parts[at];
            Map<String, Object> config = mUsers.get(phone);
            if (!parts[at + 2].equals(sign(phone + parts[at + 1]))) {
                status = 403;
            } else if (config == null) {
                status = 404;
            } else if (get) {
                status = 200;
                answer = Json.write(config);
            } else {
                Map<?, ?> request = body.isEmpty() ? null : (Map<?, ?>) new Json(body).value();
                if (request == null || !request.keySet().containsAll(REQUIRED.get(parts[0]))) {
                    status = 400;
                } else {
                    status = 200;
                    mReceived.add(parts[0] + " " + phone + " " + body);
                    answer = !parts[0].equals("exemption") || config.get("parental_phone") != null
                            ? "{\"success\":true}"
                            : "{\"error\":{\"code\":4,\"message\":\"parental phone is not configured\"}}";
                }
            }
        }
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body + " -> " + status);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(mKey.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A small JSON reader and writer: objects, arrays, strings, numbers, booleans and null. */
    static final class Json {
        private final String mText;
        private int mPos;

        Json(String text) {
            mText = text;
        }

        Object value() {
            skip();
            char c = mText.charAt(mPos);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                mPos++;
                while (!next('}')) {
                    skip();
                    String key = (String) value();
                    next(':');
                    map.put(key, value());
                    next(',');
                }
                return map;
            } else if (c == '[') {
                List<Object> list = new ArrayList<>();
                mPos++;
                while (!next(']')) {
                    list.add(value());
                    next(',');
                }
                return list;
            } else if (c == '"') {
                StringBuilder sb = new StringBuilder();
                while ((c = mText.charAt(++mPos)) != '"') {
                    if (c == '\\') {
                        c = mText.charAt(++mPos);
                        if (c == 'u') {
                            c = (char) Integer.parseInt(mText.substring(mPos + 1, mPos + 5), 16);
                            mPos += 4;
                        } else {
                            c = c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c == 'b' ? '\b' : c == 'f' ? '\f' : c;
                        }
                    }
                    sb.append(c);
                }
                mPos++;
                return sb.toString();
            }
            int start = mPos;
            while (mPos < mText.length() && ",}] \t\r\n".indexOf(mText.charAt(mPos)) < 0) {
                mPos++;
            }
            String word = mText.substring(start, mPos);
            return word.equals("null") ? null : word.equals("true") || word.equals("false")
                    ? Boolean.valueOf(word) : (Object) Double.valueOf(word);
        }

        private void skip() {
            while (mPos < mText.length() && Character.isWhitespace(mText.charAt(mPos))) {
                mPos++;
            }
        }

        private boolean next(char c) {
            skip();
            if (mPos < mText.length() && mText.charAt(mPos) == c) {
                mPos++;
                return true;
            }
            return false;
        }

        static String write(Object value) {
            if (value instanceof Map) {
                StringBuilder sb = new StringBuilder("{");
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
                }
                return sb.append('}').toString();
            } else if (value instanceof List) {
                StringBuilder sb = new StringBuilder("[");
                for (Object item : (List<?>) value) {
                    sb.append(sb.length() > 1 ? "," : "").append(write(item));
                }
                return sb.append(']').toString();
            } else if (value instanceof String) {
                StringBuilder sb = new StringBuilder("\"");
                for (char c : ((String) value).toCharArray()) {
                    sb.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
                }
                return sb.append('"').toString();
            } else if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                return String.valueOf(((Double) value).longValue());
            }
            return String.valueOf(value);
        }
    }
}
