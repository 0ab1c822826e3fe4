/*
 * Keeps one process-wide wake lock that turns the screen on and keeps it on. While the static
 * field is set, further acquire calls from the service or the activity do nothing. release clears
 * the field for the next acquire.
 */
package com.elvezo.fever.java.alarm;

import android.content.Context;
import android.os.PowerManager;

abstract public class WakeLocker {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    public static void acquire(Context context, long duration) {
        if (wakeLock != null) return;
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, "WakeLock");
        // The timed form lets go after duration ms on its own, but the field stays set until
        // release() is called.
        wakeLock.acquire(duration);
    }

    public static void release() {
        if (wakeLock != null) wakeLock.release();
        wakeLock = null;
    }
}
