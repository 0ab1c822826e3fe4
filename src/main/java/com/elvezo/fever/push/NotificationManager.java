/*
 * Registers the app's notification channel group and its one channel, "fever", which
 * ShowAlertService names when it posts notifications. On Android 8 and later, a notification that
 * names a channel the app has not created is not shown, so createChannel must run before posting.
 * getManager resolves the system notification service on each call.
 */
package com.elvezo.fever.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;

import com.elvezo.fever.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class NotificationManager {

    private static final String GROUP_FEVER_COACH = "feverCoach";

    /**
     * The group uses "feverCoach" as both its id and its display name. The channel has high
     * importance and private lock-screen visibility. Calling this again with the same id updates
     * the name and description, but Android keeps any importance the user has changed.
     */
    public static void createChannel(final Context context) {
        NotificationChannelGroup feverCoach = new NotificationChannelGroup(GROUP_FEVER_COACH, GROUP_FEVER_COACH);
        getManager(context).createNotificationChannelGroup(feverCoach);
        final NotificationChannel fever = new NotificationChannel(Channel.FEVER,
                context.getString(R.string.notification_channel_title),
                android.app.NotificationManager.IMPORTANCE_HIGH);
        fever.setDescription(context.getString(R.string.notification_channel_description));
        fever.setGroup(GROUP_FEVER_COACH);
        fever.setLightColor(context.getColor(R.color.colorPrimary));
        fever.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        getManager(context).createNotificationChannel(fever);
    }

    private static android.app.NotificationManager getManager(Context context) {
        return (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Removes a channel by id, for example Channel.FEVER.
     */
    public static void deleteChannel(final Context context, final String channelId) {
        getManager(context).deleteNotificationChannel(channelId);
    }

    /**
     * Collects channel ids as string constants; SOURCE retention keeps the annotation out of the
     * compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Channel {
        String FEVER = "fever";
    }

}
