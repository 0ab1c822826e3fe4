// Stand-in for the com.naver.gfpsdk ad servers, which cannot be had here. Each service is one context
// of the same HttpServer (add a context for a further call). It answers an ad tag URL
// (GET /vast?wrappers=N&ad=ID&duration=S) with a VAST document made from the request: with N > 0 a
// Wrapper whose VASTAdTagURI is the same URL with N - 1, else an InLine ad whose linear creative names
// media files of this server (GET /media/<name>.mp4: a small MP4 it writes itself; .png: a solid
// image), a companion, an AdChoices icon and trackers; every tracker points at GET /track/<event>,
// which records the call. The SDK's own two calls: POST /is/v2 (initialization) answers the providers
// the request lists that its publisher code has here, with the config (an error object for a code it does
// not know); GET /gfp/v1?u=UNIT (the ad call) answers the unit's ads, each with its adInfo and trackers
// (GET /track/gfp/<event>?unit=UNIT, recorded), and no ad for a unit it does not know. Run:
// ./serve gfp.server.GfpServer [port] (8096 by default); the SDK's address setting is
// -Dgfp.server.url=http://127.0.0.1:<port>
package gfp.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

public final class GfpServer {
    /** The publisher code it knows by default (the app manifest's com.naver.gfpsdk.PUBLISHER_CD). */
    public static final String PUBLISHER = "example-publisher";
    /** Its rewarded video ad unit. */
    public static final String REWARDED_UNIT = "example-rewarded";
    /** Its native ad units: a simple image banner, rich-media slots, a shopping-label template,
     *  a normal native ad, and a simple ad of a style the SDK does not know. */
    public static final String NATIVE_IMAGE_UNIT = "example-native-image", NATIVE_SLOTS_UNIT = "example-native-slots",
            NATIVE_LABEL_UNIT = "example-native-label", NATIVE_NORMAL_UNIT = "example-native-normal",
            NATIVE_UNKNOWN_UNIT = "example-native-unknown";
    private final HttpServer server;
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<>());
    private final List<String> served = Collections.synchronizedList(new ArrayList<>());
    private final List<JsonObject> initRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> adCalls = Collections.synchronizedList(new ArrayList<>());
    /** Publisher code -> the provider types (render type values) it has. */
    public final Map<String, List<String>> publishers = new LinkedHashMap<>();
    /** Publisher code -> the render types its initialization names invalid (none when absent). */
    public final Map<String, List<String>> invalidRenderTypes = new LinkedHashMap<>();
    /** Ad unit -> its ads (the ad objects of the ad-call reply, made from the unit). */
    public final Map<String, Function<String, JsonArray>> units = new LinkedHashMap<>();
    private final long configMillis = System.currentTimeMillis();

    public GfpServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/vast", this::vast);
        server.createContext("/track/", this::track);
        server.createContext("/media/", this::media);
        server.createContext("/is/v2", this::initialization);
        server.createContext("/gfp/v1", this::adCall);
        publishers.put(PUBLISHER, List.of("SF", "GV", "NS", "NN"));
        units.put(REWARDED_UNIT, this::rewardedAd);
        for (String unit : List.of(NATIVE_IMAGE_UNIT, NATIVE_SLOTS_UNIT, NATIVE_LABEL_UNIT, NATIVE_NORMAL_UNIT, NATIVE_UNKNOWN_UNIT)) {
            units.put(unit, this::nativeAd);
        }
    }

    /** Starts on 127.0.0.1 at a free port (tests). */
    public static GfpServer start() throws IOException {
        GfpServer s = new GfpServer(0);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address (setting gfp.server.url). */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** An ad tag URL: an inline ad behind {@code wrappers} wrappers. */
    public String adTagUrl(int wrappers, String ad) {
        return base() + "/vast?wrappers=" + wrappers + "&ad=" + ad;
    }

    /** The tracking calls received, in order, as "event?query" (e.g. "impression?ad=a1&wrapper=2"). */
    public List<String> tracked() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }

    /** The paths of the VAST documents and media files served, in order. */
    public List<String> served() {
        synchronized (served) {
            return new ArrayList<>(served);
        }
    }

    /** The initialization requests received (their JSON bodies), in order. */
    public List<JsonObject> initRequests() {
        synchronized (initRequests) {
            return new ArrayList<>(initRequests);
        }
    }

    /** The ad calls received (their query parameters), in order. */
    public List<Map<String, String>> adCalls() {
        synchronized (adCalls) {
            return new ArrayList<>(adCalls);
        }
    }

    private void initialization(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                StandardCharsets.UTF_8)).getAsJsonObject();
        initRequests.add(request);
        String publisher = request.getAsJsonObject("context").get("publisherCd").getAsString();
        JsonObject reply = new JsonObject();
        List<String> types = publishers.get(publisher);
        if (types == null) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 4001);
            error.addProperty("message", "Unknown publisher code " + publisher);
            reply.add("error", error);
        } else {
            JsonArray providers = new JsonArray();
            for (var p : request.getAsJsonArray("providers")) {
                String type = p.getAsJsonObject().get("type").getAsString();
                if (!types.contains(type)) continue;
                JsonObject provider = new JsonObject();
                provider.addProperty("type", type);
                provider.addProperty("initPlaceId", publisher + "-" + type);
                providers.add(provider);
            }
            JsonObject logConfig = new JsonObject();
            logConfig.addProperty("crashReportEnable", false);
            reply.addProperty("uid", "user-" + Integer.toHexString(publisher.hashCode()));
            reply.add("providers", providers);
            reply.add("logConfig", logConfig);
            reply.addProperty("sdkInitLastUpdateMillis", configMillis);
            JsonArray invalid = new JsonArray();
            invalidRenderTypes.getOrDefault(publisher, List.of()).forEach(invalid::add);
            reply.add("invalidRenderTypes", invalid);
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void adCall(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        adCalls.add(q);
        String unit = q.getOrDefault("u", "");
        JsonObject reply = new JsonObject();
        Function<String, JsonArray> ads = units.get(unit);
        reply.add("ads", ads == null ? new JsonArray() : ads.apply(unit));
        if (ads == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", "No ad for unit " + unit);
            reply.add("error", error);
        }
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The trackers of an ad of the unit, one per event key of the SDK, on this server. */
    public JsonObject eventTracking(String unit) {
        JsonObject tracking = new JsonObject();
        for (String key : new String[] {"ackImpressions", "clicks", "completions", "mute", "attached", "renderedImpressions",
                "viewableImpressions", "loadErrors", "startErrors", "lazyRenderMediaFailed", "close", "vimp1px", "vimp100",
                "vimp100p", "bounce"}) {
            JsonArray urls = new JsonArray();
            urls.add(base() + "/track/gfp/" + key + "?unit=" + unit);
            tracking.add(key, urls);
        }
        return tracking;
    }

    /** A rewarded video ad (render type GV) whose adInfo holds its VAST (a 10 s inline ad of this server). */
    private JsonArray rewardedAd(String unit) {
        JsonObject reward = new JsonObject();
        reward.addProperty("closeButtonFlag", 1);
        reward.addProperty("rewardGrantSeconds", 5);
        reward.addProperty("preventLeaveFlag", 1);
        JsonObject privacy = new JsonObject();
        privacy.addProperty("url", base() + "/privacy?unit=" + unit);
        JsonObject adInfo = new JsonObject();
        adInfo.addProperty("vast", inline(unit, 10));
        adInfo.addProperty("timeoutMillis", 10_000);
        adInfo.addProperty("expireTime", 3_600_000);
        adInfo.addProperty("vastLoadTimeout", 5_000);
        adInfo.addProperty("videoLoadTimeout", 10_000);
        adInfo.add("rewardInfo", reward);
        adInfo.add("privacyInfo", privacy);
        JsonObject ad = new JsonObject();
        ad.addProperty("adProviderName", "NDA");
        ad.addProperty("connectionType", "S2S");
        ad.addProperty("creativeType", "VIDEO");
        ad.addProperty("renderType", "GV");
        ad.addProperty("vastSkippable", false);
        ad.addProperty("vastMaxRedirect", 3);
        ad.add("adInfo", adInfo);
        ad.add("eventTracking", eventTracking(unit));
        JsonArray ads = new JsonArray();
        ads.add(ad);
        return ads;
    }

    /**
     * A native ad of the unit: its adm is the native JSON (ad style, media, assets by key, link, slots),
     * images and trackers on this server; render type NN for the normal unit, NS for the simple ones.
     */
    private JsonArray nativeAd(String unit) {
        JsonObject assets = new JsonObject();
        JsonObject nat = new JsonObject();
        JsonObject style = new JsonObject();
        String media = "IMAGE";
        style.addProperty("type", unit.equals(NATIVE_IMAGE_UNIT) ? "BI" : "BN");
        if (unit.equals(NATIVE_LABEL_UNIT) || unit.equals(NATIVE_UNKNOWN_UNIT)) {
            JsonObject visual = new JsonObject();
            visual.addProperty("key", unit.equals(NATIVE_LABEL_UNIT) ? "NORMAL_IMAGE_SHOPPINGLABEL" : "UNKNOWN_VISUAL");
            style.add("visual", visual);
            assets.add("advertiser", text("Label Shop", null));
            assets.add("body", text("Winter coat 39,000", null));
            assets.add("call_to_action", text("Buy now", null));
            assets.add("notice", text("Sponsored", null));
            assets.add("attentionbadge", text("Hot", null));
            assets.add("labeltext", text("Free shipping", "#FFFFFF"));
        } else if (unit.equals(NATIVE_SLOTS_UNIT)) {
            media = "SLIDE_HORIZONTAL_1";
            JsonArray slots = new JsonArray();
            for (int i = 0; i < 4; i++) {
                JsonObject slotAssets = new JsonObject();
                slotAssets.add("main_image", image(unit + "-slot" + i));
                slotAssets.add("title", text("Product " + i, null));
                slotAssets.add("body", text((10 + i) + ",900", null));
                slotAssets.add("discount", text((10 * i + 5) + "%", null));
                slotAssets.add(i % 2 == 0 ? "labeltext" : "coupon", text(i % 2 == 0 ? "Best" : "Coupon", null));
                JsonObject trackers = new JsonObject();
                JsonArray urls = new JsonArray();
                urls.add(base() + "/track/slot?unit=" + unit + "&slot=" + i);
                trackers.add("slot_impression_1px", urls);
                JsonObject slot = new JsonObject();
                slot.addProperty("template", "SHOPPING_NDA");
                slot.add("assets", slotAssets);
                slot.add("trackers", trackers);
                slot.add("link", link(unit + "&slot=" + i));
                slots.add(slot);
            }
            nat.add("slots", slots);
        } else if (unit.equals(NATIVE_NORMAL_UNIT)) {
            assets.add("title", text("Normal native title", null));
            assets.add("body", text("The body of the normal native ad", null));
            assets.add("advertiser", text("Advertiser Inc.", null));
            assets.add("call_to_action", text("Open", null));
        }
        assets.add("main_image", image(unit));
        JsonObject mediaType = new JsonObject();
        mediaType.addProperty("type", media);
        nat.add("adStyle", style);
        nat.add("media", mediaType);
        nat.add("assets", assets);
        nat.add("link", link(unit));
        JsonObject privacy = new JsonObject();
        privacy.addProperty("url", base() + "/privacy?unit=" + unit);
        JsonObject adInfo = new JsonObject();
        adInfo.addProperty("adm", nat.toString());
        adInfo.addProperty("timeoutMillis", 10_000);
        adInfo.addProperty("expireTime", 3_600_000);
        adInfo.add("privacyInfo", privacy);
        JsonObject ad = new JsonObject();
        ad.addProperty("adProviderName", "NDA");
        ad.addProperty("connectionType", "S2S");
        ad.addProperty("creativeType", "NATIVE");
        ad.addProperty("renderType", unit.equals(NATIVE_NORMAL_UNIT) ? "NN" : "NS");
        ad.add("adInfo", adInfo);
        ad.add("eventTracking", eventTracking(unit));
        JsonArray ads = new JsonArray();
        ads.add(ad);
        return ads;
    }

    private static JsonObject text(String text, String textColor) {
        JsonObject asset = new JsonObject();
        asset.addProperty("text", text);
        if (textColor != null) {
            JsonObject style = new JsonObject();
            style.addProperty("textColor", textColor);
            style.addProperty("bgColor", "#FF6968");
            style.addProperty("bgColorDark", "#B3261E");
            asset.add("style", style);
        }
        return asset;
    }

    private JsonObject image(String name) {
        JsonObject asset = new JsonObject();
        asset.addProperty("src", base() + "/media/" + name + ".png");
        asset.addProperty("alt", "Image of " + name);
        return asset;
    }

    /** The ad's landing page and its click tracker, both on this server. */
    private JsonObject link(String unit) {
        JsonObject link = new JsonObject();
        JsonArray through = new JsonArray();
        through.add(base() + "/landing?unit=" + unit);
        JsonArray trackers = new JsonArray();
        trackers.add(base() + "/track/click?unit=" + unit);
        link.add("clickThroughs", through);
        link.add("clickTrackers", trackers);
        return link;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        if (type != null) exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void vast(HttpExchange exchange) throws IOException {
        served.add(exchange.getRequestURI().toString());
        Map<String, String> q = query(exchange);
        int wrappers = Integer.parseInt(q.getOrDefault("wrappers", "0"));
        String ad = q.getOrDefault("ad", "ad1");
        int duration = Integer.parseInt(q.getOrDefault("duration", "10"));
        String body = wrappers > 0 ? wrapper(ad, wrappers, duration) : inline(ad, duration);
        send(exchange, 200, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    /** A tracker URL of this server for one event of an ad (of a wrapper, when level > 0). */
    private String tracker(String event, String ad, int level) {
        return "<![CDATA[" + base() + "/track/" + event + "?ad=" + ad + (level > 0 ? "&wrapper=" + level : "")
                + (event.equals("error") ? "&code=[ERRORCODE]" : "") + "]]>";
    }

    private String trackingEvents(String ad, int level, String... events) {
        StringBuilder s = new StringBuilder("<TrackingEvents>");
        for (String e : events) s.append("<Tracking event=\"").append(e).append("\">").append(tracker(e, ad, level)).append("</Tracking>");
        return s.append("</TrackingEvents>").toString();
    }

    private String wrapper(String ad, int level, int duration) {
        String next = base() + "/vast?wrappers=" + (level - 1) + "&ad=" + ad + "&duration=" + duration;
        return "<VAST version=\"4.1\"><Ad id=\"" + ad + "-w" + level + "\"><Wrapper>"
                + "<AdSystem>GfpServer</AdSystem>"
                + "<VASTAdTagURI><![CDATA[" + next + "]]></VASTAdTagURI>"
                + "<Error>" + tracker("error", ad, level) + "</Error>"
                + "<Impression>" + tracker("impression", ad, level) + "</Impression>"
                + "<Creatives><Creative><Linear>" + trackingEvents(ad, level, "start", "complete")
                + "<VideoClicks><ClickTracking>" + tracker("click", ad, level) + "</ClickTracking></VideoClicks>"
                + "</Linear></Creative></Creatives>"
                + "</Wrapper></Ad></VAST>";
    }

    private String inline(String ad, int duration) {
        String media = base() + "/media/" + ad;
        return "<VAST version=\"4.1\"><Ad id=\"" + ad + "\"><InLine>"
                + "<AdSystem version=\"1\">GfpServer</AdSystem><AdTitle>Ad " + ad + "</AdTitle>"
                + "<Error>" + tracker("error", ad, 0) + "</Error>"
                + "<Impression>" + tracker("impression", ad, 0) + "</Impression>"
                + "<Creatives><Creative id=\"" + ad + "-linear\"><Linear skipoffset=\"00:00:05\">"
                + String.format("<Duration>00:%02d:%02d</Duration>", duration / 60, duration % 60)
                + trackingEvents(ad, 0, "start", "firstQuartile", "midpoint", "thirdQuartile", "complete",
                        "pause", "resume", "mute", "unmute", "skip")
                + "<VideoClicks><ClickThrough><![CDATA[" + base() + "/landing?ad=" + ad + "]]></ClickThrough>"
                + "<ClickTracking>" + tracker("click", ad, 0) + "</ClickTracking></VideoClicks>"
                + "<MediaFiles>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\" bitrate=\"500\"><![CDATA["
                + media + "-360.mp4?duration=" + duration + "]]></MediaFile>"
                + "<MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"1280\" height=\"720\" bitrate=\"1500\"><![CDATA["
                + media + "-720.mp4?duration=" + duration + "]]></MediaFile>"
                + "</MediaFiles>"
                + "<Icons><Icon program=\"AdChoices\" width=\"20\" height=\"20\" xPosition=\"right\" yPosition=\"top\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + media + "-adchoices.png]]></StaticResource>"
                + "<IconClicks><IconClickThrough><![CDATA[" + base() + "/adchoices?ad=" + ad + "]]></IconClickThrough></IconClicks>"
                + "</Icon></Icons>"
                + "</Linear></Creative>"
                + "<Creative id=\"" + ad + "-companion\"><CompanionAds><Companion width=\"300\" height=\"250\">"
                + "<StaticResource creativeType=\"image/png\"><![CDATA[" + media + "-companion.png]]></StaticResource>"
                + trackingEvents(ad, 0, "creativeView")
                + "<CompanionClickThrough><![CDATA[" + base() + "/landing?ad=" + ad + "]]></CompanionClickThrough>"
                + "<CompanionClickTracking>" + tracker("companionClick", ad, 0) + "</CompanionClickTracking>"
                + "</Companion></CompanionAds></Creative></Creatives>"
                + "<Extensions><Extension type=\"GfpServer\"><Served>" + ad + "</Served></Extension></Extensions>"
                + "</InLine></Ad></VAST>";
    }

    private void track(HttpExchange exchange) throws IOException {
        String event = exchange.getRequestURI().getPath().substring("/track/".length());
        String raw = exchange.getRequestURI().getRawQuery();
        tracked.add(raw == null ? event : event + "?" + URLDecoder.decode(raw, StandardCharsets.UTF_8));
        send(exchange, 200, null, new byte[0]);
    }

    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        served.add(path);
        if (path.endsWith(".mp4")) {
            send(exchange, 200, "video/mp4", mp4(1000L * Integer.parseInt(query(exchange).getOrDefault("duration", "10"))));
        } else if (path.endsWith(".png")) {
            BufferedImage img = new BufferedImage(30, 25, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(path.hashCode()).getRGB();
            for (int y = 0; y < 25; y++) for (int x = 0; x < 30; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(exchange, 200, "image/png", out.toByteArray());
        } else {
            send(exchange, 404, null, new byte[0]);
        }
    }

    /** An MP4 file of the given length in milliseconds: the ftyp box, a movie header and an empty media box. */
    static byte[] mp4(long durationMillis) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(24);
        out.writeBytes("ftypisom");
        out.writeInt(0x200);
        out.writeBytes("isommp41");
        out.writeInt(8 + 108);
        out.writeBytes("moov");
        out.writeInt(108);
        out.writeBytes("mvhd");
        out.writeInt(0); // version, flags
        out.writeInt(0); // creation time
        out.writeInt(0); // modification time
        out.writeInt(1000); // timescale: milliseconds
        out.writeInt((int) durationMillis);
        out.writeInt(0x00010000); // rate 1.0
        out.writeShort(0x0100); // volume 1.0
        out.write(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) out.writeInt(m);
        out.write(new byte[24]);
        out.writeInt(1); // next track id
        out.writeInt(8);
        out.writeBytes("mdat");
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        GfpServer s = new GfpServer(args.length > 0 ? Integer.parseInt(args[0]) : 8096);
        s.server.start();
        System.out.println("gfp server stand-in at " + s.base() + " (ad tag: " + s.adTagUrl(2, "ad1") + ")");
    }
}
