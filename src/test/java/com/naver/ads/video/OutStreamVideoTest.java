/*
 * Plays an out-stream ad through OutStreamExample against a local GfpServer, whose URL reaches the
 * example through the gfp.server.url property. A registered VideoPlayerProvider makes the SDK's
 * InternalVideoPlayer build StandIn media3 players, and every one created goes into players.
 * StandIn's position follows Robolectric's SystemClock, so advancing the main looper with idleFor
 * plays the ad forward. The test collects the listener's event types and errors, then compares
 * them with the tracker requests the server records.
 */
package com.naver.ads.video;

import static io.adrop.ads.AdropTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.SimpleBasePlayer;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.naver.ads.example.OutStreamExample;
import com.naver.ads.internal.video.InternalVideoPlayer;
import com.naver.ads.video.player.OutStreamVideoPlayerController;
import com.naver.ads.video.player.VideoPlayer;
import com.naver.ads.video.player.VideoTimeBar;
import com.naver.ads.video.player.provider.VideoPlayerProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import gfp.server.GfpServer;

import static com.naver.ads.video.VideoAdEventType.*;

@RunWith(RobolectricTestRunner.class)
public class OutStreamVideoTest {
    private GfpServer server;
    /**
     * Every StandIn created, in creation order: index 0 is the first player, and index 1 is the
     * one built after restore.
     */
    private final List<StandIn> players = new ArrayList<>();
    /**
     * Event types in order, without AD_PROGRESS, so the expected list does not depend on how many
     * progress ticks fall in a time step.
     */
    private final List<VideoAdEventType> events = new ArrayList<>();
    private final List<VideoAdError> errors = new ArrayList<>();
    private Activity activity;
    /**
     * Built once per test instance around players; the same instance is registered in setUp and
     * unregistered in tearDown.
     */
    private final VideoPlayerProvider provider = provider(players);

    /** The SDK's player over a stand-in instead of an ExoPlayer; each stand-in made goes into {@code made}. */
    public static VideoPlayerProvider provider(List<StandIn> made) {
        return new VideoPlayerProvider() {
            @Override
            public String getName() {
                return "stand-in";
            }

            @Override
            public VideoPlayer create(Context context) {
                // Each createPlayer call adds a new StandIn to made, so a player recreated after a
                // suspend shows up as a new entry.
                return new InternalVideoPlayer(context) {
                    @Override
                    protected Player createPlayer() {
                        StandIn player = new StandIn();
                        made.add(player);
                        return player;
                    }
                };
            }
        };
    }

    /** The media3 player's stand-in: it plays nothing; its position moves with Robolectric's clock up to its end. */
    public static final class StandIn extends SimpleBasePlayer {
        /**
         * Fixed at 10,000 ms, whatever URI the player is given.
         */
        static final long DURATION = 10_000;
        /**
         * Posts invalidateState at the moment playback reaches DURATION, so the ended state is
         * reported on time.
         */
        final Handler handler = new Handler(Looper.getMainLooper());
        String uri;
        boolean prepared;
        boolean playing;
        boolean released;
        float volume = 1f;
        /**
         * Position in ms as of the time in since; position() adds the time played since then.
         */
        long position;
        long since;
        PlaybackException error;

        public StandIn() {
            super(Looper.getMainLooper());
        }

        long position() {
            // Only a player that is prepared and playing moves, and it stops at DURATION. For
            // example, position 3000, since 5000 and now 6500 give min(10000, 4500) = 4500.
            return Math.min(DURATION, position + (playing && prepared ? SystemClock.elapsedRealtime() - since : 0));
        }

        /** Takes the position at this time, then makes the change. */
        private ListenableFuture<?> change(Runnable change) {
            // The position is frozen before the flag changes, so time up to the change counts
            // under the old state. For example, playing from 0 at t=1000 and pausing at t=4000
            // stores 3000, and position() stays 3000 afterwards.
            position = position();
            since = SystemClock.elapsedRealtime();
            change.run();
            // An already-completed future makes SimpleBasePlayer take the change as done at once.
            return Futures.immediateVoidFuture();
        }

