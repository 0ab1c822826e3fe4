package com.naver.ads.example;

import android.app.Activity;
import android.view.View;

import com.naver.ads.R;
import com.naver.ads.ui.CtaTextView;
import com.naver.ads.visibility.DefaultViewObserverEntry;
import com.naver.ads.visibility.ViewObserver;

import java.util.function.Consumer;

/**
 * The example host of com.naver.ads' views and visibility tracking: what an app does with them.
 * The SDK starts with the app (its NasInitializer provider), which tells it when the app is in the
 * background.
 */
public final class NasViewsExample {
    /** The ad counts as viewed once half of it has been on screen for a second. */
    public static final double VIEWABLE_RATIO = 0.5;
    public static final long VIEWABLE_MILLIS = 1000L;

    private NasViewsExample() {
    }

    /**
     * Tracks an ad view: {@code events} hears "attached" once it is on screen, "exposure ..." on
     * each change of what is seen of it (its ratio, or "background"), and "viewable" once it is
     * viewable. Stop with disconnect() when the ad goes.
     */
    public static ViewObserver track(View adView, Consumer<String> events) {
        ViewObserver observer = ViewObserver.addAttachObserver(adView, (old, entry) -> events.accept("attached"))
                .addImpressionObserver(VIEWABLE_RATIO, VIEWABLE_MILLIS, (old, entry) -> events.accept("viewable"))
                .addExposureChangeObserver((old, entry) -> events.accept("exposure " + exposure(entry)));
        observer.observe(false);
        return observer;
    }

    static String exposure(DefaultViewObserverEntry entry) {
        return entry.getInBackground() ? "background" : String.valueOf(entry.getIntersectingRatio());
    }

    /** The screen's call to action, its arrow after the label. */
    public static CtaTextView showCta(Activity screen, String label) {
        CtaTextView cta = screen.findViewById(R.id.naver_ads_example_cta);
        cta.setText(label + " %%GT_IMG%%");
        return cta;
    }
}
