package io.adrop.ads.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.function.BiConsumer;

import io.adrop.ads.Adrop;
import io.adrop.ads.R;
import io.adrop.ads.banner.AdropBanner;
import io.adrop.ads.banner.AdropBannerListener;
import io.adrop.ads.interstitial.AdropInterstitialAd;
import io.adrop.ads.interstitial.AdropInterstitialAdListener;
import io.adrop.ads.metrics.AdropEventParam;
import io.adrop.ads.metrics.AdropMetrics;
import io.adrop.ads.model.AdropErrorCode;
import io.adrop.ads.nativeAd.AdropMediaView;
import io.adrop.ads.nativeAd.AdropNativeAd;
import io.adrop.ads.nativeAd.AdropNativeAdListener;
import io.adrop.ads.nativeAd.AdropNativeAdView;
import io.adrop.ads.popupAd.AdropPopupAd;
import io.adrop.ads.popupAd.AdropPopupAdListener;
import io.adrop.ads.rewardedAd.AdropRewardedAd;
import io.adrop.ads.rewardedAd.AdropRewardedAdListener;
import io.adrop.ads.splash.AdropSplashAd;
import io.adrop.ads.splash.AdropSplashAdListener;
import io.adrop.ads.splash.AdropSplashAdView;
import io.adrop.ads.splash.AdropSplashAdViewListener;
import kotlin.Unit;

/**
 * The library's example host: what an app does with the SDK. Its app key is in its
 * assets/adrop_service.json (src/test/assets), the ad service is the one -Dadrop.server.url names.
 */
public final class AdropExample {
    private AdropExample() {
    }

    /** In Application.onCreate: start the SDK for the countries the app serves. */
    public static void start(Application app, String... targetCountries) {
        Adrop.INSTANCE.initialize(app, false, targetCountries);
    }

    /** A purchase, as an event with its parameters. */
    public static void logPurchase(String item, int count) {
        AdropMetrics.logEvent("purchase", new AdropEventParam.Builder()
                .putString("item", item)
                .putInt("count", count)
                .build());
    }

    /** The user's grade, as a user property. */
    public static void setGrade(String grade) {
        AdropMetrics.setProperty("grade", grade);
    }

    /** The popup's colours in this app. */
    public static final int POPUP_TEXT = Color.YELLOW, POPUP_HIDE_TEXT = Color.LTGRAY, POPUP_BACKGROUND = 0xFF003366;

    /** A full-screen ad between two screens, loaded ahead: show(activity) once it is received. */
    public static AdropInterstitialAd loadInterstitial(Context context, String unitId, AdropInterstitialAdListener listener) {
        AdropInterstitialAd ad = new AdropInterstitialAd(context, unitId);
        ad.setInterstitialAdListener(listener);
        ad.load();
        return ad;
    }

    /** A rewarded video ad, loaded ahead. */
    public static AdropRewardedAd loadRewarded(Context context, String unitId, AdropRewardedAdListener listener) {
        AdropRewardedAd ad = new AdropRewardedAd(context, unitId);
        ad.setRewardedAdListener(listener);
        ad.load();
        return ad;
    }

    /** Shows the rewarded ad; the reward it grants (type, amount) goes to the user through grant. */
    public static void showRewarded(Activity activity, AdropRewardedAd ad, BiConsumer<Integer, Integer> grant) {
        ad.show(activity, (type, amount) -> {
            grant.accept(type, amount);
            return Unit.INSTANCE;
        });
    }

    /** A popup ad in the app's colours, loaded ahead. */
    public static AdropPopupAd loadPopup(Context context, String unitId, AdropPopupAdListener listener) {
        AdropPopupAd ad = new AdropPopupAd(context, unitId);
        ad.setCloseTextColor(POPUP_TEXT);
        ad.setHideForTodayTextColor(POPUP_HIDE_TEXT);
        ad.setBackgroundColor(POPUP_BACKGROUND);
        ad.setPopupAdListener(listener);
        ad.load();
        return ad;
    }

    /** In Application.onCreate, before its splash screen (AdropSplashAdActivity) starts. */
    public static AdropSplashAd splashAd(Application app, AdropSplashAdListener listener) {
        AdropSplashAd ad = new AdropSplashAd(app, null);
        ad.setSplashAdListener(listener);
        return ad;
    }

    /** The screen's banner (its unit is the layout's adrop_unit_id). */
    public static AdropBanner loadBanner(Activity screen, AdropBannerListener listener) {
        AdropBanner banner = screen.findViewById(R.id.adrop_example_banner);
        banner.setListener(listener);
        banner.load();
        return banner;
    }

    /** A native ad: once received, its texts go into the screen's views and the ad view binds it. */
    public static AdropNativeAd loadNative(Activity screen, String unitId, AdropNativeAdListener listener) {
        AdropNativeAd ad = new AdropNativeAd(screen, unitId);
        ad.setListener(new AdropNativeAdListener() {
            @Override public void onAdReceived(AdropNativeAd a) {
                bindNative(screen, a);
                listener.onAdReceived(a);
            }
            @Override public void onAdClick(AdropNativeAd a) { listener.onAdClick(a); }
            @Override public void onAdFailedToReceive(AdropNativeAd a, AdropErrorCode code) { listener.onAdFailedToReceive(a, code); }
        });
        ad.load();
        return ad;
    }

    public static void bindNative(Activity screen, AdropNativeAd ad) {
        AdropNativeAdView view = screen.findViewById(R.id.adrop_example_native);
        TextView headline = screen.findViewById(R.id.adrop_example_native_headline);
        TextView body = screen.findViewById(R.id.adrop_example_native_body);
        TextView cta = screen.findViewById(R.id.adrop_example_native_cta);
        headline.setText(ad.getHeadline());
        body.setText(ad.getBody());
        cta.setText(ad.getCallToAction());
        view.setIconView((ImageView) screen.findViewById(R.id.adrop_example_native_icon), null);
        view.setHeadLineView(headline, null);
        view.setBodyView(body);
        view.setCallToActionView(cta);
        view.setMediaView((AdropMediaView) screen.findViewById(R.id.adrop_example_native_media));
        view.setNativeAd(ad);
    }

    /** A splash ad view in the screen's layout. */
    public static AdropSplashAdView showSplashView(Activity screen, String unitId, AdropSplashAdViewListener listener) {
        AdropSplashAdView view = new AdropSplashAdView(screen, unitId);
        view.setListener(listener);
        ((ViewGroup) screen.findViewById(R.id.adrop_example_splash)).addView(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.load();
        return view;
    }
}