        @Override
        protected State getState() {
            // Pending callbacks are cleared on every state read. While playing, one is posted for
            // the remaining time, which at 3000 ms is 7000 ms. At that moment the state is read
            // again and reports STATE_ENDED.
            long now = position();
            boolean ended = prepared && now == DURATION;
            handler.removeCallbacksAndMessages(null);
            if (playing && prepared && !ended) handler.postDelayed(this::invalidateState, DURATION - now);
            // The state is IDLE when unprepared or failed, ENDED at DURATION and READY otherwise.
            // The position extrapolates at speed 1 only while playing and not ended. The single
            // item's duration is in microseconds, hence DURATION * 1000.
            return new State.Builder()
                    .setAvailableCommands(new Commands.Builder().addAllCommands().remove(Player.COMMAND_SET_VIDEO_SURFACE)
                            .remove(Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS).build())
                    .setPlaylist(ImmutableList.of(new MediaItemData.Builder("ad").setDurationUs(DURATION * 1000).build()))
                    .setPlaybackState(!prepared || error != null ? Player.STATE_IDLE : ended ? Player.STATE_ENDED : Player.STATE_READY)
                    .setPlayerError(error)
                    .setPlayWhenReady(playing, Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST)
                    .setContentPositionMs(playing && !ended ? PositionSupplier.getExtrapolating(now, 1f) : PositionSupplier.getConstant(now))
                    .setVolume(volume)
                    .build();
        }

        /**
         * invalidateState makes SimpleBasePlayer read the state again, now IDLE with the error
         * set, so its listeners hear the player error.
         */
        void fail(PlaybackException error) {
            this.error = error;
            invalidateState();
        }

        @Override
        protected ListenableFuture<?> handleSetMediaItems(List<MediaItem> items, int index, long startPositionMs) {
            return change(() -> {
                // The first item's URI is kept so the test can compare it with the ad's media URL;
                // a start position of C.TIME_UNSET is taken as 0.
                uri = items.get(0).localConfiguration.uri.toString();
                position = startPositionMs == C.TIME_UNSET ? 0 : startPositionMs;
            });
        }

        @Override
        protected ListenableFuture<?> handlePrepare() {
            return change(() -> prepared = true);
        }

        @Override
        protected ListenableFuture<?> handleSetPlayWhenReady(boolean playWhenReady) {
            return change(() -> playing = playWhenReady);
        }

        @Override
        protected ListenableFuture<?> handleSetVolume(float volume) {
            return change(() -> this.volume = volume);
        }

        @Override
        protected ListenableFuture<?> handleSeek(int mediaItemIndex, long positionMs, int seekCommand) {
            return change(() -> position = positionMs);
        }

        @Override
        protected ListenableFuture<?> handleRelease() {
            // Cancels the end callback; it does not go through change, so the position is not
            // updated.
            handler.removeCallbacksAndMessages(null);
            released = true;
            return Futures.immediateVoidFuture();
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GfpServer.start();
        // The property is set before any adTagUrl call reads it.
        System.setProperty("gfp.server.url", server.base());
        // Registered before play() builds the controller, so the controller's player comes from
        // this provider.
        VideoPlayerProvider.register(provider);
    }

    @After
    public void tearDown() {
        // Removes this instance's provider, which writes into this instance's players list.
        VideoPlayerProvider.unregister(provider);
        server.stop();
        System.clearProperty("gfp.server.url");
    }

