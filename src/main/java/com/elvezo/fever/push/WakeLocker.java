/*
 * Keeps at most one process-wide wake lock in a static field shared by ShowAlertMsgActivity and
 * ShowAlertService. Either acquire does nothing while the field holds a lock, even an expired
 * timed one, so the first caller's kind of lock wins. release drops it for every caller. The lock
 * wakes the screen and leaves it lit briefly after release.
 */
package com.elvezo.fever.push;

import android.content.Context;
import android.os.PowerManager;

public abstract class WakeLocker {
    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null) return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire();
    }

    /**
     * A timeout such as 60000 ends the lock after a minute on its own, but the field stays set
     * until release(), so later acquires are still skipped.
     */
    public static void acquire(Context context, long timeout) {
        if (wakeLock != null) return;

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "WakeLock");
        wakeLock.acquire(timeout);
    }

    public static void release() {
        // A lock acquired with a timeout may already have expired
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
        // Cleared even when the lock had already expired, so the next acquire builds a fresh one.
        wakeLock = null;
    }
}
