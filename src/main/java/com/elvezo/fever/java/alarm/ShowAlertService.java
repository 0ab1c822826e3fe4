/*
 * Started by the exact alarm from AppNativeModule.SetLocalAlarm, it turns one alarm into visible
 * output. It saves the vibration choice, and on API 29+ runs in the foreground with a full-screen
 * notification. It then holds a 60-second wake lock, posts an ordinary notification that opens the
 * app, and launches ShowAlertMsgActivity directly. The activity stops this service once it is
 * shown, and onDestroy removes the foreground notification and releases the wake lock. Binding
 * returns a binder that hands out this instance.
 */
package com.elvezo.fever.java.alarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.elvezo.fever.MainActivity;
import com.elvezo.fever.R;
import com.elvezo.fever.java.AppData;

public class ShowAlertService extends Service {
    private static final String TAG = "ShowAlertService";
    /**
     * Id of the foreground notification, kept apart from the time-based ids of the ordinary
     * notifications.
     */
    private static final int FEVER_SERVICE_ID = 2000;
    IBinder iBinder = new ShowAlertServiceBinder();

    @Nullable
    @Override
    public IBinder onBind(android.content.Intent intent) {
        return iBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // Both extras come from SetLocalAlarm; a missing is_vibrate_on makes compareTo throw,
            // and the catch then skips all output for this start.
            String content_msg = intent.getStringExtra("content_msg");
            String is_vibrate_on = intent.getStringExtra("is_vibrate_on");
            boolean is_vibrate_on_b = (is_vibrate_on.compareTo("1") == 0);
            AppData.SetAppData("is_vibrate_on", is_vibrate_on_b);
            // Also creates the notification channel on API 26+, before any notification is posted
            // to it.
            AppData.SetContext(this);
            if (content_msg != null) {
                //android10
                if (Build.VERSION.SDK_INT >= 29) {
                    Intent fullscreenIntent = new Intent(this, ShowAlertMsgActivity.class);
                    fullscreenIntent.putExtra("content_msg", content_msg);
                    PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(this, 0,
                            fullscreenIntent, PendingIntent.FLAG_IMMUTABLE);
                    RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.alarm_service_layout);
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                    Notification notification = new NotificationCompat.Builder(this, NotificationManager.Channel.FEVER)
                            .setSmallIcon(getNotificationIcon())
                            .setContent(expandedView)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setCategory(Notification.CATEGORY_CALL)
                            .setFullScreenIntent(fullScreenPendingIntent, true)
                            .build();
                    // API 34+ requires a foreground service type, so special-use is passed there;
                    // API 29–33 use the call without a type.
                    if (Build.VERSION.SDK_INT <= 33) {
                        startForeground(FEVER_SERVICE_ID, notification);
                    } else {
                        startForeground(FEVER_SERVICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                    }
                }

                // 60 s matches the alert screen's countdown; the lock lets go by itself unless
                // WakeLocker.release runs first.
                WakeLocker.acquire(this, 60000);

                android.app.NotificationManager nmc = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                Intent startIntent = new Intent(this, MainActivity.class);
                startIntent.setAction(Intent.ACTION_MAIN);
                startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                PendingIntent pActIntent = PendingIntent.getActivity(this, 0, startIntent, PendingIntent.FLAG_IMMUTABLE);
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                NotificationCompat.Builder notifBuilder;
                notifBuilder = new NotificationCompat.Builder(this);
                notifBuilder.setLargeIcon(bm);
                notifBuilder.setSmallIcon(getNotificationIcon());
                notifBuilder.setWhen(System.currentTimeMillis());
                notifBuilder.setTicker(content_msg);
                notifBuilder.setContentTitle(this.getResources().getString(R.string.app_name));
                notifBuilder.setContentText(content_msg);
                if (Build.VERSION.SDK_INT >= 26) {
                    notifBuilder.setChannelId(NotificationManager.Channel.FEVER);
                }

                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(notifBuilder);
                bigTextStyle.setSummaryText(this.getResources().getString(R.string.go_to_app));
                bigTextStyle.setBigContentTitle(this.getResources().getString(R.string.app_name));
                bigTextStyle.bigText(content_msg);
                notifBuilder.setStyle(bigTextStyle);
                // The pattern alternates off and on in milliseconds: {0,200,200,100} buzzes 200
                // ms, pauses 200 ms, then buzzes 100 ms, while {0} never buzzes.
                if (!is_vibrate_on_b) {
                    notifBuilder.setVibrate(new long[]{0});
                } else {
                    notifBuilder.setVibrate(new long[]{0, 200, 200, 100});
                }

                notifBuilder.setContentIntent(pActIntent);
                notifBuilder.setAutoCancel(true);
                // The id is the current time in seconds, so each alarm adds a notification rather
                // than replacing one; two alarms within the same second share an id, and the later
                // replaces the earlier.
                nmc.notify((int) (System.currentTimeMillis() / 1000L), notifBuilder.build());
                Intent intent1 = new Intent(this, ShowAlertMsgActivity.class);
                intent1.putExtra("content_msg", content_msg);
                // NEW_TASK is required to start an activity from a service; EXCLUDE_FROM_RECENTS
                // keeps the alarm screen out of the recents list.
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Not sticky: a killed service is not restarted, because each alarm delivers its own
        // intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // STOP_FOREGROUND_REMOVE also takes down the full-screen notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
        super.onDestroy();
        WakeLocker.release();
    }

    private int getNotificationIcon() {
        return R.drawable.ic_launcher_white ;
    }

    public class ShowAlertServiceBinder extends Binder {
        public ShowAlertService getService() {
            return ShowAlertService.this;
        }
    }

}
