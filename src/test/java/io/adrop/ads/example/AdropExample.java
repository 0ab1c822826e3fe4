package io.adrop.ads.example;

import android.app.Application;

import io.adrop.ads.Adrop;
import io.adrop.ads.metrics.AdropEventParam;
import io.adrop.ads.metrics.AdropMetrics;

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
}
