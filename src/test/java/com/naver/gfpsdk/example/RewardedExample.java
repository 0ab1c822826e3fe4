package com.naver.gfpsdk.example;

import android.app.Activity;

import com.naver.gfpsdk.AdParam;
import com.naver.gfpsdk.GfpRewardedAdManager;
import com.naver.gfpsdk.RewardedAdListener;

/**
 * The rewarded video ad's example host: what an app does with com.naver.gfpsdk to load a rewarded
 * ad and show it over its activity (the SDK's full-screen activity plays it; the app hears the
 * reward through its listener). Its ad server is the one -Dgfp.server.url names (the stand-in
 * gfp.server.GfpServer).
 */
public final class RewardedExample {
    private RewardedExample() {
    }

    /** Loads a rewarded ad of the app's ad unit; the listener hears it loaded (then show it), or the error. */
    public static GfpRewardedAdManager load(Activity activity, String adUnitId, RewardedAdListener listener) {
        GfpRewardedAdManager ad = new GfpRewardedAdManager(activity, new AdParam.Builder().setAdUnitId(adUnitId).build());
        ad.setAdListener(listener);
        ad.loadAd();
        return ad;
    }

    /** Shows the loaded ad full screen over the app's activity; false when there is none to show. */
    public static boolean show(GfpRewardedAdManager ad, Activity activity) {
        return ad.showAd(activity);
    }
}
