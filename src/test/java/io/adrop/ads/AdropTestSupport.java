package io.adrop.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.core.AdropSdk;

/** Test support for the io.adrop.ads SDK: waiting for background work, a fresh process's hub. */
public final class AdropTestSupport {
    private AdropTestSupport() {
    }

    /** Waits (at most 10 s) for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The hub as a new process has it: Adrop.initialize not called yet. */
    public static void uninitialized() throws ReflectiveOperationException {
        Field app = AdropSdk.class.getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        AdropSdk.INSTANCE.setTargetsValid(true);
    }
}
