/*
 * setUp starts AdServer for the key "key" and sets the adlib.server.url system property to its
 * address. It also redirects System.out, where the messages for Unity are read from; tearDown
 * undoes all three. The belt, the front and the ending popup are driven through UnityNativeCall
 * and checked against that text. TDcAdGeneral, TDCAdFront and TDCAdPlayer are hosted directly and
 * report through listeners into events. Answers come from other threads, so tests poll with await,
 * which idles the Robolectric main looper between short sleeps. The player tests move the media
 * clock forward with playUntil.
 */
package com.elvezo.fever;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralia.unity.UnityNativeCall;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.SAXParserFactory;

import kr.co.raltetro.adlib.comm.IConstVariables.eADError;
import kr.co.raltetro.adlib.comm.IConstVariables.eADStatus;
import kr.co.raltetro.adlib.comm.IConstVariables.eADType;
import kr.co.raltetro.adlib.listener.IAdStListener;
import kr.co.raltetro.adlib.listener.IAdVastListener;
import kr.co.raltetro.adlib.parser.TVastParser;
import kr.co.raltetro.adlib.view.TDCAdBelt;
import kr.co.raltetro.adlib.view.TDCAdFront;
import kr.co.raltetro.adlib.view.TDCAdPlayer;
import kr.co.raltetro.adlib.view.TDcAdGeneral;
import kr.co.raltetro.adlib.view.shape.TDCAdCircle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.xml.sax.InputSource;

import standin.AdServer;

/** The ad library's views against the stand-in ad server: the three Unity asks for, and the two it does not. */
@RunWith(RobolectricTestRunner.class)
public class ExtAdTest {
    /**
     * Request fields shared by every test; the key matches the one the server was started with.
     */
    private static final String AD = "\"api_key\":\"key\",\"app_id\":\"app-1\",\"package_name\":\"com.elvezo.fever\"";
    /**
     * POPUP is the full JSON for ShowExtFad and ShowExtEndAd: the shared fields plus an empty
     * ime_id and an ime_bid of 0.
     */
    private static final String POPUP = "{" + AD + ",\"ime_id\":\"\",\"ime_bid\":0}";