    private static void advance(long millis) {
        // Moves Robolectric's clock, and with it SystemClock.elapsedRealtime, forward and runs the
        // main-looper tasks that fall due; advance(0) runs only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The example host plays its ad in a resumed activity, up to the ad's start. */
    private OutStreamVideoPlayerController play() throws InterruptedException {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        OutStreamVideoPlayerController controller = OutStreamExample.play(activity, OutStreamExample.adTagUrl(),
                event -> {
                    if (event.getType() != AD_PROGRESS) events.add(event.getType());
                }, errors::add);
        // play() returns only after STARTED has been heard, so each test starts with the ad
        // playing.
        await(() -> events.contains(STARTED));
        return controller;
    }

    private void click(int id) {
        // Clicks go through the overlay's own buttons; advance(0) runs what the click posts before
        // the asserts.
        activity.findViewById(id).performClick();
        advance(0);
    }

    @Test
    public void anOutStreamAdPlaysAndAnswersItsControlsWithEventsAndTrackers() throws Exception {
        OutStreamVideoPlayerController controller = play();
        StandIn player = players.get(0);
        // The media file comes from the inline ad behind the wrapper.
        assertEquals(server.base() + "/media/ad1-720.mp4?duration=10", player.uri);
        assertTrue(player.playing);

        // the time bar follows the position
        advance(3_000);
        Field played = VideoTimeBar.class.getDeclaredField("currentTimeMillis");
        played.setAccessible(true);
        long behind = player.getCurrentPosition() - played.getLong(activity.findViewById(R.id.time_bar));
        // The time bar is updated on progress ticks, so it may lag the player by up to, but not
        // including, one PROGRESS_INTERVAL_MILLIS, and never runs ahead.
        assertTrue(player.getCurrentPosition() >= 3_000 && behind >= 0 && behind < VideoAdsManager.PROGRESS_INTERVAL_MILLIS);

        // the overlay's buttons: pause, play, mute
        click(R.id.playback_control_button);
        assertFalse(player.playing);
        click(R.id.playback_control_button);
        assertTrue(player.playing);
        click(R.id.mute_control_button);
        assertEquals(0f, player.volume, 0f);

        // controller.pause and resume give the second PAUSED and RESUMED pair.
        controller.pause();
        advance(0);
        assertFalse(player.playing);
        controller.resume();
        advance(500);
        long position = player.getCurrentPosition();
        // suspend releases the player, and restore builds a second StandIn; together they give the
        // third PAUSED and RESUMED pair.
        controller.suspend();
        advance(0);
        assertTrue(player.released);
        controller.restore();
        advance(0);
        StandIn restored = players.get(1);
        // No time passes between suspend and restore, so the new player resumes at exactly the
        // saved position, still playing and still muted.
        assertEquals(position, restored.getCurrentPosition());
        assertTrue(restored.playing);
        assertEquals(0f, restored.volume, 0f);

        // The position is about 3000 + 500 = 3500 here, so 7000 more passes 10,000 and the ad
        // ends, firing MIDPOINT, THIRD_QUARTILE and COMPLETED.
        advance(7_000);
        controller.destroy();
        assertTrue(restored.released);
        assertEquals(List.of(LOADED, STARTED, FIRST_QUARTILE, PAUSED, RESUMED, MUTED, PAUSED, RESUMED, PAUSED, RESUMED,
                MIDPOINT, THIRD_QUARTILE, COMPLETED), events);
        assertTrue(errors.isEmpty());

        // There are 16 hits. Impression, start and complete fire for both the wrapper and the ad,
        // and pause and resume fire three times each. Quartiles and mute fire only for the ad. The
        // list is sorted because the hits may arrive in any order.
        await(() -> server.tracked().size() == 16);
        List<String> tracked = new ArrayList<>(server.tracked());
        tracked.sort(null);
        assertEquals(List.of("complete?ad=ad1", "complete?ad=ad1&wrapper=1", "firstQuartile?ad=ad1", "impression?ad=ad1",
                "impression?ad=ad1&wrapper=1", "midpoint?ad=ad1", "mute?ad=ad1", "pause?ad=ad1", "pause?ad=ad1",
                "pause?ad=ad1", "resume?ad=ad1", "resume?ad=ad1", "resume?ad=ad1", "start?ad=ad1",
                "start?ad=ad1&wrapper=1", "thirdQuartile?ad=ad1"), tracked);
    }

    @Test
    public void aPlayerErrorAndADocumentThatIsNotVastReachTheErrorListenerAndTheErrorTrackers() throws Exception {
        OutStreamVideoPlayerController controller = play();
        // advance(0) delivers the failure, which must yield exactly one play error and error
        // trackers for both documents.
        players.get(0).fail(new PlaybackException("no decoder", null, PlaybackException.ERROR_CODE_DECODING_FAILED));
        advance(0);
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof VideoAdPlayError);
        assertEquals(VideoAdErrorCode.VIDEO_PLAY_ERROR, errors.get(0).getErrorCode());
        await(() -> server.tracked().containsAll(List.of("error?ad=ad1&wrapper=1&code=405", "error?ad=ad1&code=405")));

        // The same controller takes a new request; an XML source that is not VAST fails to load
        // with 101 as its cause's code.
        controller.requestAndPlayAds(new VideoAdsRequest.Builder(new VastRequestSource.XmlSource("<html/>")).build());
        await(() -> errors.size() == 2);
        assertEquals(VideoAdErrorCode.VAST_LOAD_ERROR, errors.get(1).getErrorCode());
        assertEquals(101, ((VideoAdLoadError) errors.get(1).getCause()).getErrorCode());
        // The failed player stays released, and no second player is created for the request that
        // failed.
        assertTrue(players.get(0).released);
        assertEquals(1, players.size());
        controller.destroy();
    }
}
