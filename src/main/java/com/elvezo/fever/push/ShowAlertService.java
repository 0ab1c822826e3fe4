/*
 * Turns a start intent's string extras into a fever alert. When the message is present it posts a
 * normal notification that opens the app. Unless "isnoti" is "1", it also raises the full-screen
 * ShowAlertMsgActivity: on Android 10 and later through a foreground notification with a
 * full-screen intent, and in every case by a direct activity start. The vibration choice is stored
 * in AppData before the activity starts so the activity can read it. The activity later stops this
 * service, and onDestroy removes the foreground notification and releases the wake lock.
 */
package com.elvezo.fever.push;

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

import androidx.core.app.NotificationCompat;

import com.elvezo.fever.R;
import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;

public class ShowAlertService extends Service {
    private static final String TAG = "ShowAlertService";
    /**
     * Fixed id for the foreground notification, so repeated starts replace the same one.
     */
    private static final int FEVER_SERVICE_ID = 2000;
    /**
     * Lets bound clients reach this instance through getService.
     */
    IBinder iBinder = new ShowAlertServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            // If "isnoti", "soundon" or "vibrateon" is missing, the compareTo calls below throw
            // and the catch skips every notification.
            String msg = intent.getStringExtra("content_msg");
            String isNoti = intent.getStringExtra("isnoti");
            String soundOn = intent.getStringExtra("soundon");
            String vibrateOn = intent.getStringExtra("vibrateon");
            int mNoti = 0;
            boolean mVibrate = false;

            // Only the exact text "1" turns a flag on, so "true" or "01" leave it off.
            if(isNoti.compareTo("1") == 0) mNoti = 1;
            soundOn.compareTo("1");
            if(vibrateOn.compareTo("1") == 0) mVibrate = true;

            AppData.shared().SetContext(this);
            AppData.shared().setVibrationOn(mVibrate);

            // A null message posts nothing and launches nothing.
            if(msg != null) {
                if(mNoti == 0) {
                    // Android 10 and later limit activity starts from the background, so the alert
                    // also goes through a full-screen intent on a foreground notification.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        Intent intentAlert = new Intent(this, ShowAlertMsgActivity.class);
                        intentAlert.putExtra("content_msg", msg);
                        // With request code 0, FLAG_UPDATE_CURRENT gives the latest message's
                        // extras to the existing pending intent; before API 23, CANCEL_CURRENT
                        // replaces it instead.
                        PendingIntent pendingNotificationIntentAlert = PendingIntent.getActivity(this, 0, intentAlert,
                                Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_CANCEL_CURRENT);
                        RemoteViews contentView =  new RemoteViews(getPackageName(), R.layout.alarm_service_layout);
                        BitmapFactory.decodeResource(this.getResources(), R.mipmap.app_icon);
                        Notification notification = new NotificationCompat.Builder(this, "fever")
                                .setSmallIcon(getNotificationIcon())
                                .setContent(contentView)
                                .setPriority(NotificationCompat.PRIORITY_MAX)
                                .setCategory(NotificationCompat.CATEGORY_CALL)
                                .setFullScreenIntent(pendingNotificationIntentAlert, true)
                                .build();
                        // API 34 and later take a foreground service type in startForeground, here
                        // the special-use type.
                        if (Build.VERSION.SDK_INT <= 33) {
                            startForeground(FEVER_SERVICE_ID, notification);
                        } else {
                            startForeground(FEVER_SERVICE_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
                        }
                    }
                    // A one-minute lock that matches the activity's one-minute timer; it does
                    // nothing if a lock is already held.
                    WakeLocker.acquire(this, 60000);
                }
                android.app.NotificationManager nm = (android.app.NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
                Intent launchItent = new Intent(this, UnityPlayerActivity.class);
                launchItent.setAction(Intent.ACTION_MAIN);
                launchItent.addCategory(Intent.CATEGORY_LAUNCHER);
                launchItent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                int flag = 0;
                // Below API 23 the flags stay 0, giving a mutable pending intent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    flag |= PendingIntent.FLAG_IMMUTABLE;
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, launchItent, flag);

                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setLargeIcon(bmp);
                builder.setSmallIcon(getNotificationIcon());
                builder.setWhen(System.currentTimeMillis());
                builder.setTicker(msg);
                builder.setContentTitle(getResources().getString(R.string.app_name));
                builder.setContentText(msg);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    builder.setChannelId("fever");
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
                bigTextStyle.setSummaryText(getResources().getString(R.string.go_to_app));
                bigTextStyle.setBigContentTitle(getResources().getString(R.string.app_name));
                bigTextStyle.bigText(msg);
                builder.setStyle(bigTextStyle);
                if (!mVibrate) {
                    // {0} means no delay and no buzz. The other pattern waits 0 ms, vibrates 200
                    // ms, pauses 200 ms and vibrates 100 ms. On Android 8 and later the channel's
                    // settings govern vibration instead.
                    long[] pattern = {0};
                    builder.setVibrate(pattern);
                } else {
                    long[] pattern = {0, 200, 200, 100};
                    builder.setVibrate(pattern);
                }
                builder.setContentIntent(pendingIntent);
                builder.setAutoCancel(true);

                // The id is whole seconds since the epoch, so 12,345,678 ms gives 12,345, and two
                // alerts within the same second replace each other.
                nm.notify((int) (System.currentTimeMillis() / 1000), builder.build());

                if(mNoti == 0) {
                    // ShowAlertMsgActivity's single-instance check finishes this launch if the
                    // full-screen intent has already shown an alert.
                    Intent launchItent1 = new Intent(this, ShowAlertMsgActivity.class);
                    launchItent1.putExtra("content_msg", msg);
                    launchItent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(launchItent1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
        super.onDestroy();
        WakeLocker.release();
    }

    private int getNotificationIcon() {
        // Uses the white icon from API 21 on, and the app icon on older versions.
        boolean useWhiteIcon = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.white_icon : R.mipmap.app_icon;
    }

    public class ShowAlertServiceBinder extends Binder {
        public ShowAlertService getService() {
            return ShowAlertService.this;
        }
    }
}
