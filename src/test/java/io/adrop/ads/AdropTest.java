package io.adrop.ads;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import adrop.server.AdServer;
import app.core.AdropSdk;
import io.adrop.ads.example.AdropExample;
import io.adrop.ads.metrics.AdropMetrics;

@RunWith(RobolectricTestRunner.class)
public class AdropTest {
    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        System.setProperty("adrop.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("adrop.server.url");
    }

    @Test
    public void initializeFetchesTheRemoteConfigOnce() throws Exception {
        server.setDisplayTag("<html><body>stand-in <%= data.markup %></body></html>");
        AdropExample.start(app);
        SharedPreferences prefs = app.getSharedPreferences("io.adrop.ads", 0);
        await(() -> prefs.getLong("adrop_lastConfigAt", 0) > 0);
        assertEquals("<html><body>stand-in <%= data.markup %></body></html>", prefs.getString("adrop_displayTag", null));
        assertEquals("example-app-key", server.authorizations().get(0));
        assertEquals("example-app-key", prefs.getString("adrop_appKey", null));

        AdropExample.start(app);
        AdropMetrics.logEvent("after_second_start", null);
        await(() -> server.events().size() == 1);
        assertEquals(Collections.frequency(server.operations(), "GetRemoteConfig"), 1);
    }

    @Test
    public void anUnknownCountryTurnsTheSdkOff() throws Exception {
        AdropExample.start(app, "ZZ");
        assertFalse(AdropSdk.INSTANCE.getTargetsValid());
        AdropExample.start(app, "KR", "US");
        assertTrue(AdropSdk.INSTANCE.getTargetsValid());
        await(() -> server.operations().contains("GetRemoteConfig"));
    }
}
