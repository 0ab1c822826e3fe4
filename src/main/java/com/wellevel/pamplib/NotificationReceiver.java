/*
 * Handles the two actions fired from a notification's buttons. REJECT pings rejectReportUrl on a
 * background thread, cancels the notification whose id comes in the notiId extra and shows
 * rejectToast; OPEN pings openReportUrl and opens openUrl either in the device browser (openType
 * "B") or in LandingActivity (openType "W"). responseServer is the same 200-only HTTPS check the
 * activities use.
 */
package com.wellevel.pamplib;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Returns true only for an HTTP 200 reply; any exception, such as a null URL or a connect
     * slower than 3000 ms, gives false.
     */
    private boolean responseServer(String urlPrm) {
        boolean result = false;
        HttpsURLConnection urlConn = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, new SecureRandom());
            URL url = new URL(urlPrm);
            urlConn = (HttpsURLConnection) url.openConnection();
            urlConn.setDoInput(true);
            urlConn.setConnectTimeout(3000);
            urlConn.setRequestMethod("GET");
            urlConn.setSSLSocketFactory(sslContext.getSocketFactory());

            if(urlConn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                result = false;
            } else {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (null != urlConn) {
                urlConn.disconnect();
            }
        }

        return result;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.wellevel.pamp.REJECT")) {
            final String rejectReportUrl = intent.getStringExtra("rejectReportUrl");

            // Without a notiId extra the id defaults to 0, so the notification posted under id 0
            // is the one cancelled.
            int notificationId = intent.getIntExtra("notiId", 0);
            String rejectToast = intent.getStringExtra("rejectToast");

            // The ping runs off the main thread, where onReceive is called, and may still be
            // running after the toast appears and onReceive returns.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    responseServer(rejectReportUrl);
                }
            }).start();

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId);

            Toast.makeText(context, rejectToast, Toast.LENGTH_SHORT).show();
        } else if (action.equals("com.wellevel.pamp.OPEN")) {
            final String openReportUrl = intent.getStringExtra("openReportUrl");

            String openType = intent.getStringExtra("openType");
            String openUrl = intent.getStringExtra("openUrl");
            String title = intent.getStringExtra("title");

            new Thread(new Runnable() {
                @Override
                public void run() {
                    responseServer(openReportUrl);
                }
            }).start();

            Intent oIntent = new Intent();

            if (openType.equals("B")) { // Mobile Browser
                oIntent.setAction(Intent.ACTION_VIEW);
                // NEW_TASK is needed because a receiver's Context is not an activity.
                oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                oIntent.setData(Uri.parse(openUrl));
            } else if (openType.equals("W")) { // In App Webview
                oIntent.setClass(context, LandingActivity.class);
                oIntent.putExtra("openUrl", openUrl);
                oIntent.putExtra("title", title);
                oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // With CLEAR_TOP and the standard launch mode, an existing LandingActivity in the
                // task is finished and recreated with these extras, so the new openUrl and title
                // are loaded; openReportUrl is not passed, since the ping already ran above.
                oIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            context.startActivity(oIntent);
        }
    }
}
