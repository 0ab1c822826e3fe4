/*
 * Drives the SDK's views through the example host's screen, laid out at 360×800 dp, against a
 * local AdServer that serves the creatives each test adds. setUp points both the ad and storage
 * properties at that server, starts the SDK and waits for its config, so every test begins with
 * the display tag stored. Each listener appends its callbacks to heard as short strings, and
 * assertions compare that list, in order, with the server's events rendered as text and with the
 * activities the views start. The splash tests depend on one run storing a creative that the next
 * run shows.
 */
package io.adrop.ads;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adrop.server.AdServer;
import app.mraid.MraidController;
import io.adrop.ads.access.AdropAccessPoint;
import io.adrop.ads.banner.AdropBanner;
import io.adrop.ads.banner.AdropBannerListener;
import io.adrop.ads.example.AdropExample;
import io.adrop.ads.example.AdropExampleActivity;
import io.adrop.ads.model.AdropErrorCode;
import io.adrop.ads.nativeAd.AdropMediaView;
import io.adrop.ads.nativeAd.AdropNativeAd;
import io.adrop.ads.nativeAd.AdropNativeAdListener;
import io.adrop.ads.nativeAd.AdropNativeAdView;
import io.adrop.ads.splash.AdropSplashAd;
import io.adrop.ads.splash.AdropSplashAdActivity;
import io.adrop.ads.splash.AdropSplashAdListener;
import io.adrop.ads.splash.AdropSplashAdView;
import io.adrop.ads.splash.AdropSplashAdViewListener;
import timer.WalletActivity;

