/*
 * Stand-in for the app's backend (its PHP API), which can't be had here. A small HTTP server on
 * 127.0.0.1 that does the backend's work for the calls the app makes, from one JSON data file:
 * the version row, the users, the admin settings and the games. One-time keys are printed to
 * standard output in place of the SMS that would carry them.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class Backend {

    /** The data file's tree; kept in memory, so a device bound at login stays bound while this runs. */
    public final JsonObject data;
    private final HttpServer server;
    /** The one-time keys sent, by mobile, as the SMS would carry them. */
    public final Map<String, String> keys = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Starts serving {@code dataFile} on 127.0.0.1:{@code port} (0 for a free port). */
    public Backend(Path dataFile, int port) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The API base to point the app at. */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String path = ex.getRequestURI().getPath();
        Object reply;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "getVer": reply = version(); break;
            case "usrLogin": reply = login(form); break;
            case "getAdmin": reply = withStatus(data.getAsJsonObject("admin").deepCopy()); break;
            case "createKey": reply = createKey(form.get("mobile")); break;
            case "dcreateKey": reply = checkKey(form.get("mobile"), form.get("otp")); break;
            case "getKgGames": reply = games(); break;
            default: reply = null;
        }
        byte[] body = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject version() {
        JsonObject v = data.getAsJsonObject("version");
        JsonObject r = answer("true", v.get("code").getAsString());
        r.add("api_sts", v.get("name"));
        r.add("api_limit", v.get("url"));
        r.add("dev_allow", v.get("dev_allow"));
        r.add("spares", v.get("spares"));
        r.add("slogan", v.get("slogan"));
        return r;
    }

    private JsonObject login(Map<String, String> form) {
        JsonObject user = user(form.get("mobile"));
        if (user == null) return answer("false", "No User");
        if (!user.get("password").getAsString().equals(form.get("password"))) {
            return answer("false", "Wrong password");
        }
        String device = form.getOrDefault("imei", "");
        JsonElement bound = user.get("device");
        if (bound == null || bound.getAsString().isEmpty()) {
            user.addProperty("device", device);
        } else if (!bound.getAsString().equals(device)) {
            return answer("false", "RegisterDevice");
        }
        JsonObject r = answer("true", "Welcome");
        r.add("wallet", user.get("wallet"));
        r.addProperty("token", UUID.randomUUID().toString());
        return r;
    }

    private JsonObject createKey(String mobile) {
        if (user(mobile) == null) return answer("false", "No account for this number");
        String key = String.format("%06d", random.nextInt(1_000_000));
        keys.put(mobile, key);
        System.out.println("SMS to " + mobile + ": your key is " + key);
        return answer("true", "Key sent");
    }

    private JsonObject checkKey(String mobile, String otp) {
        if (otp != null && otp.equals(keys.get(mobile))) {
            keys.remove(mobile);
            return answer("true", "Verified");
        }
        return answer("false", "Wrong OTP");
    }

    private JsonArray games() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject(), row = new JsonObject();
            row.add("gmnm", g.get("name"));
            row.add("gotym", g.get("open"));
            row.add("gctym", g.get("close"));
            row.add("offToday", g.get("offToday"));
            list.add(row);
        }
        return list;
    }

    private JsonObject user(String mobile) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject answer(String status, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("message", message);
        return r;
    }

    private static JsonObject withStatus(JsonObject o) {
        o.addProperty("status", "true");
        return o;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** Serves the data file given (default stubs/backend/data.json) on the port given (default 8080). */
    public static void main(String[] args) throws IOException {
        Backend b = new Backend(Path.of(args.length > 0 ? args[0] : "stubs/backend/data.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Backend stand-in on " + b.base());
    }
}
