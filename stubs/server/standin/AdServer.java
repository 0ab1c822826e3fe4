// Stand-in for the ad server of the ad library kr.co.raltetro.adlib (an outside ad service): a plain
// JDK HTTP server. POST /rtb/?apikey=KEY takes the library's JSON bid request and answers with one
// bid made from it: seatbid[0].bid[0].adm is an HTML banner of the requested size, or VAST XML when
// the request asks for video. It serves the banner's creative (a PNG of that size) and the video the
// VAST names (a tiny file it makes), and records every tracking and click call it gets. A key it
// does not know gets "no ad" ({"seatbid":[]}).
// Run: ./serve standin.AdServer [port] [key ...]   (defaults: 8091, key "demo-key")
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdServer {
    /** Length and skip offset of the video ads it makes. */
    public static final String DURATION = "00:00:04", SKIP_OFFSET = "00:00:02";

    private final HttpServer server;
    private final Set<String> keys;
    private final String base;
    private final AtomicInteger bids = new AtomicInteger();
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<>());

    public AdServer(int port, String... keys) throws IOException {
        this.keys = new HashSet<>(Arrays.asList(keys));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        server.createContext("/rtb/", this::bid);
        server.createContext("/creative.png", this::creative);
        server.createContext("/media/", ex -> send(ex, 200, "video/mp4", mp4()));
        server.createContext("/track/", this::track);
        server.createContext("/click/", this::track);
        server.start();
    }

    /** In-process start for tests: 127.0.0.1 on a free port. */
    public static AdServer start(String... keys) throws IOException {
        return new AdServer(0, keys);
    }

    public String url() { return base; }

    /** Bids made so far (no-ad answers do not count). */
    public int bids() { return bids.get(); }

    /** The tracking and click calls received, as "track/start", "click/1", ... */
    public List<String> tracked() {
        synchronized (tracked) { return new ArrayList<>(tracked); }
    }

    public void stop() { server.stop(0); }

    private void bid(HttpExchange ex) throws IOException {
        String query = String.valueOf(ex.getRequestURI().getQuery());
        String key = query.startsWith("apikey=") ? query.substring(7) : "";
        JsonObject req = JsonParser.parseReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        JsonArray seatbid = new JsonArray();
        answer.add("seatbid", seatbid);
        if (req.has("id")) answer.addProperty("id", req.get("id").getAsString());
        JsonObject imp = req.getAsJsonArray("imp").get(0).getAsJsonObject();
        boolean video = imp.has("video");
        JsonObject size = imp.getAsJsonObject(video ? "video" : "banner");
        int w = size.get("w").getAsInt(), h = size.get("h").getAsInt();
        System.out.println("ad server: bid request key=" + key + " " + (video ? "video " : "banner ") + w + "x" + h);
        if (keys.contains(key)) {
            int n = bids.incrementAndGet();
            JsonObject bid = new JsonObject();
            bid.addProperty("id", String.valueOf(n));
            bid.addProperty("impid", imp.get("id").getAsString());
            bid.addProperty("price", imp.get("bidfloor").getAsDouble());
            bid.addProperty("adm", video ? vast(n, w, h) : html(n, w, h));
            bid.addProperty("w", w);
            bid.addProperty("h", h);
            JsonArray bidList = new JsonArray();
            bidList.add(bid);
            JsonObject seat = new JsonObject();
            seat.add("bid", bidList);
            seatbid.add(seat);
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private String html(int n, int w, int h) {
        return "<div id='ad-" + n + "' style='margin:0'><a href='" + base + "click/" + n + "'><img src='" + base
                + "creative.png?w=" + w + "&h=" + h + "' width='" + w + "' height='" + h + "'></a></div>";
    }

    /** VAST 3 inline linear ad; text elements carry no surrounding whitespace (the player reads them raw). */
    private String vast(int n, int w, int h) {
        String t = base + "track/";
        StringBuilder events = new StringBuilder();
        for (String e : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip"}) {
            events.append("<Tracking event=\"").append(e).append("\">").append(t).append(e).append("</Tracking>");
        }
        events.append("<Tracking event=\"progress\" offset=\"00:00:01.000\">").append(t).append("progress-1s</Tracking>");
        return "<VAST version=\"3.0\"><Ad id=\"" + n + "\"><InLine><AdSystem>standin</AdSystem><AdTitle>ad " + n + "</AdTitle>"
                + "<Impression><![CDATA[" + t + "impression]]></Impression><Creatives><Creative id=\"c" + n + "\" sequence=\"1\">"
                + "<Linear skipoffset=\"" + SKIP_OFFSET + "\"><Duration>" + DURATION + "</Duration><TrackingEvents>" + events
                + "</TrackingEvents><VideoClicks><ClickThrough>" + base + "click/" + n + "</ClickThrough>"
                + "<ClickTracking>" + t + "click</ClickTracking></VideoClicks><MediaFiles>"
                + "<MediaFile id=\"m" + n + "\" delivery=\"progressive\" type=\"video/mp4\" width=\"" + w + "\" height=\"" + h + "\">"
                + base + "media/ad-" + n + ".mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
    }

    private void creative(HttpExchange ex) throws IOException {
        String q = String.valueOf(ex.getRequestURI().getQuery());
        int w = Math.max(1, Math.min(2000, param(q, "w"))), h = Math.max(1, Math.min(2000, param(q, "h")));
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, 0x3366CC);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    private static int param(String query, String name) {
        for (String p : query.split("&")) {
            if (p.startsWith(name + "=")) {
                try { return Integer.parseInt(p.substring(name.length() + 1)); } catch (NumberFormatException e) { return 1; }
            }
        }
        return 1;
    }

    private void track(HttpExchange ex) throws IOException {
        String call = ex.getRequestURI().getPath().substring(1);
        tracked.add(call);
        System.out.println("ad server: tracked " + call);
        send(ex, 200, "text/plain", new byte[0]);
    }

    /** A minimal MP4 header (an ftyp box): enough to be fetched; the players here do not decode it. */
    private static byte[] mp4() {
        byte[] b = new byte[24];
        b[3] = 24;
        System.arraycopy("ftypisom\0\0\0\1isommp41".getBytes(StandardCharsets.US_ASCII), 0, b, 4, 20);
        return b;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8091;
        String[] keys = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[] {"demo-key"};
        AdServer s = new AdServer(port, keys);
        System.out.println("ad server on " + s.url() + " keys " + Arrays.toString(keys)
                + "; point the app at it with -Dadlib.server.url=" + s.url());
    }
}
