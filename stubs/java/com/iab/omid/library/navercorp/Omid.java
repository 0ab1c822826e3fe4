// Stand-in for the OM SDK (Open Measurement, the ad maker's build "navercorp"), which no registry serves:
// the members the ad SDK calls, keeping each ad session's state and the events it is told (AdSession.sessions(),
// AdSession.events()) so that a run can show them. It measures nothing and loads no verification script.
package com.iab.omid.library.navercorp;

import android.content.Context;

public final class Omid {
    private static boolean active;

    private Omid() {}

    public static void activate(Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static String getVersion() {
        return "1.0.0-standin";
    }
}