/** The SDK's views from its example host: banner, native ad, splash screen and view, access point. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AdropViewsTest {
    /**
     * Both the creatives and the native fields open this address; nextStarted renders the browser
     * intent as "android.intent.action.VIEW " + LANDING.
     */
    private static final String LANDING = "https://ads.example/landing";
    private AdServer server;
    private Application app;
    /**
     * Callbacks in arrival order, for example "received", "impression", "clicked".
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        // The banner's page is this tag with the placeholder replaced by the creative's markup, as
        // the banner test asserts.
        server.setDisplayTag("<html><body>T <%= data.markup %></body></html>");
        System.setProperty("adrop.server.url", server.url());
        System.setProperty("adrop.storage.url", server.base());
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(PicassoProvider.class); // a device starts the manifest's providers
        AdropExample.start(app);
        // Waiting here keeps the config fetch out of each test's own timing and server operation
        // counts.
        await(() -> app.getSharedPreferences("io.adrop.ads", 0).getLong("adrop_lastConfigAt", 0) > 0);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("adrop.server.url");
        System.clearProperty("adrop.storage.url");
    }

    private List<String> events() {
        List<String> list = new ArrayList<>();
        // Each Event's text has the form asserted below, for example "AD_IMPR
        // 1:ad_b1@PUBLIC_TEST_UNIT_ID_BANNER".
        for (AdServer.Event e : server.events()) list.add(e.toString());
        return list;
    }

    private String nextStarted() {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the started activities and yield null once none are left.
        Intent i = shadowOf(app).getNextStartedActivity();
        if (i == null) return null;
        // An explicit intent yields its class name; the browser intent has no component and yields
        // its action and data instead.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction() + " " + i.getDataString();
    }

    /** The example host's screen, after its first frame (laid out). */
    private static Activity screen() {
        Activity screen = Robolectric.buildActivity(AdropExampleActivity.class).setup().get();
        // Runs the tasks posted during the first 20 ms, so views that wait for layout have already
        // acted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return screen;
    }

    private final AdropBannerListener bannerListener = new AdropBannerListener() {
        @Override public void onAdReceived(AdropBanner b) { heard.add("received"); }
        @Override public void onAdFailedToReceive(AdropBanner b, AdropErrorCode code) { heard.add("failed " + code); }
        @Override public void onAdImpression(AdropBanner b) { heard.add("impression"); }
        @Override public void onAdClicked(AdropBanner b) { heard.add("clicked"); }
    };

    @Test
    public void theBannerFromXmlShowsItsCreativeCountsImpressionAndClickAndStops() throws Exception {
        // The button calls the JavaScript bridge's open with LANDING, which the test later
        // triggers by hand.
        server.addCreative("PUBLIC_TEST_UNIT_ID_BANNER", "b1", 1, "<button onclick=\"adrop.open('" + LANDING + "')\">Ad</button>");
        Activity screen = screen();
        AdropBanner banner = AdropExample.loadBanner(screen, bannerListener);
        await(() -> heard.contains("received"));
        // Sleeps past the impression timer so that the idle below would run anything it had
        // posted.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle(); // where the 500 ms timer would post an impression
        assertEquals(List.of("received"), heard); // no impression while nothing of it is on screen
        WebView web = (WebView) banner.getChildAt(0);
        web.setRight(banner.getWidth()); // a device's WebView fills the banner (a shadow one keeps no frame)
        web.setBottom(banner.getHeight());
        web.getViewTreeObserver().dispatchOnPreDraw(); // and draws its page
        // Now that the WebView has a frame and has drawn, the impression timer can report it.
        await(() -> heard.contains("impression"));
        assertEquals(List.of("received", "impression"), heard);
        assertEquals("<html><body>T <button onclick=\"adrop.open('" + LANDING + "')\">Ad</button></body></html>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
        // The server receives the impression report asynchronously, after the listener has already
        // heard it.
        await(() -> events().contains("AD_IMPR 1:ad_b1@PUBLIC_TEST_UNIT_ID_BANNER"));

        // the creative's button calls the bridge: the link opens, the click is reported, a new ad loads
        ((MraidController) shadowOf(web).getJavascriptInterface(MraidController.NAME)).open(LANDING);
        assertEquals("android.intent.action.VIEW " + LANDING, nextStarted());
        // Four callbacks, because the click also loads a new ad and that gives a second
        // "received"; the unit has only b1, so the creative id stays b1.
        await(() -> events().contains("AD_CLICK 1:ad_b1@PUBLIC_TEST_UNIT_ID_BANNER") && heard.size() == 4);
        assertEquals(List.of("received", "impression", "clicked", "received"), heard);
        assertEquals("b1", banner.getCreativeId());

        banner.destroy();
        // destroy also destroys the WebView and removes it from the banner.
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aTurnedScreenShowsTheBannerAdItHadBefore() throws Exception {
        server.addCreative("PUBLIC_TEST_UNIT_ID_BANNER", "b1", 1, "<p>b1</p>");
        // The controller is kept so that recreate can replace the screen as a configuration change
        // would.
        ActivityController<AdropExampleActivity> turning = Robolectric.buildActivity(AdropExampleActivity.class).setup();
        AdropExample.loadBanner(turning.get(), bannerListener);
        await(() -> heard.contains("received"));
        turning.recreate(); // a configuration change: the new screen's banner takes the ad kept for it
        WebView web = (WebView) AdropExample.loadBanner(turning.get(), bannerListener).getChildAt(0);
        // Waits both for the second "received" and for the new WebView to be given its page.
        await(() -> heard.size() == 2 && shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("<html><body>T <p>b1</p></body></html>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(List.of("received", "received"), heard);
        // A single RequestAd shows that the recreated banner reused the kept ad rather than
        // requesting another.
        assertEquals(1, server.operations().stream().filter("RequestAd"::equals).count());
    }

    @Test
    public void anUnknownUnitIsNoFill() throws Exception {
        // No creative is added for this unit, so the server has nothing to serve and the banner
        // reports no fill.
        AdropBanner banner = new AdropBanner(app, "NO_SUCH_UNIT");
        banner.setListener(bannerListener);
        banner.load();
        await(() -> !heard.isEmpty());
        assertEquals(List.of("failed ERROR_CODE_AD_NO_FILL"), heard);
    }

    private static void tap(View v) {
        // A DOWN then an UP at (1,1) makes a tap; a view's click listener runs on the UP.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void aNativeAdFillsTheHostsViewsAndCountsImpressionAndClick() throws Exception {
        AdServer.Creative c = server.addCreative("PUBLIC_TEST_UNIT_ID_NATIVE", "n1", 4, "<p>native</p>");
        // These fields become the native ad's headline, body, icon URL, button text and
        // destination.
        c.fields.addProperty("headline", "Headline");
        c.fields.addProperty("body", "Body");
        c.fields.addProperty("icon", server.base() + "/public/icon.png");
        c.fields.addProperty("callToAction", "Open");
        c.fields.addProperty("destinationURL", LANDING);
        Activity screen = screen();
        AdropNativeAd ad = AdropExample.loadNative(screen, "PUBLIC_TEST_UNIT_ID_NATIVE", new AdropNativeAdListener() {
            @Override public void onAdReceived(AdropNativeAd a) { heard.add("received"); }
            @Override public void onAdClick(AdropNativeAd a) { heard.add("clicked"); }
            @Override public void onAdFailedToReceive(AdropNativeAd a, AdropErrorCode code) { heard.add("failed " + code); }
        });
        shadowOf(ad.getLoader()).performSuccessfulPageLoadClientCallbacks(); // as a device's WebView finishes the page
        await(() -> !heard.isEmpty());
        assertEquals(List.of("received"), heard);
        TextView headline = screen.findViewById(R.id.adrop_example_native_headline);
        assertEquals("Headline", headline.getText().toString());
        assertEquals("n1", ad.getCreativeId());
        AdropMediaView media = screen.findViewById(R.id.adrop_example_native_media);
        // The media view holds the ad's loader WebView itself rather than a copy of it.
        assertSame(ad.getLoader(), media.getChildAt(0));
        assertEquals("<p>native</p>", shadowOf(ad.getLoader()).getLastLoadDataWithBaseURL().data);
        // The icon is downloaded from the server, so its drawable appears later than the texts.
        await(() -> events().contains("AD_IMPR 1:ad_n1@PUBLIC_TEST_UNIT_ID_NATIVE")
                && ((ImageView) screen.findViewById(R.id.adrop_example_native_icon)).getDrawable() != null);

        // bindNative registered the headline as a clickable asset, so tapping it opens the
        // destination and reports the click.
        tap(headline);
        assertEquals("android.intent.action.VIEW " + LANDING, nextStarted());
        await(() -> events().contains("AD_CLICK 1:ad_n1@PUBLIC_TEST_UNIT_ID_NATIVE"));
        assertEquals(List.of("received", "clicked"), heard);

        // isEntireClick: the whole ad view opens the destination
        AdropNativeAdView view = screen.findViewById(R.id.adrop_example_native);
        // Entire-click is set before the ad is bound again, so rebinding attaches the click to the
        // whole ad view.
        view.setEntireClick(true);
        view.setNativeAd(ad);
        view.performClick();
        assertEquals("android.intent.action.VIEW " + LANDING, nextStarted());
    }

    @Test
    public void aNativeAdViewReboundWithoutEntireClickDropsTheEarlierAdsClick() {
        Activity screen = screen();
        AdropNativeAdView view = screen.findViewById(R.id.adrop_example_native);
        view.setEntireClick(true);
        view.setNativeAd(new AdropNativeAd(screen, "PUBLIC_TEST_UNIT_ID_NATIVE"));
        view.setEntireClick(false);
        view.setNativeAd(new AdropNativeAd(screen, "PUBLIC_TEST_UNIT_ID_NATIVE"));
        // performClick returns false when the view has no click listener.
        assertFalse(view.performClick()); // the earlier ad's whole-view click is gone
    }

    private final AdropSplashAdListener splashListener = new AdropSplashAdListener() {
        @Override public void onAdReceived(AdropSplashAd ad) { heard.add("received"); }
        @Override public void onAdFailedToReceive(AdropSplashAd ad, AdropErrorCode code) { heard.add("failed " + code); }
        @Override public void onAdImpression(AdropSplashAd ad) { heard.add("impression"); }
        @Override public void onAdClose(AdropSplashAd ad, boolean impressed) { heard.add("close " + impressed); }
    };

    private String storedTxId() {
        // Returns "" while nothing is stored, so await keeps polling until the id has been
        // written.
        return app.getSharedPreferences("io.adrop.ads.splash_ad", 0).getString("adrop_splash_ad_tx_id", "");
    }

    /** The splash screen's first run: nothing stored yet, the next activity at once, the creative fetched and stored. */
    private void firstSplashRun() throws Exception {
        // The splash creative is the address of an image on the server, which is downloaded and
        // saved to a file.
        server.addCreative("PUBLIC_TEST_UNIT_ID_SPLASH", "s1", 7, server.base() + "/public/s1.png");
        Robolectric.buildActivity(AdropSplashAdActivity.class).setup();
        assertEquals(AdropExampleActivity.class.getName(), nextStarted());
        File images = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images");
        // The first run is done once the transaction id is stored and exactly one image file is in
        // the images folder.
        await(() -> storedTxId().equals("1:ad_s1") && images.isDirectory() && images.list().length == 1);
    }

    @Test
    public void theSplashScreenShowsTheCreativeStoredByTheRunBefore() throws Exception {
        // Created before the first run, so its listener hears that run's result: no fill, then a
        // close without an impression.
        AdropSplashAd ad = AdropExample.splashAd(app, splashListener);
        firstSplashRun();
        assertEquals(List.of("failed ERROR_CODE_AD_NO_FILL", "close false"), heard);
        heard.clear();

        AdropSplashAdActivity splash = Robolectric.buildActivity(AdropSplashAdActivity.class).setup().get();
        // The creative stored by the previous run is already shown when setup returns, without
        // waiting for the network.
        assertNotNull(((ImageView) splash.findViewById(R.id.adrop_splash_ad_image)).getDrawable());
        await(() -> heard.contains("close true"));
        assertEquals(List.of("received", "impression", "close true"), heard);
        assertTrue(ad.isClosed());
        assertTrue(events().contains("AD_IMPR 1:ad_s1@PUBLIC_TEST_UNIT_ID_SPLASH"));
        assertEquals(AdropExampleActivity.class.getName(), nextStarted());
        // After it shows an ad, the splash screen fetches and stores again, so the stored id
        // changes from "1:ad_s1" to "2:ad_s1".
        await(() -> storedTxId().equals("2:ad_s1"));
    }

    @Test
    public void aSplashAdViewInTheHostsLayoutShowsTheStoredCreative() throws Exception {
        // The view loads the creative that the first run stored for this unit.
        firstSplashRun();
        Activity screen = screen();
        AdropSplashAdView view = AdropExample.showSplashView(screen, "PUBLIC_TEST_UNIT_ID_SPLASH", new AdropSplashAdViewListener() {
            @Override public void onAdReceived(AdropSplashAdView v) { heard.add("received"); }
            @Override public void onAdFailedToReceive(AdropSplashAdView v, AdropErrorCode code) { heard.add("failed " + code); }
            @Override public void onAdImpression(AdropSplashAdView v) { heard.add("impression"); }
            @Override public void onAdClose(AdropSplashAdView v, boolean impressed) { heard.add("close " + impressed); }
        });
        await(() -> heard.contains("close true"));
        assertEquals(List.of("received", "impression", "close true"), heard);
        assertEquals("s1", view.getCreativeId());
        assertNotNull(view.getDrawable());
    }

    @Test
    public void theAccessPointShowsLogoThenProfileAndOpensTheWallet() throws Exception {
        Activity screen = screen();
        AdropAccessPoint ap = screen.findViewById(R.id.adrop_example_access_point);
        // Before anything has loaded, the access point shows its title and a profit of zero.
        assertEquals("My data profit", ap.getProfitTitleView().getText().toString());
        assertEquals("0 P", ap.getProfitView().getText().toString());
        await(() -> ap.getLogoView().getDrawable() != null);
        // The logo is the only image requested from the server.
        assertEquals(List.of("/public/logo.png"), server.images());
        await(() -> ap.getProfileView().getVisibility() == View.VISIBLE);
        // Showing the profile hides the logo.
        assertEquals(View.GONE, ap.getLogoView().getVisibility());

        ap.performClick();
        assertEquals(WalletActivity.class.getName(), nextStarted());
        // Resolving shows that the wallet activity is declared in the manifest, as a device would
        // need it to be.
        assertNotNull(app.getPackageManager().resolveActivity(new Intent(app, WalletActivity.class), 0));
        ap.performClick();
        assertNull(nextStarted()); // one wallet per tap until it is open
        // Once the wallet is open, it shows the same zero profit.
        Activity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        assertEquals("0 P", ((TextView) wallet.findViewById(R.id.adrop_wallet_profit)).getText().toString());

        AdropTestSupport.uninitialized(); // or off for the country: the host's screen still shows the access point
        AdropAccessPoint off = screen().findViewById(R.id.adrop_example_access_point);
        // Both texts stay as they were before the hub was reset.
        assertEquals("My data profit 0 P", off.getProfitTitleView().getText() + " " + off.getProfitView().getText());
    }
}
