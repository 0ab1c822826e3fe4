/*
 * Registration posts a URL-encoded form to the configured server and logs the response code;
 * exceptions are logged, not thrown to the caller. sendNotification reads the push data, picks a
 * notification id and creates the channel on Android 8 and later if it is missing. It then builds
 * three pending intents under that same id: a tap that opens OpenActivity, and two actions
 * broadcast to NotificationReceiver that are told apart by their action strings.
 */
package com.wellevel.pamplib;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * The push library's entry from the host's Firebase service: registers the device's push token
 * with the library's server, and turns a push data message into a notification whose taps go to
 * OpenActivity and whose actions go to NotificationReceiver.
 */
public class FirebaseReceiver {
    private static final String TAG = "pamplib";
    /**
     * Used as both the channel's id and its visible name.
     */
    private static final String CHANNEL_ID = "fever";

    /** The library's server; the system property pamp.server.url sets it. */
    static String serverUrl() {
        // With the property unset, the empty default makes registration do nothing.
        return System.getProperty("pamp.server.url", "");
    }

    /** Runs on a worker thread: it blocks until the server answers. */
    public void sendRegistrationToServer(Context ctx, String fcmToken, String adId, boolean pushOn) {
        String server = serverUrl();
        if (server.isEmpty()) {
            Log.w(TAG, "no push server is set: registration not sent");
            return;
        }
        HttpURLConnection conn = null;
        try {
            // A null ad id is sent as an empty value. A null token makes URLEncoder throw, which
            // lands in the catch below. A token "a b" is sent as token=a+b.
            String body = "token=" + URLEncoder.encode(fcmToken, "UTF-8")
                    + "&ad_id=" + URLEncoder.encode(adId == null ? "" : adId, "UTF-8")
                    + "&push_yn=" + (pushOn ? "Y" : "N")
                    + "&app_package=" + URLEncoder.encode(ctx.getPackageName(), "UTF-8")
                    + "&os=aos";
            conn = (HttpURLConnection) new URL(server + "/register").openConnection();
            if (conn instanceof HttpsURLConnection) { // same TLS setup as the library's reports
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null key and trust managers make the context use the platform defaults.
                sslContext.init(null, null, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
            }
            conn.setConnectTimeout(3000);
            conn.setRequestMethod("POST");
            // Needed for getOutputStream to accept a request body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The stream is closed before getResponseCode, which waits for the server's answer.
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.getBytes("UTF-8"));
            }
            Log.d(TAG, "registration: " + conn.getResponseCode());
        } catch (Exception e) {
            Log.e(TAG, "registration failed", e);
        } finally {
            // conn is null only if the failure came before openConnection returned.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * The data keys are the extras the receivers read: title, message, notiId, openType ("B"
     * browser, "W" in-app page), openUrl, openReportUrl, rejectReportUrl, rejectToast.
     */
    public void sendNotification(Context ctx, RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        int notiId;
        try {
            notiId = Integer.parseInt(data.get("notiId"));
        } catch (Exception e) {
            // A missing or non-numeric notiId falls back to the clock's low 31 bits, which the
            // mask keeps non-negative.
            notiId = (int) (System.currentTimeMillis() & 0x7FFFFFFF);
        }
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8. The channel is created once and reused by later
        // pushes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH));
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so a
        // push that reuses a notiId carries its own URLs.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

        Intent open = new Intent(ctx, OpenActivity.class);
        open.putExtra("openUrl", data.get("openUrl"));
        open.putExtra("openReportUrl", data.get("openReportUrl"));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id in the data URI keeps each notification's open intent distinct.
        open.setData(Uri.parse("pamp://open/" + notiId));

        Intent openAction = new Intent(ctx, NotificationReceiver.class);
        openAction.setAction("com.wellevel.pamp.OPEN");
        openAction.putExtra("openType", data.get("openType"));
        openAction.putExtra("openUrl", data.get("openUrl"));
        openAction.putExtra("title", data.get("title"));
        openAction.putExtra("openReportUrl", data.get("openReportUrl"));

        Intent rejectAction = new Intent(ctx, NotificationReceiver.class);
        rejectAction.setAction("com.wellevel.pamp.REJECT");
        rejectAction.putExtra("rejectReportUrl", data.get("rejectReportUrl"));
        // The reject action gets the id as an int, the same id that nm.notify posts under.
        rejectAction.putExtra("notiId", notiId);
        rejectAction.putExtra("rejectToast", data.get("rejectToast"));

        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(ctx.getApplicationInfo().icon)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(ctx, notiId, open, flags))
                .addAction(0, "Open", PendingIntent.getBroadcast(ctx, notiId, openAction, flags))
                .addAction(0, "Reject", PendingIntent.getBroadcast(ctx, notiId, rejectAction, flags));
        // A later push with the same id replaces this notification.
        nm.notify(notiId, builder.build());
    }
}
