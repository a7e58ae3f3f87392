// Backend stand-in for tests and local runs: the app's server, over the data of backend-data.json kept in memory.
package welritor.com.kooki.welritor.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's server: signup hands out auth tokens, every other call needs the auth_token and
 * email_id headers of a signed-in user. Lists come newest first, PAGE items at a time.
 */
public final class BackendServer implements HttpHandler {

    static final int PAGE = 5;
    /** Tracking answers the points of this many seconds before the asked time. */
    static final long TRACK_WINDOW = 900;

    private static JSONObject data;
    private static final Map<String, String> tokens = new HashMap<>();
    private static int customTripCount;

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend on http://localhost:" + port);
    }

    /** Starts on the port (0: a free one) with fresh data and answers the port. */
    public static synchronized int start(int port) throws IOException {
        reset();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new BackendServer());
        server.start();
        return server.getAddress().getPort();
    }

    /** Reloads the data file and ends every sign-in. */
    public static synchronized void reset() {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-data.json")) {
            data = new JSONObject(new String(read(in), StandardCharsets.UTF_8));
            resolveAgo(data, now());
            data.put("customTrips", new JSONArray());
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        tokens.clear();
        customTripCount = 0;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject answer;
        try {
            synchronized (BackendServer.class) {
                answer = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), ex);
            }
        } catch (Status s) {
            code = s.code;
            answer = message(s.getMessage());
        } catch (JSONException | NumberFormatException e) {
            code = 400;
            answer = message(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static JSONObject route(String call, HttpExchange ex) throws IOException, JSONException {
        if (call.equals("POST /api/auth/users/android/social/signup")) return signup(body(ex));

        String token = ex.getRequestHeaders().getFirst("auth_token");
        String email = ex.getRequestHeaders().getFirst("email_id");
        if (token == null || email == null || !email.equals(tokens.get(token))) throw new Status(401, "not signed in");
        Matcher r;

        if (call.equals("POST /api/auth/users/android/social/logout")) {
            tokens.remove(token);
            return message("logged out");
        }
        if (call.equals("PUT /api/users/android/social/update/mobileNumber")) {
            JSONObject user = find("users", "email", email);
            user.put("mobileNumber", body(ex).getString("mobileNumber"));
            return new JSONObject().put("email_id", email).put("mobileNumber", user.getString("mobileNumber"));
        }
        if (call.equals("GET /api/devices")) {
            JSONArray devices = new JSONArray();
            for (JSONObject d : list("devices")) if (d.getString("userRef").equals(email)) devices.put(d);
            return new JSONObject().put("devices", devices);
        }
        if (call.equals("POST /api/devices")) {
            JSONObject posted = body(ex);
            if (find("devices", "_id", posted.getString("_id")) != null) throw new Status(409, "device already registered");
            JSONObject d = new JSONObject().put("_id", posted.getString("_id")).put("userRef", email)
                    .put("isRunning", false).put("isInitialized", false).put("hasGPS", false)
                    .put("vehicleRef", posted.getJSONObject("vehicleRef"));
            data.getJSONArray("devices").put(d);
            return new JSONObject().put("device", d);
        }
        if ((r = on(call, "GET /api/devices/([^/]+)/(.+)")) != null) return device(ownDevice(email, r.group(1)), r.group(2));
        if ((r = on(call, "GET /api/trips/device/([^/]+)/(get/shared/)?from/([^/]+)/to/([^/]+)")) != null) {
            String deviceId = ownDevice(email, r.group(1)).getString("_id");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject t : list("trips"))
                if (t.getString("deviceRef").equals(deviceId) && (r.group(2) == null || !t.getString("sharedWith").equals("none"))
                        && within(t.getLong("tripStartTimestamp"), r.group(3), r.group(4))) found.add(t);
            return new JSONObject().put("trips", new JSONArray(newestFirst(found, "tripStartTimestamp")));
        }
        if ((r = on(call, "GET /api/trips/([^/]+)")) != null) {
            JSONObject t = find("trips", "_id", r.group(1));
            if (t == null || (!owns(email, t) && t.getString("sharedWith").equals("none"))) throw new Status(404, "no such trip");
            return new JSONObject().put("trip", t);
        }
        if ((r = on(call, "POST /api/trips/([^/]+)/share/(public|none)")) != null) {
            JSONObject t = find("trips", "_id", r.group(1));
            if (t == null || !owns(email, t)) throw new Status(404, "no such trip");
            JSONObject share = body(ex);
            t.put("sharedWith", r.group(2)).put("rating", share.getString("rating"))
                    .put("description", share.getString("description")).put("sharedAt", String.valueOf(now()));
            return new JSONObject().put("trip", t);
        }
        if ((r = on(call, "GET /api/socialFeed/time/(\\d+)/(past|new)")) != null) return feed(Long.parseLong(r.group(1)), r.group(2).equals("past"));
        throw new Status(404, "not found");
    }

    /** Signup finds the user by email or makes one from the posted body. */
    private static JSONObject signup(JSONObject posted) throws JSONException {
        String email = posted.getString("email");
        JSONObject user = find("users", "email", email);
        if (user == null) {
            user = new JSONObject().put("email", email).put("firstName", posted.optString("firstName"))
                    .put("lastName", posted.optString("lastName")).put("profileImageURL", posted.optString("profileImageURL"))
                    .put("mobileNumber", "NA");
            data.getJSONArray("users").put(user);
        }
        if (user.optBoolean("blocked")) throw new Status(401, "account blocked");
        String token = UUID.randomUUID().toString();
        tokens.put(token, email);
        return new JSONObject().put("email_id", email).put("auth_token", token).put("mobileNumber", user.getString("mobileNumber"));
    }

    private static JSONObject device(JSONObject d, String what) throws JSONException {
        String id = d.getString("_id");
        JSONObject running = find("customTrips", "deviceRef", id);
        Matcher r;
        if (what.equals("is/initialized")) {
            return new JSONObject().put("isInitialized", d.getBoolean("isInitialized")).put("hasGPS", d.getBoolean("hasGPS"));
        }
        if (what.equals("is/running")) {
            return new JSONObject().put("isRunning", d.getBoolean("isRunning")).putOpt("currentStatus", d.optJSONObject("currentStatus"));
        }
        if ((r = Pattern.compile("time/(\\d+)/tracking").matcher(what)).matches()) {
            long time = Long.parseLong(r.group(1));
            JSONArray points = new JSONArray();
            for (JSONObject p : track(id, time - TRACK_WINDOW, time)) points.put(p);
            String last = points.length() > 0 ? points.getJSONObject(points.length() - 1).getString("ts")
                    : d.has("currentStatus") ? d.getJSONObject("currentStatus").getString("ts") : "NA";
            return new JSONObject().put("lastUpdatedAt", last).put("points", points);
        }
        if (what.equals("get/custom/trips")) {
            JSONArray trips = new JSONArray();
            if (running != null) trips.put(running);
            return new JSONObject().put("trips", trips);
        }
        if (what.equals("trip/start")) {
            if (running == null) {
                running = new JSONObject().put("deviceRef", id).put("tripStartTimestamp", String.valueOf(now()));
                data.getJSONArray("customTrips").put(running);
            }
            return new JSONObject().put("trip", running);
        }
        if (what.equals("trip/end")) {
            if (running == null) throw new Status(404, "no custom trip running");
            remove("customTrips", running);
            JSONObject trip = customTrip(d, running.getLong("tripStartTimestamp"), now());
            data.getJSONArray("trips").put(trip);
            return new JSONObject().put("trip", trip);
        }
        throw new Status(404, "not found");
    }

    /** A custom trip: the tracked points of its time, or the car's last position. */
    private static JSONObject customTrip(JSONObject d, long start, long end) throws JSONException {
        List<JSONObject> route = track(d.getString("_id"), start, end);
        JSONObject status = d.optJSONObject("currentStatus");
        if (route.isEmpty() && status != null && status.has("gps")) route.add(status.getJSONObject("gps"));
        JSONArray gpsArray = new JSONArray();
        double km = 0;
        for (int i = 0; i < route.size(); i++) {
            gpsArray.put(new JSONObject().put("lat", route.get(i).getString("lat")).put("lng", route.get(i).getString("lng")));
            if (i > 0) km += distanceKm(route.get(i - 1), route.get(i));
        }
        JSONObject gps = new JSONObject().put("gpsArray", gpsArray).put("gpsTripDistanceKms", String.format(Locale.US, "%.1f", km))
                .put("gpsAvgSpeedKmph", end > start ? String.format(Locale.US, "%.1f", km * 3600 / (end - start)) : "NA");
        JSONObject nowhere = new JSONObject();
        gps.put("startPoint", point(route.isEmpty() ? nowhere : route.get(0))).put("endPoint", point(route.isEmpty() ? nowhere : route.get(route.size() - 1)));
        JSONObject obd = new JSONObject().put("obdTripDistanceKms", "NA").put("obdAvgSpeedKmph", "NA").put("topSpeedKmph", "NA")
                .put("fuelConsumed", "NA").put("mileage", "NA").put("hardAccelerationCount", "NA").put("hardBreakingCount", "NA");
        long s = end - start;
        String duration = (s >= 86400 ? s / 86400 + " days " : "") + s % 86400 / 3600 + " hrs " + s % 3600 / 60 + " mins";
        return new JSONObject().put("_id", d.getString("_id") + "-custom-" + ++customTripCount).put("deviceRef", d.getString("_id"))
                .put("tripStartTimestamp", String.valueOf(start)).put("tripEndTimestamp", String.valueOf(end))
                .put("durationHumanized", duration).put("sharedWith", "none").put("rating", "NA").put("description", "")
                .put("gps", gps).put("obd", obd);
    }

    /** Articles, videos and every publicly shared trip, as of their created time (seconds). */
    private static JSONObject feed(long time, boolean past) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        List<JSONObject> items = list("socialFeeds");
        for (JSONObject t : list("trips")) {
            if (t.getString("sharedWith").equals("none")) continue;
            JSONObject device = find("devices", "_id", t.getString("deviceRef"));
            items.add(new JSONObject(t.toString()).put("type", "trip").put("carNickName", device.getJSONObject("vehicleRef").getString("nickName"))
                    .put("created", t.optString("sharedAt", t.getString("tripEndTimestamp"))));
        }
        for (JSONObject item : items) {
            long created = item.getLong("created");
            if (past ? created < time : created > time) found.add(item);
        }
        // an older page goes down from the time, a newer one up from it; both come newest first
        List<JSONObject> page = newestFirst(found, "created");
        if (!past) page = found.subList(Math.max(0, found.size() - PAGE), found.size());
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray feeds = new JSONArray();
        for (JSONObject item : page) feeds.put(new JSONObject(item.toString()).put("created", iso.format(new Date(item.getLong("created") * 1000))));
        return new JSONObject().put("socialFeeds", feeds);
    }

    private static List<JSONObject> newestFirst(List<JSONObject> items, final String key) {
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Long.compare(b.optLong(key), a.optLong(key));
            }
        });
        return items.subList(0, Math.min(PAGE, items.size()));
    }

    /** "NA" leaves a bound open; from is inclusive, to exclusive. */
    private static boolean within(long time, String from, String to) {
        return (from.equals("NA") || time >= Long.parseLong(from)) && (to.equals("NA") || time < Long.parseLong(to));
    }

    private static List<JSONObject> track(String deviceId, long from, long to) throws JSONException {
        List<JSONObject> points = new ArrayList<>();
        JSONArray all = data.getJSONObject("tracking").optJSONArray(deviceId);
        for (int i = 0; all != null && i < all.length(); i++) {
            long ts = all.getJSONObject(i).getLong("ts");
            if (ts >= from && ts <= to) points.add(all.getJSONObject(i));
        }
        return points;
    }

    private static JSONObject point(JSONObject p) throws JSONException {
        return new JSONObject().put("shortPlace", p.optString("shortPlace", "NA")).put("lat", p.optString("lat", "NA")).put("lng", p.optString("lng", "NA"));
    }

    private static double distanceKm(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("lat")), lat2 = Math.toRadians(b.getDouble("lat"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    private static JSONObject ownDevice(String email, String id) throws JSONException {
        JSONObject d = find("devices", "_id", id);
        if (d == null || !d.getString("userRef").equals(email)) throw new Status(404, "no such device");
        return d;
    }

    private static boolean owns(String email, JSONObject trip) throws JSONException {
        JSONObject d = find("devices", "_id", trip.getString("deviceRef"));
        return d != null && d.getString("userRef").equals(email);
    }

    private static List<JSONObject> list(String name) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        JSONArray all = data.getJSONArray(name);
        for (int i = 0; i < all.length(); i++) items.add(all.getJSONObject(i));
        return items;
    }

    private static JSONObject find(String name, String key, String value) throws JSONException {
        for (JSONObject item : list(name)) if (value.equals(item.optString(key))) return item;
        return null;
    }

    private static void remove(String name, JSONObject item) throws JSONException {
        List<JSONObject> rest = list(name);
        rest.remove(item);
        data.put(name, new JSONArray(rest));
    }

    /** Turns every key "xAgo" (seconds before now) into "x" (epoch seconds, as text). */
    private static void resolveAgo(Object node, long now) throws JSONException {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) resolveAgo(((JSONArray) node).get(i), now);
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                String key = names.getString(i);
                if (key.endsWith("Ago")) o.put(key.substring(0, key.length() - 3), String.valueOf(now - o.getLong(key))).remove(key);
                else resolveAgo(o.get(key), now);
            }
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JSONObject body(HttpExchange ex) throws IOException, JSONException {
        return new JSONObject(new String(read(ex.getRequestBody()), StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Matcher on(String call, String route) {
        Matcher r = Pattern.compile(route).matcher(call);
        return r.matches() ? r : null;
    }

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An answer other than 200. */
    private static final class Status extends RuntimeException {
        final int code;

        Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
