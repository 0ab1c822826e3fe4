// Stand-in for the io.adrop.ads SDK's ad service (a GraphQL endpoint over HTTP POST), which cannot
// be had here. It answers the SDK's four operations from the request and its own in-memory data:
// GetRemoteConfig (the display template and the active switch), RequestAd (an ad of the asked unit,
// "no fill" as null for a unit it does not know), RequestAds (the unit's list, for the popup) and
// Invoke (records each event); it also serves the creatives' and the access point's images
// (GET /public/<name>.png: a small solid-colour PNG of its own). Run: ./serve adrop.server.AdServer [port]; point the SDK at it with
// -Dadrop.server.url=http://127.0.0.1:<port>/graphql
package adrop.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class AdServer {
    public static final String MACRO = "<%= data.markup %>";

    /** One creative of a unit: its id, the SDK's format number and its content. */
    public static final class Creative {
        public final String id;
        public final int format;
        public final String creative;
        public final JsonObject fields = new JsonObject();

        public Creative(String id, int format, String creative) {
            this.id = id;
            this.format = format;
            this.creative = creative;
        }
    }

    /** One received Invoke: the event as the SDK sent it. */
    public static final class Event {
        public final String appKey, event, value;
        public final long createdAt;

        Event(String appKey, String event, String value, long createdAt) {
            this.appKey = appKey;
            this.event = event;
            this.value = value;
            this.createdAt = createdAt;
        }

        @Override
        public String toString() {
            return event + " " + value;
        }
    }

    private final HttpServer server;
    private final Map<String, List<Creative>> units = new LinkedHashMap<>();
    private final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    private final List<String> operations = Collections.synchronizedList(new ArrayList<>());
    private final List<String> authorizations = Collections.synchronizedList(new ArrayList<>());
    private final List<String> images = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean active = true;
    private volatile String displayTag = "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body>" + MACRO + "</body></html>";
    private int served;

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.createContext("/public/", this::image);
    }

    /** Starts on 127.0.0.1 at a free port (tests). */
    public static AdServer start() throws IOException {
        AdServer s = new AdServer(0);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return base() + "/graphql";
    }

    /** Where the images are (setting adrop.storage.url): base() + "/public/<name>.png". */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a creative to a unit (a unit with several is the popup's list). */
    public synchronized Creative addCreative(String unitId, String creativeId, int format, String creative) {
        Creative c = new Creative(creativeId, format, creative);
        units.computeIfAbsent(unitId, k -> new ArrayList<>()).add(c);
        return c;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDisplayTag(String displayTag) {
        this.displayTag = displayTag;
    }

    public List<Event> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The operation names received, in order. */
    public List<String> operations() {
        synchronized (operations) {
            return new ArrayList<>(operations);
        }
    }

    /** The Authorization headers received, in order. */
    public List<String> authorizations() {
        synchronized (authorizations) {
            return new ArrayList<>(authorizations);
        }
    }

    /** The image paths served, in order. */
    public List<String> images() {
        synchronized (images) {
            return new ArrayList<>(images);
        }
    }

    /** A 4x3 PNG of one colour, taken from its name. */
    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        images.add(path);
        byte[] body = new byte[0];
        int status = 404;
        if (path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(path.hashCode()).getRGB();
            for (int y = 0; y < 3; y++) for (int x = 0; x < 4; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            body = out.toByteArray();
            status = 200;
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            JsonObject request = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            String name = request.has("operationName") ? request.get("operationName").getAsString() : "";
            JsonObject variables = request.has("variables") && request.get("variables").isJsonObject()
                    ? request.getAsJsonObject("variables") : new JsonObject();
            JsonObject input = variables.has("input") && variables.get("input").isJsonObject()
                    ? variables.getAsJsonObject("input") : new JsonObject();
            operations.add(name);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            authorizations.add(auth == null ? "" : auth);
            JsonObject data = new JsonObject();
            switch (name) {
                case "GetRemoteConfig":
                    data.add("getRemoteConfig", remoteConfig());
                    break;
                case "RequestAd":
                    data.add("requestAd", requestAd(text(input, "unitId")));
                    break;
                case "RequestAds":
                    data.add("requestAds", requestAds(text(input, "unitId")));
                    break;
                case "Invoke":
                    events.add(new Event(text(input, "appKey"), text(input, "event"), text(input, "value"),
                            input.has("createdAt") ? input.get("createdAt").getAsLong() : 0));
                    JsonObject result = new JsonObject();
                    result.addProperty("message", "ok");
                    data.add("invoke", result);
                    break;
                default:
                    throw new IllegalArgumentException("unknown operation " + name);
            }
            answer = new JsonObject();
            answer.add("data", data);
        } catch (RuntimeException e) {
            status = 400;
            answer = new JsonObject();
            JsonArray errors = new JsonArray();
            JsonObject error = new JsonObject();
            error.addProperty("message", String.valueOf(e.getMessage()));
            errors.add(error);
            answer.add("errors", errors);
        }
        byte[] body = new GsonBuilder().serializeNulls().create().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private JsonObject remoteConfig() {
        JsonObject c = new JsonObject();
        c.addProperty("displayTag", displayTag);
        c.addProperty("displayTagMacro", MACRO);
        c.addProperty("active", active);
        c.addProperty("resAt", System.currentTimeMillis());
        return c;
    }

    /** The ad's id carries a serving number and the creative id: "<n>:ad_<creativeId>". */
    private synchronized JsonObject ad(Creative c) {
        JsonObject ad = c.fields.deepCopy();
        ad.addProperty("id", (++served) + ":ad_" + c.id);
        ad.addProperty("format", c.format);
        ad.addProperty("creative", c.creative);
        return ad;
    }

    private synchronized JsonElement requestAd(String unitId) {
        List<Creative> list = units.get(unitId);
        return list == null || list.isEmpty() ? JsonNull.INSTANCE : ad(list.get(0));
    }

    private synchronized JsonElement requestAds(String unitId) {
        List<Creative> list = units.get(unitId);
        if (list == null) return JsonNull.INSTANCE;
        JsonArray ads = new JsonArray();
        for (Creative c : list) ads.add(ad(c));
        return ads;
    }

    public static void main(String[] args) throws IOException {
        AdServer s = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        s.addCreative("PUBLIC_TEST_UNIT_ID_BANNER", "banner1", 1, "<a href='https://ads.example/landing'>Banner ad</a>");
        s.addCreative("PUBLIC_TEST_UNIT_ID_SPLASH", "splash1", 7, s.base() + "/public/splash1.png");
        Creative n = s.addCreative("PUBLIC_TEST_UNIT_ID_NATIVE", "native1", 4, "<a href='https://ads.example/landing'>Native ad</a>");
        n.fields.addProperty("headline", "Native headline");
        n.fields.addProperty("body", "Native body");
        n.fields.addProperty("icon", s.base() + "/public/icon.png");
        n.fields.addProperty("callToAction", "Open");
        n.fields.addProperty("destinationURL", "https://ads.example/landing");
        s.server.start();
        System.out.println("ad server stand-in at " + s.url());
    }
}
