/*
 * Robolectric tests that drive the module's example helpers against the emulated Android framework
 * and a loopback HTTP server. setUp resets the consent state, starts the initializer provider and
 * serves generated PNGs, and tearDown stops the server. The image test collects queued callbacks
 * by draining the main looper, then makes blocking loads with and without a byte-capped decoder.
 * The remaining tests check the consent keys in the default preferences, meta-data and preference
 * flags, and a JSON file store.
 */
package com.naver.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.naver.ads.example.NasExample;
import com.naver.ads.image.ImageCallback;
import com.naver.ads.image.ImageRequest;
import com.naver.ads.image.decode.LimitedDecoder;
import com.naver.ads.image.decode.SimpleDecoder;
import com.naver.ads.network.RequestException;
import com.naver.ads.persistence.NasConsentFlags;
import com.naver.ads.persistence.NasFlag;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NasCommonTest {
    /**
     * Created anew for each test in setUp and stopped in tearDown, so no port or handler carries
     * over between tests.
     */
    private HttpServer server;
    private String base;

    /**
     * The module starts as in a new process (consent flags not read yet; a device starts the
     * manifest's providers) and a server gives /small.png (4x3) and /large.png (300x200) made
     * here; any other path is 404.
     */
    @Before
    public void setUp() throws Exception {
        // Clearing this static field by reflection returns it to its unset state, so preferences
        // captured by an earlier test in the same JVM do not leak into the next one.
        Field preferences = NasConsentFlags.class.getDeclaredField("sharedPreferences");
        preferences.setAccessible(true);
        preferences.set(null, null);
        // Creates and attaches the provider the way a device does at app start, so the module is
        // set up before any test calls it.
        Robolectric.setupContentProvider(NasInitializer.class);
        // Port 0 lets the OS choose a free port, and backlog 0 keeps the system default; the
        // chosen port is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/small.png") ? png(4, 3) : path.equals("/large.png") ? png(300, 200) : null;
            // A length of -1 tells HttpServer that the 404 has no body, while a 200 declares the
            // exact PNG size.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Encodes a blank ARGB image, since the tests check only the dimensions that come back.
     */
    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void imagesLoadQueuedAndBlockingWithAndWithoutTheSizeCap() throws Exception {
        // Keyed by the request's tag extra, each entry holds either the Bitmap or the exception. A
        // concurrent map allows callbacks to arrive from any thread.
        Map<String, Object> answers = new ConcurrentHashMap<>();
        NasExample.load(Arrays.asList(NasExample.image(base + "/small.png", "s"),
                NasExample.image(base + "/large.png", "l"), NasExample.image(base + "/none.png", "n")),
                new ImageCallback() {
                    @Override public void onResponse(ImageRequest request, Bitmap response) {
                        answers.put(request.getExtra().getString("tag"), response);
                    }

                    @Override public void onFailure(ImageRequest request, Exception e) {
                        answers.put(request.getExtra().getString("tag"), e);
                    }
                });
        // Polls for up to 10 s; each pass runs the tasks posted to Robolectric's paused main
        // looper, and the loop stops once all three tags have answered.
        long end = System.currentTimeMillis() + 10_000;
        while (answers.size() < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Bitmap small = (Bitmap) answers.get("s");
        assertEquals(4, small.getWidth());
        assertEquals(3, small.getHeight());
        assertEquals(320, small.getDensity());
        assertEquals(300, ((Bitmap) answers.get("l")).getWidth());
        // A path the server does not know gives a RequestException that carries the server's 404.
        assertEquals(404, ((RequestException) answers.get("n")).getStatusCode());

        // loadNow blocks until the bitmap arrives, with 5000 ms as the timeout.
        Bitmap large = NasExample.loadNow(NasExample.image(base + "/large.png", new SimpleDecoder.Factory()), 5000);
        assertEquals(200, large.getHeight());
        // At four bytes per pixel, as ARGB_8888 uses, a 4x3 image needs 48 bytes and fits under
        // the 100,000-byte cap, while 300x200 needs 240,000.
        assertEquals(4, NasExample.loadNow(NasExample.image(base + "/small.png", new LimitedDecoder.Factory(100_000)), 5000).getWidth());
        try {
            NasExample.loadNow(NasExample.image(base + "/large.png", new LimitedDecoder.Factory(100_000)), 5000);
            fail("300x200 is above a 100000-byte cap");
        } catch (IOException expected) {
            // The rejection must name the decoded width and height, so the message is checked as
            // well as the type.
            assertTrue(expected.getMessage(), expected.getMessage().contains("w: 300, h: 200"));
        }
    }

    @Test
    public void consentFlagsReadTheIabKeysOfTheDefaultPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        // With no keys written yet, the strings read as null and gdprApplies falls back to -1.
        assertEquals("tcf=null gdprApplies=-1 usPrivacy=null", NasExample.consent());
        // The default preferences file is the package name plus "_preferences". Mode 0 is private,
        // and commit writes synchronously so that the next read sees the values.
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("IABTCF_TCString", "CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA")
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABUSPrivacy_String", "1YNN")
                .commit();
        assertEquals("tcf=CPXxRfAPXxRfAAfKABENB-CgAAAAAAAAAAYgAAAAAAAA gdprApplies=1 usPrivacy=1YNN",
                NasExample.consent());
    }

    @Test
    public void flagsReadTheManifestMetaDataAndKeepADefaultTheyPut() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putInt("com.naver.ads.example.ID", 12345); // aapt's form of android:value="12345"
        // The package manager shadow exposes mutable package info, which lets meta-data be
        // injected without a manifest.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The integer meta-data comes back as the string "12345".
        assertEquals("12345", NasFlag.of("com.naver.ads.example.ID", "", NasFlag.GET_TYPE_METADATA, NasFlag.PUT_TYPE_NONE).getValue());
        // The first call finds no stored value, so it returns the default "u-1" and puts it into
        // preferences.
        assertEquals("u-1", NasFlag.of("com.naver.ads.example.UUID", "u-1", NasFlag.GET_TYPE_PREFERENCES, NasFlag.PUT_TYPE_PREFERENCES).getValue());
        // Because "u-1" is already stored, the new default "u-2" is ignored.
        assertEquals("u-1", NasFlag.of("com.naver.ads.example.UUID", "u-2", NasFlag.GET_TYPE_PREFERENCES, NasFlag.PUT_TYPE_PREFERENCES).getValue());
    }

    @Test
    public void theFileStoreWritesReadsAndDeletes() throws Exception {
        // After the delete removes the file, read gives null, and a second delete reports false
        // because nothing is left to remove.
        assertTrue(NasExample.save("init.json", new JSONObject().put("uid", "u1")));
        assertEquals("u1", NasExample.read("init.json").getString("uid"));
        assertTrue(NasExample.delete("init.json"));
        assertNull(NasExample.read("init.json"));
        assertFalse(NasExample.delete("init.json"));
    }
}
