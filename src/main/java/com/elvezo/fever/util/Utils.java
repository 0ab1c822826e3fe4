/*
 * Groups stateless helpers for notifications, app info and assets, date arithmetic, widget text,
 * OkHttp request bodies, capped volume calculations and HTTP image loading. setNotification is the
 * only one that reads stored settings: it initializes AppData before asking for the alarm,
 * vibration and volume preferences. The rest depend only on their arguments, the context and the
 * clock.
 */
package com.elvezo.fever.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.elvezo.fever.R;
import com.elvezo.fever.UnityPlayerActivity;
import com.elvezo.fever.data.AppData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class Utils {

    /**
     * Posts a notification only when the alarm setting is on. alarmType is also the notification
     * id, so a later call with the same type replaces the earlier notification.
     */
    public static void setNotification(Context context, String strMessage, int alarmType) {
        AppData.shared().Init(context);

        Boolean isNotice = AppData.shared().getAlarmOn();
        Boolean isVibration = AppData.shared().getVibrationOn();

        Boolean isVolume = false;

        // Any stored volume above zero counts as sound on.
        if (AppData.shared().getAlarmVolume() > 0) {
            isVolume = true;
        } else {
            isVolume = false;
        }

        if (isNotice) {

            Intent intent = new Intent(context, UnityPlayerActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is alarmType, so each alarm type has its own PendingIntent, usable
            // once. FLAG_IMMUTABLE exists only from API 23 (M).
            PendingIntent pendingIntent = PendingIntent.getActivity(context, alarmType, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT);

            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon);

            // AppData.Init above creates the "fever" channel from Android O on.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "fever");
            builder.setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(strMessage)
                    .setSmallIcon(getNotificationIcon())
                    .setLargeIcon(bitmap)
                    .setAutoCancel(true)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(strMessage));

            Notification myNotification = builder.build();
            // Adds the system default vibration and/or sound to the built notification to match
            // the two settings; with both off, defaults stays as built. Example: vibration on with
            // volume 0 adds DEFAULT_VIBRATE only.
            if (isVibration && isVolume) {
                myNotification.defaults |= Notification.DEFAULT_VIBRATE;
                myNotification.defaults |= Notification.DEFAULT_SOUND;
            } else if (!isVibration && isVolume) {
                myNotification.defaults |= Notification.DEFAULT_SOUND;
            } else if (isVibration && !isVolume) {
                myNotification.defaults |= Notification.DEFAULT_VIBRATE;
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(alarmType, myNotification);
        }
    }

    /**
     * From Lollipop on, the small icon is the white drawable; older versions use the full app
     * icon.
     */
    private static int getNotificationIcon() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.white_icon;
        }

        return R.mipmap.app_icon;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo.versionName;
    }

    /**
     * Reads the whole "HSDataTable" asset into a buffer sized by available() and decodes it as
     * UTF-8. Returns null if opening or reading throws IOException.
     */
    public static String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("HSDataTable");
            int size = is.available();
            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }


    /**
     * Whole minutes from startTime to endTime, truncated toward zero, and negative when endTime is
     * earlier. Example: a 150,000 ms gap gives 2.
     */
    public static long getSubTimeForMinute(Date startTime, Date endTime) {

        //milliseconds
        long different = endTime.getTime() - startTime.getTime();
        return TimeUnit.MILLISECONDS.toMinutes(different);
    }

    /**
     * Counts days inclusively by stepping a calendar set to sDate forward one day while it is not
     * after eDate. Full timestamps are compared, so the time of day matters. Example: day 1 at
     * 10:00 to day 3 at 09:00 gives 2, because day 3 at 10:00 is already past eDate; at equal
     * times it gives 3. sDate after eDate gives 0.
     */
    public static int getBabyBirthDateCount(Date sDate, Date eDate) {
        int count = 0;

        try {
            //end date to calendar
            Calendar cal = Calendar.getInstance();
            cal.setTime(eDate);

            //start date to calendar
            Calendar endCal = Calendar.getInstance();
            endCal.setTime(sDate);

            while (!endCal.after(cal)) {
                count += 1;
                endCal.add(Calendar.DAY_OF_MONTH, 1);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
        return count;
    }

    /**
     * Converts each time's hour and minute to fractional hours and returns start minus end, adding
     * 24 when negative, so the result lies in 0 up to but not including 24. Seconds and the date
     * are ignored. Example: start 01:30 (1.5) and end 23:00 (23.0) give -21.5 + 24 = 2.5.
     */
    public static float getSubTimeForPercentage(Date startDate, Date endDate) {
        try {
            float startTime = (float) startDate.getHours() + (float) startDate.getMinutes() / 60f;
            float endTime = (float) endDate.getHours() + (float) endDate.getMinutes() / 60f;

            float different = startTime - endTime;
            return different >= 0 ? different : different + 24;
        } catch (Exception e) {

            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Adds interval minutes to date. If that moment is now or later, returns the next-check label
     * plus the time in an am/pm hour:minute format for the default locale; otherwise returns the
     * over-time message.
     */
    public static String setNextMeasureMsgForWidget(Context context, Date date, int interval) {
        String strResult = "";
        GregorianCalendar gcal = new GregorianCalendar();
        gcal.setTime(date);
        gcal.add(Calendar.MINUTE, interval);

        if (gcal.getTime().compareTo(new Date()) >= 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("a hh:mm");
            strResult = context.getString(R.string.next_check) + formatter.format(gcal.getTime());
        } else {
            strResult = context.getString(R.string.msg_over_time_widget);
        }

        return strResult;
    }

    /**
     * Wraps a string as a text/plain OkHttp body.
     */
    public static RequestBody toRequestBody(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }

    public static RequestBody toRequestBodyImg(File file) {
        return RequestBody.create(MediaType.parse("image/*"), file);
    }

    /**
     * Multiplies strVolume by nNotiCode with BigDecimal, then rounds to the nearest 0.5 by
     * doubling, adding 0.5, flooring and halving. The result is capped at 16 when nNotiCode is
     * below 1; otherwise the cap is 100 for level 1 and 75 for any other level. Example: "7.3"
     * with 2.2 gives about 16.06, doubled 32.12, and 32.62 floors to 32, so 16.0. A null or
     * unparsable string returns 0.
     */
    public static float getReducerVolume(String strVolume, float nNotiCode, int level) {
        try {
            BigDecimal bdPowder = new BigDecimal(strVolume);
            Double result = Math.floor(bdPowder.multiply(new BigDecimal(nNotiCode)).doubleValue() * 2 + 0.5);
            if (nNotiCode < 1.0f) {
                if (result / 2.0f >= 16.0f) return 16.0f;
                return (float) (result / 2.0f);
            } else {
                if (level == 1) {
                    if (result / 2.0f >= 100.0f) return 100.0f;
                    return (float) (result / 2.0f);
                }
                if (result / 2.0f >= 75.0f) return 75.0f;
                return (float) (result / 2.0f);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Factor 2.2 at level 1, so the 100 cap applies.
     */
    public static float getMaxReducer_A(String strVolume) {
        try {
            return getReducerVolume(strVolume, 2.2f, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Up to 12.5, applies factor 2.0 at level 2 (cap 75). Above 12.5 it returns 25 up to 30, and
     * 50 beyond that. Example: "10" gives 20.0 and "20" gives 25. A null or unparsable string
     * gives 0.
     */
    public static float getMaxReducer_I(String strVolume) {
        try {
            if (Float.parseFloat(strVolume) <= 12.5f) {
                return getReducerVolume(strVolume, 2.0f, 2);
            } else if (Float.parseFloat(strVolume) <= 30.0f) {
                return 25;
            } else {
                return 50;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Downloads and decodes an image. Returns null on any exception or when the data cannot be
     * decoded. The stream and connection are released in the finally block either way.
     */
    public static Bitmap getImageFromURL(String requestURL) {
        URL url;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        Bitmap bitmap = null;
        try {
            url = new URL(requestURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            int lenghtOfFile = connection.getContentLength();
            // Content length is unknown (-1) when the server doesn't send it
            inputStream = lenghtOfFile > 0
                    ? new BufferedInputStream(connection.getInputStream(), lenghtOfFile)
                    : new BufferedInputStream(connection.getInputStream());

            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException ignored) {
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }
}
