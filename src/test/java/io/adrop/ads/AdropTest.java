/*
 * Tests how the SDK starts up, against a local AdServer that is started for each test and named to
 * the SDK through the adrop.server.url property. One test checks the first start: remote config is
 * fetched, the display tag, fetch time and app key are stored in the "io.adrop.ads" preferences,
 * and the app key is sent as the authorization. A second start must not fetch the config again.
 * The other tests reset the hub to its never-initialized state and expect banners to fail with a
 * specific error code while the server sees no request.
 */
package io.adrop.ads;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adrop.server.AdServer;
import io.adrop.ads.banner.AdropBanner;
import io.adrop.ads.banner.AdropBannerListener;
import io.adrop.ads.model.AdropErrorCode;
import io.adrop.ads.example.AdropExample;
import io.adrop.ads.metrics.AdropMetrics;

@RunWith(RobolectricTestRunner.class)
public class AdropTest {
    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // The example host takes its ad service from this property, so it has to be set before any
        // start; tearDown clears it so that tests do not share it.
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
        // The config arrives in the background; await keeps the main looper running and fails
        // after 10 s.
        await(() -> prefs.getLong("adrop_lastConfigAt", 0) > 0);
        assertEquals("<html><body>stand-in <%= data.markup %></body></html>", prefs.getString("adrop_displayTag", null));
        assertEquals("example-app-key", server.authorizations().get(0));
        assertEquals("example-app-key", prefs.getString("adrop_appKey", null));

        AdropExample.start(app);
        // Waiting for this event gives a second config request time to reach the server, if one
        // were made, before the count is checked.
        AdropMetrics.logEvent("after_second_start", null);
        await(() -> server.events().size() == 1);
        assertEquals(Collections.frequency(server.operations(), "GetRemoteConfig"), 1);
    }

    /**
     * JUnit creates a new instance for each test, so this list starts empty in every test.
     */
    private final List<AdropErrorCode> failures = new ArrayList<>();

    private void loadBanner() throws Exception {
        AdropBanner banner = new AdropBanner(app, "PUBLIC_TEST_UNIT_ID_BANNER");
        banner.setListener(new AdropBannerListener() {
            @Override public void onAdReceived(AdropBanner b) {}
            @Override public void onAdFailedToReceive(AdropBanner b, AdropErrorCode code) { failures.add(code); }
            @Override public void onAdImpression(AdropBanner b) {}
            @Override public void onAdClicked(AdropBanner b) {}
        });
        banner.load();
        // Returns only after a failure; onAdReceived records nothing, so a banner that is filled
        // makes await time out.
        await(() -> !failures.isEmpty());
    }

    @Test
    public void anUnknownCountryTurnsTheSdkOff() throws Exception {
        AdropTestSupport.uninitialized();
        // "ZZ" as the only target country leaves this device outside the SDK's targets.
        AdropExample.start(app, "ZZ");
        loadBanner();
        assertEquals(List.of(AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY), failures);
        AdropExample.logPurchase("gem", 1);
        // Gives any request caused by the purchase event time to arrive; the empty list shows that
        // neither config nor events were sent.
        Thread.sleep(300);
        assertEquals(List.of(), server.operations());
    }

    @Test
    public void aFormatBeforeInitializeFailsHarmlessly() throws Exception {
        AdropTestSupport.uninitialized();
        loadBanner();
        assertEquals(List.of(AdropErrorCode.ERROR_CODE_INITIALIZE), failures);
        assertEquals(List.of(), server.operations());
    }
}
