/*
 * Checks how the SDK's metrics reach a local ad server that each test starts and stops: the setup
 * points the SDK at the server through the adrop.server.url property before starting it, and the
 * tests read back what the server received. Repeated identical calls are expected to be sent only
 * once.
 */
package io.adrop.ads.metrics;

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

import java.util.List;
import java.util.stream.Collectors;

import adrop.server.AdServer;
import io.adrop.ads.example.AdropExample;

@RunWith(RobolectricTestRunner.class)
public class AdropMetricsTest {
    private AdServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // Set before AdropExample.start so the SDK started there talks to this server.
        System.setProperty("adrop.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        AdropExample.start(app);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("adrop.server.url");
    }

    /**
     * Each entry reads as "appKey value", e.g. "example-app-key [\"grade:gold\"]".
     */
    private List<String> sent(String event) {
        return server.events().stream().filter(e -> e.event.equals(event))
                .map(e -> e.appKey + " " + e.value).collect(Collectors.toList());
    }

    @Test
    public void logEventIsSentAsInvokeOnceInTwoSeconds() throws Exception {
        AdropExample.logPurchase("gem", 3);
        AdropExample.logPurchase("gem", 3);
        AdropExample.logPurchase("coin", 1);
        await(() -> sent("purchase").size() >= 2);
        // Gives a late third send time to arrive, so an exact count of 2 means the repeated gem
        // purchase was not sent.
        Thread.sleep(300);
        List<String> purchases = sent("purchase");
        assertEquals(2, purchases.size());
        assertEquals(true, purchases.contains("example-app-key {\"item\":\"gem\",\"count\":3}"));
    }

    @Test
    public void setPropertyIsSentOnceAndKeptInPrefs() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("io.adrop.ads", 0);
        AdropExample.setGrade("gold");
        await(() -> "gold".equals(prefs.getString("grade", null)));
        // Same value again, so only gold and silver should reach the server.
        AdropExample.setGrade("gold");
        AdropExample.setGrade("silver");
        await(() -> "silver".equals(prefs.getString("grade", null)));
        assertEquals(List.of("example-app-key [\"grade:gold\"]", "example-app-key [\"grade:silver\"]"), sent("SET_PROPERTY"));
    }
}
