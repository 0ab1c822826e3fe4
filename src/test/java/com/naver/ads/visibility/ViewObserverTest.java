/*
 * Tracks the example activity's media view with NasViewsExample.track and checks the event strings
 * it reports as the view's visible part and the app's foreground state change. Starting
 * NasInitializer as a content provider lets the SDK hear when the app goes to the background. The
 * main looper's clock is advanced with idleFor, and "viewable" comes only after half the view has
 * been seen without a break for a second.
 */
package com.naver.ads.visibility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.naver.ads.NasInitializer;
import com.naver.ads.R;
import com.naver.ads.example.NasViewsExample;
import com.naver.ads.example.NasViewsExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Impression and viewability tracking of an ad view in a resumed activity, from the example host. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class ViewObserverTest {
    private ActivityController<NasViewsExampleActivity> screen;
    private View media;
    private ViewObserver observer;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        // Without this provider the SDK would not hear of the app going to the background.
        Robolectric.setupContentProvider(NasInitializer.class); // a device starts the manifest's providers
        screen = Robolectric.buildActivity(NasViewsExampleActivity.class).setup();
        media = screen.get().findViewById(R.id.naver_ads_example_media);
    }

    @After
    public void tearDown() {
        // The observer is disconnected before the activity is torn down.
        observer.disconnect();
        screen.pause().stop().destroy();
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void viewableOnceHalfIsSeenForASecond() {
        // With 70% above the top, 30% is visible; the ratio 0.3 is under 0.5, so 2000 ms brings no
        // "viewable".
        media.setTranslationY(-0.7f * media.getHeight()); // 70% above the screen's top
        observer = NasViewsExample.track(media, heard::add);
        idle(2000);
        assertEquals(List.of("attached", "exposure 0.3"), heard);

        media.setTranslationY(0);
        // After 1000 ms of full view "viewable" has not arrived yet; it arrives within the next
        // 200 ms.
        idle(1000);
        assertEquals(List.of("attached", "exposure 0.3", "exposure 1.0"), heard);
        idle(200);
        assertEquals("viewable", heard.get(3));
        // "viewable" is reported once only; more time adds no events.
        idle(2000);
        assertEquals(4, heard.size());
    }

    @Test
    public void noTimeCountsInTheBackground() {
        observer = NasViewsExample.track(media, heard::add);
        // 600 ms of full view, short of the second needed.
        idle(600);
        screen.pause().stop();
        idle(3000);
        assertEquals(List.of("attached", "exposure 1.0", "exposure background"), heard);

        screen.start().resume();
        // 600 ms before and 600 ms after the background would be over a second in total, yet
        // "viewable" is not heard, so the count restarts.
        idle(600); // the second before the stop does not count
        assertEquals(List.of("attached", "exposure 1.0", "exposure background", "exposure 1.0"), heard);
        // Screen off counts as background like a stopped activity does, and the 1200 ms of full
        // view after screen on is what makes the ad viewable.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(3000);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1200);
        assertEquals(List.of("attached", "exposure 1.0", "exposure background", "exposure 1.0",
                "exposure background", "exposure 1.0", "viewable"), heard);
    }
}
