package com.elvezo.fever.widget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowApplication;

/**
 * Hosts the home-screen widget providers as a device does: each broadcast reaches a new instance of
 * its provider, and an explicit broadcast only the provider it names. (Robolectric keeps one instance
 * of each manifest receiver for the whole run and hands it every broadcast its filter's actions match.)
 */
public final class DeviceWidgets extends BroadcastReceiver {
    private final Class<? extends BroadcastReceiver> provider;

    private DeviceWidgets(Class<? extends BroadcastReceiver> provider) {
        this.provider = provider;
    }

    /** Takes the place of each manifest widget provider; its filter adds the provider's ACTION_ names, the taps a device delivers by component. */
    public static void install(Application app) throws ReflectiveOperationException {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (!(w.broadcastReceiver instanceof AppWidgetProvider)) continue;
            IntentFilter filter = new IntentFilter(w.intentFilter);
            for (Field f : w.broadcastReceiver.getClass().getDeclaredFields()) {
                if (!f.getName().startsWith("ACTION_")) continue;
                f.setAccessible(true);
                filter.addAction((String) f.get(null));
            }
            app.unregisterReceiver(w.broadcastReceiver);
            app.registerReceiver(new DeviceWidgets(w.broadcastReceiver.getClass()), filter, Context.RECEIVER_EXPORTED);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getComponent() != null && !intent.getComponent().getClassName().equals(provider.getName())) return;
        try {
            provider.getDeclaredConstructor().newInstance().onReceive(context, intent);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