    private AdServer server;
    /**
     * Collects everything printed during a test; unity() reads it back.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream realOut;
    /** Events a directly hosted view reports to its listener. */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = AdServer.start("key");
        // Set before any ad starts, so the library's server address comes from this property.
        System.setProperty("adlib.server.url", server.url());
        realOut = System.out;
        // System.out is swapped only after the server has started; tearDown restores realOut
        // first.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void tearDown() {
        System.setOut(realOut);
        System.clearProperty("adlib.server.url");
        // Stopping the server last ends each test with nothing listening.
        server.stop();
    }

    @Test
    public void beltShowsTheHtmlAdRefreshesAfterItsIntervalAndHides() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        TDCAdBelt belt = activity.findViewById(R.id.dcad_belt);
        // banner_timer 1 asks for a refresh one second after the first ad.
        UnityNativeCall.ShowExtAdBanner("{" + AD + ",\"banner_timer\":1}");

        // The first bid's page is marked ad-1, and the refresh must load a page marked ad-2.
        assertTrue(await(() -> loaded(belt).contains("id='ad-1'")));
        assertEquals(View.VISIBLE, belt.getVisibility());
        // The creative URL carries the belt's 320x100 size in its query.
        assertTrue(loaded(belt).contains("creative.png?w=320&h=100"));
        long shown = System.nanoTime();
        assertTrue(await(() -> loaded(belt).contains("id='ad-2'")));
        // The refresh must not come early. 900,000,000 ns is 0.9 s: ad-1 may have been noticed up
        // to one polling step after it loaded, so 1 s minus that delay still exceeds 0.9 s.
        assertTrue(System.nanoTime() - shown > 900_000_000L);

        UnityNativeCall.HideExtAdBanner();
        idle();
        // Hiding removes the belt's children along with its page.
        assertEquals(0, belt.getChildCount());
        assertTrue(unity().endsWith("NativeManager.OnExtBannerHandler {\"status\":\"AD_FINISH\"}"));
        // Waits 2.5 s, more than two refresh intervals, then idles; the bid count staying at 2
        // shows that hiding stopped further refreshes.
        Thread.sleep(2500);
        idle();
        assertEquals(2, server.bids());
    }

    @Test
    public void beltNoAdAnswerReachesUnityAsAnError() throws Exception {
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // An api_key the server has no ad for, so the answer carries no data.
        UnityNativeCall.ShowExtAdBanner("{\"api_key\":\"unknown\",\"app_id\":\"a\",\"package_name\":\"p\",\"banner_timer\":1}");

        assertTrue(await(() -> unity().contains(
                "NativeManager.OnExtBannerHandler {\"status\":\"AD_ERR_RESPONSE_NO_DATA\",\"isError\":\"Y\"}")));
        // The unknown key's request is not counted by bids().
        assertEquals(0, server.bids());
    }

    @Test
    public void frontShowsTheAdAndItsCloseButtonCloses() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityNativeCall.ShowExtFad(POPUP);
        assertTrue(await(() -> find(activity, WebView.class) != null));
        WebView web = find(activity, WebView.class);
        // The front asks for a 320x480 creative.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("creative.png?w=320&h=480"));

        // Simulates the page load before the close button is checked.
        pageFinished(web);
        TDCAdCircle close = find(activity, TDCAdCircle.class);
        assertEquals(View.VISIBLE, close.getVisibility());
        // An ACTION_UP alone is enough for the close circle to close the front.
        close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertNull(find(activity, WebView.class));
        assertTrue(unity().endsWith("NativeManager.OnExtFadHandler {\"status\":\"AD_FINISH\"}"));
    }

    @Test
    public void frontCountsDownAndClosesItself() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TDCAdFront front = startCountingFront(activity);
        // The countdown is the TextView inside the second TDCAdCircle in the view tree.
        TextView counter = find(all(activity.getWindow().getDecorView(), TDCAdCircle.class).get(1), TextView.class);
        // setCountSec(1) starts the counter at 1.
        assertEquals("1", counter.getText().toString());
        assertTrue(await(() -> counter.getText().toString().equals("0")));
        // With autoClose set, reaching 0 finishes the front: it reports AD_FINISH, leaves its
        // parent and takes its WebView with it.
        assertTrue(await(() -> events.contains("AD_FINISH")));
        assertNull(front.getParent());
        assertNull(find(activity, WebView.class));
    }

    @Test
    public void endingPopupOkAndCancelReachUnity() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityNativeCall.ShowExtEndAd(POPUP);
        // The popup is ready once its button text shows up; it also holds the ad WebView and the
        // exit question.
        assertTrue(await(() -> findText(activity, "확인") != null));
        assertTrue(find(activity, WebView.class) != null);
        assertTrue(findText(activity, "종료 하시겠습니까?") != null);
        // The OK button reports AD_FINISH and removes the popup.
        findText(activity, "확인").performClick();
        assertTrue(unity().endsWith("NativeManager.OnExtEndAdHandler {\"status\":\"AD_FINISH\"}"));
        assertNull(findText(activity, "확인"));

        // A second show proves the popup can be opened again; its cancel button reports
        // AD_NO_FINISH.
        UnityNativeCall.ShowExtEndAd(POPUP);
        assertTrue(await(() -> findText(activity, "취소") != null));
        findText(activity, "취소").performClick();
        assertTrue(unity().endsWith("NativeManager.OnExtEndAdHandler {\"status\":\"AD_NO_FINISH\"}"));
        // One bid for each show.
        assertEquals(2, server.bids());
    }

    @Test
    public void endingPopupShowsAgainAfterAnAdError() throws Exception {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Replacing the quoted value turns "api_key":"key" into "api_key":"unknown"; the api_key
        // name itself is untouched because it is not quoted as just key.
        UnityNativeCall.ShowExtEndAd(POPUP.replace("\"key\"", "\"unknown\""));
        assertTrue(await(() -> unity().endsWith(
                "NativeManager.OnExtEndAdHandler {\"status\":\"AD_ERR_RESPONSE_NO_DATA\",\"isError\":\"Y\"}")));
        // After the error, the same call with the valid key must still bring up the popup.
        UnityNativeCall.ShowExtEndAd(POPUP);
        assertTrue(await(() -> findText(activity, "확인") != null));
    }

    @Test
    public void generalBannerShowsASupportedSizeAndRefusesOthers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TDcAdGeneral banner = new TDcAdGeneral(activity);
        activity.setContentView(banner);
        banner.setOnHandler(listener());
        banner.setApikey("key");
        banner.setTypeOption(eADType.HTML, 300, 250);
        // 300x250 is a size the banner serves, so its creative loads with that size in the URL.
        banner.start();
        assertTrue(await(() -> loaded(banner).contains("creative.png?w=300&h=250")));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The second banner has no api key and is never attached; its 320x50 size is refused
        // without a request, so the bid count stays at 1.
        TDcAdGeneral other = new TDcAdGeneral(activity);
        other.setOnHandler(listener());
        other.setTypeOption(eADType.HTML, 320, 50);
        other.start();
        idle();
        assertEquals("AD_NO_SUPPORT_BANNER_SIZE", events.get(events.size() - 1));
        assertEquals(1, server.bids());
    }

    @Test
    public void playerPlaysTheVastAdToItsEndFiringItsTracking() throws Exception {
        TDCAdPlayer player = startPlayer();
        playUntil(player, () -> events.contains("AD_COMPLETE"));
        // Completion tracking is sent from another thread, so it is awaited.
        assertTrue(await(() -> server.tracked().contains("track/complete")));
        // With the 4000 ms media, the quartiles fall at 1000, 2000 and 3000 ms, and the 1 s
        // progress ping lands with the first quartile.
        assertTrue(server.tracked().containsAll(List.of("track/impression", "track/start", "track/firstQuartile",
                "track/progress-1s", "track/midpoint", "track/thirdQuartile")));
        assertFalse(server.tracked().contains("track/skip"));
        // At completion the player removes its children.
        assertEquals(0, player.getChildCount());
    }

    @Test
    public void playerSkipsOnlyAfterTheSkipOffset() throws Exception {
        TDCAdPlayer player = startPlayer();
        TextView skip = find(player, TextView.class);
        // The skip text first appears as a countdown to the skip offset.
        playUntil(player, () -> skip.getVisibility() == View.VISIBLE);
        assertTrue(skip.getText().toString().endsWith("초 후 SKIP"));
        // A tap before the offset does nothing.
        tap(skip);
        assertFalse(events.contains("AD_SKIP"));

        // Once the text reads just SKIP, the offset has passed.
        playUntil(player, () -> skip.getText().toString().equals("SKIP"));
        tap(skip);
        assertTrue(events.contains("AD_SKIP"));
        assertTrue(await(() -> server.tracked().contains("track/skip")));
        assertTrue(server.tracked().contains("track/start"));
        // Skipping ends the ad before completion tracking fires.
        assertFalse(server.tracked().contains("track/complete"));
    }

    @Test
    public void frontClosedWhileCountingFinishesOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TDCAdFront front = startCountingFront(activity);
        // finish() is called during the countdown. Sleeping 2.5 s, past the 1 s count, then idling
        // gives any timer left running time to fire; events must still hold one AD_FINISH.
        front.finish();
        Thread.sleep(2500);
        idle();
        assertEquals(List.of("AD_FINISH"), events);
    }

    @Test
    public void playerPlaysOnWhenItsSurfaceComesBack() throws Exception {
        TDCAdPlayer player = startPlayer();
        SurfaceView surface = find(player, SurfaceView.class);
        // Each callback is told the surface was destroyed and then created again.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceDestroyed(surface.getHolder());
            c.surfaceCreated(surface.getHolder());
        }
        playUntil(player, () -> events.contains("AD_COMPLETE"));
        // The recreated surface starts playback again, reported as a second AD_START, and the ad
        // still completes only once.
        assertEquals(List.of("AD_START", "AD_START", "AD_COMPLETE"), events);
    }

    @Test
    public void vastIconWithKeywordPositionsParses() throws Exception {
        // Feeds the parser a VAST 3.0 document whose Icon gives its position as the keywords right
        // and top rather than numbers; parsing must still yield the icon's resource URL.
        TVastParser parser = new TVastParser();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(new InputSource(new StringReader("<VAST version=\"3.0\"><Ad id=\"1\"><InLine>"
                + "<Icon program=\"AdChoices\" xPosition=\"right\" yPosition=\"top\" width=\"20\" height=\"20\">"
                + "<StaticResource creativeType=\"image/png\">" + server.url() + "icon.png</StaticResource></Icon>"
                + "</InLine></Ad></VAST>")), parser);
        assertEquals(server.url() + "icon.png", parser.getfVastVo().getfIconInfo().get(0).getfResource());
    }

    /** Hosts a player in an activity, gets its VAST ad and lets the surface come up. */
    // A timed HTML front of one second that closes itself, started and with its page finished.
    private TDCAdFront startCountingFront(Activity activity) throws Exception {
        TDCAdFront front = new TDCAdFront(activity);
        front.setOnHandler(listener());
        front.setApikey("key");
        // HTML content with the TIME option at 320x480.
        front.setTypeOption(eADType.HTML, eADType.TIME, 320, 480);
        front.setCountSec(1);
        front.setAutoClose(true);
        front.start();
        assertTrue(await(() -> find(activity, WebView.class) != null));
        // The countdown tests begin from a front whose page has finished.
        pageFinished(find(activity, WebView.class));
        return front;
    }

    /**
     * Builds the player in a fresh activity, inside a 640x360 RelativeLayout, with a listener that
     * records its VAST, status and error events.
     */
    private TDCAdPlayer startPlayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TDCAdPlayer player = new TDCAdPlayer(activity);
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        root.addView(player, new RelativeLayout.LayoutParams(640, 360));
        // Idles so the player is laid out before it is configured and started.
        idle();
        player.setOnHandler(new IAdVastListener() {
            @Override public void onADVastEvent(String vast) { events.add("VAST"); }
            @Override public void onADStatusEvent(eADStatus status) { events.add(status.name()); }
            @Override public void onADErrorEvent(eADError error) { events.add(error.name()); }
        });
        player.setApikey("key");
        player.setAppPackage("app-1", "fever", "com.elvezo.fever", "");
        // Registers the ad's media URL as 4000 ms long with no preparation delay, so the shadow
        // MediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "media/ad-1.mp4"),
                new ShadowMediaPlayer.MediaInfo(4000, 0));
        player.start();
        // Waits for the player to add its SurfaceView and for the impression ping to arrive.
        assertTrue(await(() -> find(player, SurfaceView.class) != null));
        assertTrue(await(() -> server.tracked().contains("track/impression")));
        SurfaceView surface = find(player, SurfaceView.class);
        // Tells each registered callback that the surface exists, which is what lets playback
        // begin.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        idle();
        // Exactly one AD_START shows that play began once the surface came up.
        assertEquals(List.of("AD_START"), events);
        return player;
    }

    /** Moves the media clock on in 200 ms steps, each time until a tracking tick has seen the new position. */
    private static void playUntil(TDCAdPlayer player, BooleanSupplier done) throws InterruptedException {
        ProgressBar bar = find(player, ProgressBar.class);
        // At most 40 steps of 200 ms, which is 8 s of media time, twice the 4000 ms ad.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            int before = bar.getProgress();
            // idleFor moves the main looper's clock 200 ms forward and runs whatever falls due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            // A changed progress bar shows that a tick saw the new position; the wait also stops
            // as soon as done holds.
            await(() -> done.getAsBoolean() || bar.getProgress() != before);
        }
        assertTrue(done.getAsBoolean());
    }

    /** What the browser engine does once the ad page has loaded. */
    private static void pageFinished(WebView web) {
        // Calls the client the ad installed on the WebView, as if its page had finished loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
    }

    private static void tap(View v) {
        // A DOWN then UP pair at (1, 1), followed by an idle so click handling posted to the
        // looper runs.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private IAdStListener listener() {
        // Records the name of each status and error into events, in the order they arrive.
        return new IAdStListener() {
            @Override public void onADStatusEvent(eADStatus status) { events.add(status.name()); }
            @Override public void onADErrorEvent(eADError error) { events.add(error.name()); }
        };
    }

    private String unity() {
        // Trimmed so that endsWith matches the last message without its trailing newline.
        return out.toString().trim();
    }

    private static String loaded(ViewGroup ad) {
        WebView web = find(ad, WebView.class);
        // Returns an empty string while there is no WebView or nothing has been loaded, so
        // contains checks simply stay false during polling.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? ""
                : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static <T extends View> T find(Activity a, Class<T> type) {
        return find(a.getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View v, Class<T> type) {
        List<T> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Depth-first, each parent before its children, in child order; find takes the first match.
     */
    private static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return found;
    }

    private static TextView findText(Activity a, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText matches views whose text contains the given text, ignoring case; the
        // first match is cast to TextView.
        a.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        return views.isEmpty() ? null : (TextView) views.get(0);
    }

    private static void idle() {
        // Runs every main-looper task that is due now, without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main looper while the server and worker threads answer, for at most 5 s. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        // One last idle and check after the loop, so a condition met during the final sleep still
        // counts.
        idle();
        return done.getAsBoolean();
    }
}
