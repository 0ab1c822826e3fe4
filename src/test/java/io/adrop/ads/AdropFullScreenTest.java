/*
 * Loads each full-screen ad format through AdropExample against a local AdServer and shows it over
 * a plain host activity. The user's part is played by calling the creative's JavaScript bridge and
 * the screen's views. Each test checks both the listener calls and the events the server logged.
 * One dynamic proxy implements all three listener interfaces and records each callback as text in
 * heard, which the tests wait on and compare whole. The run helper drives the asynchronous parts:
 * it finishes every cached creative page, advances the main looper's clock and sleeps, round after
 * round, until a condition holds or 400 rounds pass.
 */
package io.adrop.ads;

import static io.adrop.ads.example.AdropExample.POPUP_BACKGROUND;
import static io.adrop.ads.example.AdropExample.POPUP_HIDE_TEXT;
import static io.adrop.ads.example.AdropExample.POPUP_TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import adrop.server.AdServer;
import app.mraid.MraidController;
import app.webview.AdWebViews;
import app.webview.CachedAdView;
import io.adrop.ads.example.AdropExample;
import io.adrop.ads.interstitial.AdropInterstitialAd;
import io.adrop.ads.interstitial.AdropInterstitialAdActivity;
import io.adrop.ads.interstitial.AdropInterstitialAdListener;
import io.adrop.ads.popupAd.AdropPopupAd;
import io.adrop.ads.popupAd.AdropPopupAdActivity;
import io.adrop.ads.popupAd.AdropPopupAdListener;
import io.adrop.ads.rewardedAd.AdropRewardedAd;
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity;
import io.adrop.ads.rewardedAd.AdropRewardedAdListener;
import unnamed.PlayerReleaser;

