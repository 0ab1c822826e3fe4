package io.adrop.ads.example;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import java.util.function.BiConsumer;

import io.adrop.ads.Adrop;
import io.adrop.ads.interstitial.AdropInterstitialAd;
import io.adrop.ads.interstitial.AdropInterstitialAdListener;
import io.adrop.ads.metrics.AdropEventParam;
import io.adrop.ads.metrics.AdropMetrics;
import io.adrop.ads.popupAd.AdropPopupAd;
import io.adrop.ads.popupAd.AdropPopupAdListener;
import io.adrop.ads.rewardedAd.AdropRewardedAd;
import io.adrop.ads.rewardedAd.AdropRewardedAdListener;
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
}
