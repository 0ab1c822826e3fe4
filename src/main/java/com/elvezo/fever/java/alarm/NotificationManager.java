/*
 * On API 26+, registers the high-importance notification channel "fever" inside the "feverCoach"
 * group, which the alarm notifications post to, and can delete it again. AppData calls
 * createChannel every time a context or activity is set. The system keeps an existing channel and
 * only updates its name and description, so repeated calls do not reset the user's channel
 * settings.
 */
package com.elvezo.fever.java.alarm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;

import androidx.annotation.StringDef;
import androidx.core.app.NotificationCompat;

import com.elvezo.fever.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationManager {
    private static final String GROUP_FEVER_COACH = "feverCoach";
    /**
     * SOURCE retention means lint uses this to check the ids passed to deleteChannel, and it
     * leaves nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({Channel.FEVER})
    public @interface Channel {
        String FEVER = "fever";
    }
    @TargetApi(26)
    public static void createChannel(Context ctx) {
        NotificationChannelGroup notificationChannelGroup = new NotificationChannelGroup(GROUP_FEVER_COACH, GROUP_FEVER_COACH);
        getManager(ctx).createNotificationChannelGroup(notificationChannelGroup);

        NotificationChannel feverChannel = new NotificationChannel(
                Channel.FEVER,
                ctx.getString(R.string.notification_channel_title),
                android.app.NotificationManager.IMPORTANCE_HIGH
        );
        feverChannel.setDescription(ctx.getString(R.string.notification_channel_description));
        feverChannel.setGroup(GROUP_FEVER_COACH);
        feverChannel.setLightColor(ctx.getColor(R.color.colorPrimary));
        // PRIVATE hides the notification content on a secure lock screen.
        feverChannel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        getManager(ctx).createNotificationChannel(feverChannel);
    }

    private static android.app.NotificationManager getManager(Context ctx) {
        return (android.app.NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    public static void deleteChannel(Context ctx,@Channel String id) {
        getManager(ctx).deleteNotificationChannel(id);
    }
}