/**
 * The interstitial, rewarded and popup formats from the example host against the stand-in ad
 * server. The screens' clocks (the interstitial's Back hold, the popup's "today") run on
 * Robolectric's clock, so those packages are instrumented; the creatives' pages "finish" as a
 * WebView would, and the creative's calls of window.adrop are made on its bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"io.adrop.ads.interstitial", "adrop.popup", "ads.config"})
public class AdropFullScreenTest {
    private AdServer server;
    private Application app;
    private Activity host;
    // Listener calls in arrival order. Tests compare the whole list, so both order and count are
    // part of each assertion.
    private final List<String> heard = new ArrayList<>();
    /** Hears every format's listener calls as "Name" or "Name ERROR_CODE". */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AdropInterstitialAdListener.class, AdropRewardedAdListener.class, AdropPopupAdListener.class},
            (proxy, method, args) -> {
                // Object methods reach the proxy too, if anything compares, hashes or prints the
                // listener. They get identity equality, a fixed hash and a fixed name, and are not
                // recorded.
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
                }
                // Drops the first four letters of the method name and appends the second argument
                // when there is one. For example, onAdFailedToReceive(ad, ERROR_CODE_AD_NO_FILL)
                // becomes "FailedToReceive ERROR_CODE_AD_NO_FILL", and onAdReceived(ad) becomes
                // "Received".
                heard.add(method.getName().substring(4) + (args.length > 1 ? " " + args[1] : ""));
                return null;
            });

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        System.setProperty("adrop.server.url", server.url());
        app = RuntimeEnvironment.getApplication();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the screens' clock on today's date
        AdropExample.start(app);
        // A bare Activity that every show() call starts screens from; its recorded intents are
        // what screen() reads.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("adrop.server.url");
    }

    /** Runs the main looper and its clock, while real time passes for the screens' timers. */
    private void run(BooleanSupplier until) throws InterruptedException {
        // The condition is checked before each round, so one that already holds returns at once.
        // After 400 rounds, about 8 s of real sleep and 20 s of looper time, the test fails and
        // reports what was heard.
        for (int i = 0; !until.getAsBoolean(); i++) {
            assertTrue("timed out; heard " + heard, i < 400);
            // Copied so the loop is not disturbed if finishing a page changes the shared map.
            for (CachedAdView page : new ArrayList<>(AdWebViews.webViews.values())) {
                WebViewClient client = shadowOf(page).getWebViewClient();
                // Every page is told it finished on every round, not just once. A page whose
                // client is not set yet is skipped.
                if (client != null) client.onPageFinished(page, "https://ads.example");
            }
            // Moves the looper's clock 50 ms ahead and runs whatever falls due; the sleep gives
            // work on other threads real time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private <T extends Activity> T screen(Class<T> type) {
        // Takes the host's next recorded intent and checks it targets the expected screen. It then
        // builds that screen from the intent, since Robolectric records activities but does not
        // launch them.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MraidController bridge(WebView creative) {
        // The creative's window.adrop is the Java object registered under that name, so calling
        // its methods does what the page's script would.
        return (MraidController) shadowOf(creative).getJavascriptInterface("adrop");
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        // Events become text; the tests sort them so the comparison does not depend on the order
        // the server logged them.
        for (AdServer.Event e : server.events()) events.add(e.toString());
        return events;
    }

    @Test
    public void interstitialShowsItsCreativeReportsEachActionAndHoldsBack() throws Exception {
        server.addCreative("INTERSTITIAL", "i1", 2, "<button onclick=\"adrop.open('https://ads.example/i1')\">i1</button>");
        AdropInterstitialAd ad = AdropExample.loadInterstitial(app, "INTERSTITIAL", (AdropInterstitialAdListener) listener);
        run(() -> heard.contains("Received"));
        assertTrue(ad.isLoaded());
        assertEquals("i1", ad.getCreativeId());

        ad.show(host);
        AdropInterstitialAdActivity screen = screen(AdropInterstitialAdActivity.class);
        WebView creative = (WebView) ((ViewGroup) screen.findViewById(R.id.interstitial_container)).getChildAt(0);
        // The creative is the container's first child and gets the creative's HTML through
        // loadDataWithBaseURL.
        assertTrue(shadowOf(creative).getLastLoadDataWithBaseURL().data.contains(">i1<"));
        // Does what the button's onclick would do.
        bridge(creative).open("https://ads.example/i1");
        run(() -> heard.size() == 4);
        // For this format the impression comes before DidPresentFullScreen, unlike the rewarded
        // and popup tests.
        assertEquals(List.of("Received", "Impression", "DidPresentFullScreen", "Clicked"), heard);
        assertEquals("https://ads.example/i1", shadowOf(app).getNextStartedActivity().getDataString());

        // The first Back is held and the screen stays. After 30 s of looper time the hold is over,
        // and a second Back finishes the screen.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Three events for this ad are expected: the try, the impression and the click.
        run(() -> heard.size() == 5 && events().size() == 3);
        assertEquals("DidDismissFullScreen", heard.get(4));
        assertEquals(List.of("AD_CLICK 1:ad_i1@INTERSTITIAL", "AD_IMPR 1:ad_i1@INTERSTITIAL", "AD_TRY AD_TRY@INTERSTITIAL"),
                events().stream().sorted().toList());

        // A second show of an ad already shown reports ERROR_CODE_AD_SHOWN to the listener.
        ad.show(host);
        run(() -> heard.size() == 6);
        assertEquals("FailedToShowFullScreen ERROR_CODE_AD_SHOWN", heard.get(5));
        // destroy clears the loaded state, and once the looper runs the cached page under this
        // creative's key is gone.
        ad.destroy();
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdWebViews.getWebView("1:ad_i1"));
    }

    /** The video player's stand-in: it plays nothing; the test sets its position and end. */
    static final class VideoStandIn extends SimpleBasePlayer {
        /**
         * Starts at 4 s, so the progress the test waits for falls between 4 000 and 4 999 ms of 15
         * 000.
         */
        long position = 4_000;
        int state = Player.STATE_READY;
        /**
         * Changed only through the handlers below, so the test reads here what the screen asked
         * the player to do.
         */
        boolean playing;
        float volume = 1f;

        VideoStandIn() {
            // Bound to the main looper, the same one the run helper advances.
            super(Looper.getMainLooper());
        }

        @Override
        protected State getState() {
            // Every command except setting a video surface is offered, so no surface is attached.
            // The single item lasts 15 000 000 µs, which matches the 15 000 ms that end() jumps
            // to.
            return new State.Builder()
                    .setAvailableCommands(new Commands.Builder().addAllCommands().remove(Player.COMMAND_SET_VIDEO_SURFACE).build())
                    .setPlaylist(ImmutableList.of(new MediaItemData.Builder("video").setDurationUs(15_000_000).build()))
                    .setPlaybackState(state)
                    .setPlayWhenReady(playing, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                    .setContentPositionMs(position)
                    .setVolume(volume)
                    .build();
        }

        @Override
        protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
            // Records the request and completes at once, after which SimpleBasePlayer reads
            // getState again.
            playing = playWhenReady;
            return Futures.immediateVoidFuture();
        }

        @Override
        protected ListenableFuture<?> handleSetVolume(float volume) {
            this.volume = volume;
            return Futures.immediateVoidFuture();
        }

        @Override
        protected ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
            // A seek only moves the position; the item index and seek command are ignored.
            position = positionMs;
            return Futures.immediateVoidFuture();
        }

        @Override
        protected ListenableFuture<?> handleRelease() {
            return Futures.immediateVoidFuture();
        }

        void end() {
            // Jumps to the 15 000 ms end and the ended state. invalidateState makes the player
            // rebuild its state and notify listeners, which a field change alone would not do.
            position = 15_000;
            state = Player.STATE_ENDED;
            invalidateState();
        }
    }

    @Test
    public void rewardedPlaysItsVideoUnderTheCreativeAndGrantsTheReward() throws Exception {
        // The video is served by the same server at a sibling path of its URL.
        String video = server.url().replace("/graphql", "/r1.mp4");
        server.addCreative("REWARDED", "r1", 3, "<video><source src=\"" + video + "\"></video>");
        AdropRewardedAd ad = AdropExample.loadRewarded(app, "REWARDED", (AdropRewardedAdListener) listener);
        run(() -> heard.contains("Received"));
        assertTrue(ad.isLoaded());
        // After load, a PlayerView for the creative already exists under its key. Its ExoPlayer is
        // checked for the video URL, then released and replaced by VideoStandIn, so the test
        // controls position and end.
        PlayerView playerView = PlayerReleaser.playerViews.get("1:ad_r1");
        ExoPlayer exoPlayer = (ExoPlayer) playerView.getPlayer();
        MediaItem item = exoPlayer.getCurrentMediaItem();
        assertEquals(video, item.localConfiguration.uri.toString());
        exoPlayer.release();
        VideoStandIn player = new VideoStandIn();
        playerView.setPlayer(player);

        List<String> rewards = new ArrayList<>();
        AdropExample.showRewarded(host, ad, (type, amount) -> rewards.add(type + "x" + amount));
        AdropRewardedAdActivity screen = screen(AdropRewardedAdActivity.class);
        ViewGroup container = screen.findViewById(R.id.rewarded_container);
        // The video view sits at index 0 and the creative's WebView sits over it at index 1.
        assertSame(playerView, container.getChildAt(0));
        WebView creative = (WebView) container.getChildAt(1);
        // Showing the screen has started playback.
        assertTrue(player.playing);
        // Waits until the last script the screen ran reports 4 000–4 999 ms of 15 000. The &&
        // guard skips the call when the page defines no onAdropProgress.
        run(() -> String.valueOf(shadowOf(creative).getLastEvaluatedJavascript())
                .matches("window\\.onAdropProgress && window\\.onAdropProgress\\(4\\d{3}, 15000\\)"));

        // Muting and unmuting through the bridge must set the player's volume to 0 and back to 1.
        bridge(creative).mute(true);
        run(() -> player.volume == 0f);
        bridge(creative).mute(false);
        run(() -> player.volume == 1f);
        bridge(creative).open("https://ads.example/r1");
        // Back is held while the video is unfinished.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // Ending the video and granting the reward through the bridge lets the next Back close the
        // screen. The callback gets type 1 and amount 10, recorded as "1x10".
        player.end();
        bridge(creative).reward(1, 10);
        run(() -> rewards.size() == 1);
        assertEquals(List.of("1x10"), rewards);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        run(() -> heard.size() == 5 && events().size() == 3);
        // For this format presentation comes before the impression.
        assertEquals(List.of("Received", "DidPresentFullScreen", "Impression", "Clicked", "DidDismissFullScreen"), heard);
        assertEquals(List.of("AD_CLICK 1:ad_r1@REWARDED", "AD_IMPR 1:ad_r1@REWARDED", "AD_TRY AD_TRY@REWARDED"),
                events().stream().sorted().toList());
    }

    private static WebResourceRequest request(String url) {
        // Answers every call with the parsed Uri, so getUrl returns the given link.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(url));
    }

    @Test
    public void popupSheetTurnsItsPagesAndStaysShutForTheDayWhenAsked() throws Exception {
        // Two creatives on one unit give a two-page sheet.
        server.addCreative("POPUP", "p1", 5, "<a href='https://ads.example/p1'>p1</a>");
        server.addCreative("POPUP", "p2", 5, "<a href='https://ads.example/p2'>p2</a>");
        AdropPopupAd ad = AdropExample.loadPopup(app, "POPUP", (AdropPopupAdListener) listener);
        run(() -> heard.contains("Received"));
        assertEquals(List.of("p1", "p2"), ad.getCreativeIds());

        ad.show(host);
        AdropPopupAdActivity screen = screen(AdropPopupAdActivity.class);
        RelativeLayout.LayoutParams sheet = (RelativeLayout.LayoutParams) screen.findViewById(R.id.adrop_popup_ad_content_wrapper).getLayoutParams();
        // The sheet format hangs from the bottom of the screen, while the card in the next test is
        // centred.
        assertEquals(RelativeLayout.TRUE, sheet.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        // The colours are the constants the example host sets.
        assertEquals(POPUP_TEXT, ((TextView) screen.findViewById(R.id.adrop_popup_ad_close)).getCurrentTextColor());
        assertEquals(POPUP_HIDE_TEXT, ((TextView) screen.findViewById(R.id.adrop_popup_ad_not_again_today)).getCurrentTextColor());
        assertEquals(POPUP_BACKGROUND, ((ColorDrawable) screen.findViewById(R.id.adrop_popup_ad_snooze).getBackground()).getColor());
        // Page count 2, current page 1 at first. Under the looper the pager moves to page 2 by
        // itself, and the impression then arrives.
        assertEquals("2", ((TextView) screen.findViewById(R.id.adrop_popup_ad_size)).getText().toString());
        TextView current = screen.findViewById(R.id.adrop_popup_ad_current);
        assertEquals("1", current.getText().toString());
        run(() -> current.getText().toString().equals("2") && heard.contains("Impression"));

        WebView page = AdWebViews.getWebView("2:ad_p2");
        // A link in the second page is intercepted rather than loaded, which counts as the click.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, request("https://ads.example/p2")));
        // The not-again-today button closes the sheet and blocks the unit for the day.
        screen.findViewById(R.id.adrop_popup_ad_not_again_today).performClick();
        run(() -> heard.contains("DidDismissFullScreen") && events().size() == 3);
        assertTrue(screen.isFinishing());
        assertEquals(List.of("Received", "DidPresentFullScreen", "Impression", "Clicked", "DidDismissFullScreen"), heard);
        assertEquals(List.of("AD_CLICK 2:ad_p2@POPUP", "AD_IMPR 2:ad_p2@POPUP", "AD_TRY AD_TRY@POPUP"), events().stream().sorted().toList());

        heard.clear();
        // Reloading the same day fails with ERROR_CODE_AD_HIDE_FOR_TODAY.
        AdropExample.loadPopup(app, "POPUP", (AdropPopupAdListener) listener);
        run(() -> !heard.isEmpty());
        assertEquals(List.of("FailedToReceive ERROR_CODE_AD_HIDE_FOR_TODAY"), heard);
        // Advancing the looper a day moves the clock set in setUp past today, so the same unit
        // loads again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofDays(1));
        heard.clear();
        AdropExample.loadPopup(app, "POPUP", (AdropPopupAdListener) listener);
        run(() -> !heard.isEmpty());
        assertEquals(List.of("Received"), heard);
    }

    @Test
    public void popupCardCountsItsOnlyPageAndCloses() throws Exception {
        server.addCreative("POPUP_CARD", "c1", 6, "<a href='https://ads.example/c1'>c1</a>");
        AdropPopupAd ad = AdropExample.loadPopup(app, "POPUP_CARD", (AdropPopupAdListener) listener);
        run(() -> heard.contains("Received"));
        ad.show(host);
        AdropPopupAdActivity screen = screen(AdropPopupAdActivity.class);
        RelativeLayout.LayoutParams card = (RelativeLayout.LayoutParams) screen.findViewById(R.id.adrop_popup_ad_content_wrapper).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, card.getRules()[RelativeLayout.CENTER_IN_PARENT]);
        // With a single page the page counter is hidden.
        assertEquals(ViewGroup.GONE, screen.findViewById(R.id.adrop_popup_ad_count).getVisibility());
        run(() -> heard.contains("Impression"));
        screen.findViewById(R.id.adrop_popup_ad_close).performClick();
        run(() -> heard.contains("DidDismissFullScreen"));
        assertEquals(List.of("Received", "DidPresentFullScreen", "Impression", "DidDismissFullScreen"), heard);
        // A plain close does not block the day, so the next load succeeds.
        AdropExample.loadPopup(app, "POPUP_CARD", (AdropPopupAdListener) listener);
        run(() -> heard.size() == 5);
        assertEquals("Received", heard.get(4));
    }

    @Test
    public void aUnitWithoutAdsFailsToLoadAndCanLoadAgain() throws Exception {
        AdropInterstitialAd interstitial = AdropExample.loadInterstitial(app, "NONE", (AdropInterstitialAdListener) listener);
        AdropRewardedAd rewarded = AdropExample.loadRewarded(app, "NONE", (AdropRewardedAdListener) listener);
        AdropPopupAd popup = AdropExample.loadPopup(app, "NONE", (AdropPopupAdListener) listener);
        // The server has no creative for NONE, so all three first loads fail with no fill. Loading
        // again on the same objects fails the same way, six failures in all.
        run(() -> heard.size() == 3);
        interstitial.load();
        rewarded.load();
        popup.load();
        run(() -> heard.size() == 6);
        assertEquals(Collections.nCopies(6, "FailedToReceive ERROR_CODE_AD_NO_FILL"), heard);
    }

    @Test
    public void showingBeforeALoadFailsHarmlessly() {
        // Built without any load, so each show reports ERROR_CODE_AD_EMPTY to its listener and no
        // screen is started.
        AdropInterstitialAd interstitial = new AdropInterstitialAd(app, "INTERSTITIAL");
        interstitial.setInterstitialAdListener((AdropInterstitialAdListener) listener);
        interstitial.show(host);
        AdropRewardedAd rewarded = new AdropRewardedAd(app, "REWARDED");
        rewarded.setRewardedAdListener((AdropRewardedAdListener) listener);
        rewarded.show(host, (type, amount) -> null);
        AdropPopupAd popup = new AdropPopupAd(app, "POPUP");
        popup.setPopupAdListener((AdropPopupAdListener) listener);
        popup.show(host);
        // Idles the looper so any posted listener calls are delivered before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("FailedToShowFullScreen ERROR_CODE_AD_EMPTY", "FailedToShowFullScreen ERROR_CODE_AD_EMPTY",
                "FailedToShowFullScreen ERROR_CODE_AD_EMPTY"), heard);
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
