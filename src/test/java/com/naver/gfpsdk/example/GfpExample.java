package com.naver.gfpsdk.example;

import android.content.Context;

import com.naver.gfpsdk.AdParam;
import com.naver.gfpsdk.GfpContentInfo;
import com.naver.gfpsdk.GfpSdk;

/**
 * The library's example host: what an app does with com.naver.gfpsdk. Its manifest names the app's
 * publisher code (meta-data com.naver.gfpsdk.PUBLISHER_CD) and declares com.naver.ads.NasInitializer,
 * which starts the SDK with the app's process (and, with AUTO_INIT, fetches its initialization); the
 * SDK's server is the one -Dgfp.server.url names (the stand-in gfp.server.GfpServer).
 */
public final class GfpExample {
    private GfpExample() {
    }

    /** Hears how the initialization that the app's start began ends (at once when it has). */
    public static void initialize(Context context, GfpSdk.InitializationCallback callback) {
        GfpSdk.initialize(context, callback);
    }

    /** The parameters of an ad request for one of the app's pages. */
    public static AdParam adParam(String adUnitId) {
        return new AdParam.Builder()
                .setAdUnitId(adUnitId)
                .addCustomParam("section", "running")
                .addKeyword("marathon")
                .setContentInfo(new GfpContentInfo("article-7", "https://host.example/articles/7"))
                .setCurrentPageUrl("https://host.example/articles/7")
                .setRefererPageUrl("https://host.example/")
                .build();
    }

    /** The query of the ad call the SDK would make for these parameters (for an ad call of the app's server). */
    public static void adCallQuery(Context context, AdParam adParam, AdParam.Callback callback) {
        adParam.fetchAdCallQuery(context, callback);
    }
}
