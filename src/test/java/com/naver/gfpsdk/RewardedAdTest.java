/*
 * Tests a rewarded video ad from load through full-screen play, reward and close, plus errors for
 * showing before load and for an unknown unit. start launches each activity through Robolectric
 * and records its controller, newest first, so that tearDown destroys them in reverse order and
 * the SDK's process-wide count of started activities returns to its earlier value. A video player
 * provider from OutStreamVideoTest is registered for each test, so advancing the main looper's
 * clock advances playback toward the reward time. Heard records each listener callback in order,
 * including the reward's type and amount.
 */
package com.naver.gfpsdk;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import com.google.gson.JsonArray;
import com.naver.ads.NasInitializer;
import com.naver.ads.video.OutStreamVideoTest;
import com.naver.ads.video.player.provider.VideoPlayerProvider;
import com.naver.gfpsdk.example.RewardedExample;
import com.naver.gfpsdk.ext.nda.R;
import com.naver.gfpsdk.internal.provider.fullscreen.FullScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import gfp.server.GfpServer;

@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest {
    private GfpServer server;
    /**
     * Every activity a test starts, newest first.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /** The SDK's player over the video layer's stand-in (it plays nothing; its position follows the clock). */
    private final VideoPlayerProvider provider = OutStreamVideoTest.provider(new ArrayList<>());

    /** What the host's listener heard, in order. */
    static final class Heard extends RewardedAdListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAdLoaded(GfpRewardedAdManager ad) {
            calls.add("loaded");
        }

        @Override
        public void onAdStarted(GfpRewardedAdManager ad) {
            calls.add("started");
        }

        @Override
        public void onAdClicked(GfpRewardedAdManager ad) {
            calls.add("clicked");
        }

        @Override
        public void onAdCompleted(GfpRewardedAdManager ad, GfpRewardItem reward) {
            calls.add("reward " + reward.getType() + " " + reward.getAmount());
        }

        @Override
        public void onAdClosed(GfpRewardedAdManager ad) {
            calls.add("closed");
        }

        @Override
        public void onError(GfpRewardedAdManager ad, GfpError error) {
            calls.add("error " + error.getErrorSubCode());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GfpServer.start();
        System.setProperty("gfp.server.url", server.base());
        // the app's process starts: the system creates the SDK's initializer (manifest)
        Robolectric.setupContentProvider(NasInitializer.class);
        // Registered before any ad loads so the full-screen renderer plays through this provider;
        // tearDown unregisters it.
        VideoPlayerProvider.register(provider);
    }

    @After
    public void tearDown() {
        // the activities stop as the app leaves, so that the SDK's count of started activities is as before
        for (ActivityController<?> activity : activities) activity.pause().stop().destroy();
        VideoPlayerProvider.unregister(provider);
        server.stop();
        System.clearProperty("gfp.server.url");
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
        // Inserting at index 0 keeps the newest activity first, so the full-screen screen is
        // destroyed before its host.
        activities.add(0, activity);
        return activity.get();
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static View shown(Activity activity, int id) {
        // Asserts visibility and returns the view, so a test can click it or read its state.
        View view = activity.findViewById(id);
        assertTrue(view.isShown());
        return view;
    }

    @Test
    public void aRewardedVideoAdPlaysFullScreenGivesItsRewardAndCloses() throws Exception {
        Activity host = start(Activity.class, null);
        Heard heard = new Heard();
        // The server's current generator for the unit, which the delaying wrapper calls after its
        // sleep.
        Function<String, JsonArray> rewardedAd = server.units.get(GfpServer.REWARDED_UNIT);
        server.units.put(GfpServer.REWARDED_UNIT, unit -> { // the ad call takes at least 50 ms
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // A Function cannot throw a checked exception, so an interrupt is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return rewardedAd.apply(unit);
        });
        // Wall-clock time around the load; it is the upper bound for the response time that the
        // ack impression reports.
        long loadStart = System.currentTimeMillis();
        GfpRewardedAdManager ad = RewardedExample.load(host, GfpServer.REWARDED_UNIT, heard);
        await(() -> heard.calls.contains("loaded"));
        long loadMillis = System.currentTimeMillis() - loadStart;
        assertTrue(RewardedExample.show(ad, host));
        // show returns true and asks for the full-screen activity through an intent, which
        // Robolectric only records; the test builds that activity from the captured intent.
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity screen = start(FullScreenActivity.class, intent);
        await(() -> heard.calls.contains("started"));

        // the video in the renderer, under the overlay's controls
        shown(screen, R.id.gfp__ad__video_ad_playback);
        shown(screen, R.id.gfp__ad__reward_video_time_bar);
        shown(screen, R.id.gfp__ad__reward_video_privacy_icon);
        ImageButton mute = (ImageButton) shown(screen, R.id.gfp__ad__reward_video_mute_control_button);
        boolean muted = mute.isSelected();
        mute.performClick();
        // Each click on the mute button flips its selected state, whatever the state was at the
        // start.
        assertEquals(!muted, mute.isSelected());

        // Back asks first (the reward is not earned yet): the user keeps watching
        advance(1_000);
        screen.onBackPressed();
        // The latest dialog is the leave confirmation; its continue button dismisses it and the
        // video keeps playing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.gfp__ad__reward_video_continue_button).performClick();
        assertFalse(dialog.isShowing());

        // The call-to-action opens the landing with the unit as its ad parameter and is reported
        // to the listener as a click.
        shown(screen, R.id.gfp__ad__reward_video_cta_button).performClick();
        advance(0);
        Intent landing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(server.base() + "/landing?ad=" + GfpServer.REWARDED_UNIT, landing.getDataString());
        assertEquals(List.of("loaded", "started", "clicked"), heard.calls);

        // the reward when the video reaches the reward time (5 s)
        advance(5_000);
        // The clock is now 1 s plus 5 s into play, past the 5 s reward time, so the reward arrives
        // with type NDA and amount 1.
        assertEquals(List.of("loaded", "started", "clicked", "reward NDA 1"), heard.calls);

        // the close button asks too while the video plays; the user leaves
        shown(screen, R.id.gfp__ad__reward_video_close_button).performClick();
        // The leave button of the close confirmation ends the ad: the listener hears closed last
        // and the screen is finishing.
        ShadowDialog.getLatestDialog().findViewById(R.id.gfp__ad__reward_video_leave_button).performClick();
        advance(0);
        assertEquals("closed", heard.calls.get(heard.calls.size() - 1));
        assertTrue(screen.isFinishing());
        // the SDK's trackers of each step, as the stand-in recorded them
        await(() -> Stream.of("ackImpressions", "clicks", "completions", "close")
                .allMatch(key -> server.tracked().stream().anyMatch(call -> call.startsWith("gfp/" + key + "?"))));
        // the ack impression reports the time the ad call took
        String ack = server.tracked().stream().filter(call -> call.startsWith("gfp/ackImpressions?")).findFirst().get();
        // Takes the digits of the rt parameter; a call ending in &rt=57, for example, gives 57,
        // which passes if loadMillis is at least 57.
        Matcher rt = Pattern.compile("[?&]rt=(\\d+)").matcher(ack);
        assertTrue(ack, rt.find());
        long responseMillis = Long.parseLong(rt.group(1));
        // The reported time must include the server's 50 ms sleep and cannot exceed the load time
        // measured around it.
        assertTrue(ack, responseMillis >= 50 && responseMillis <= loadMillis);
    }

    @Test
    public void showingBeforeTheLoadAndAnUnknownUnitAreErrors() throws Exception {
        Activity host = start(Activity.class, null);
        Heard heard = new Heard();
        // Built directly with an unknown unit; showing before any load returns false and reports
        // GFP_NOT_LOADED, then the load reports GFP_NO_FILL, and the wait ends at those two calls.
        GfpRewardedAdManager ad = new GfpRewardedAdManager(host, new AdParam.Builder().setAdUnitId("unknown").build());
        ad.setAdListener(heard);
        assertFalse(ad.showAd(host));
        ad.loadAd();
        await(() -> heard.calls.size() == 2);
        assertEquals(List.of("error GFP_NOT_LOADED", "error GFP_NO_FILL"), heard.calls);
    }
}
