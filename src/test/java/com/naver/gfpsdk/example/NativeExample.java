package com.naver.gfpsdk.example;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.naver.gfpsdk.AdParam;
import com.naver.gfpsdk.GfpAdChoicesView;
import com.naver.gfpsdk.GfpMediaView;
import com.naver.gfpsdk.GfpNativeAdLoader;
import com.naver.gfpsdk.GfpNativeAdOptions;
import com.naver.gfpsdk.GfpNativeAdView;
import com.naver.gfpsdk.GfpNativeSimpleAdOptions;
import com.naver.gfpsdk.GfpNativeSimpleAdView;
import com.naver.gfpsdk.GfpTheme;
import com.naver.gfpsdk.NativeAdListener;
import com.naver.gfpsdk.provider.NativeNormalApi;
import com.naver.gfpsdk.provider.NativeSimpleApi;

/**
 * The native ads' example host: what an app does with com.naver.gfpsdk to load a native ad of one of
 * its ad units in its theme, then either show a simple native ad (the SDK draws all of it: an image
 * banner, rich-media slots or a template) in a GfpNativeSimpleAdView, or bind a normal native ad to
 * its own views (title, body, advertiser, call to action, media, ad choices) in a GfpNativeAdView.
 * Its ad server is the one -Dgfp.server.url names (the stand-in gfp.server.GfpServer).
 */
public final class NativeExample {
    private NativeExample() {
    }

    /** Loads the native ad of the app's ad unit; the listener hears it loaded (then show or bind it), or the error. */
    public static GfpNativeAdLoader load(Activity activity, String adUnitId, GfpTheme theme, NativeAdListener listener) {
        GfpNativeAdLoader loader = new GfpNativeAdLoader(activity, new AdParam.Builder().setAdUnitId(adUnitId).build(),
                new GfpNativeAdOptions.Builder().setTheme(theme).build(),
                new GfpNativeSimpleAdOptions.Builder().setTheme(theme).build());
        loader.setAdListener(listener);
        loader.loadAd();
        return loader;
    }

    /** Shows a simple native ad across the app's screen. */
    public static GfpNativeSimpleAdView show(Activity activity, NativeSimpleApi ad) {
        GfpNativeSimpleAdView adView = new GfpNativeSimpleAdView(activity);
        activity.setContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ad.trackView(adView);
        return adView;
    }

    /** Binds a normal native ad to the app's own views, which the SDK fills with the ad's texts and media. */
    public static GfpNativeAdView bind(Activity activity, NativeNormalApi ad) {
        GfpNativeAdView adView = new GfpNativeAdView(activity);
        LinearLayout assets = new LinearLayout(activity);
        assets.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(activity), body = new TextView(activity), advertiser = new TextView(activity),
                callToAction = new TextView(activity);
        GfpMediaView media = new GfpMediaView(activity);
        GfpAdChoicesView adChoices = new GfpAdChoicesView(activity);
        assets.addView(adChoices);
        assets.addView(title);
        assets.addView(advertiser);
        assets.addView(media, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        assets.addView(body);
        assets.addView(callToAction);
        adView.addView(assets);
        adView.setTitleView(title);
        adView.setBodyView(body);
        adView.setAdvertiserView(advertiser);
        adView.setCallToActionView(callToAction);
        adView.setMediaView(media);
        adView.setAdChoicesView(adChoices);
        activity.setContentView(adView);
        ad.trackView(adView);
        return adView;
    }
}
