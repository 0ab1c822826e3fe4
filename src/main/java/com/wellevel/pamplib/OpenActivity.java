/*
 * Acts as an invisible trampoline: it sends a GET to the openReportUrl extra on a background
 * thread, starts an ACTION_VIEW intent for the openUrl extra so another app opens the link, and
 * finishes without ever setting a layout.
 */
package com.wellevel.pamplib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class OpenActivity extends Activity {

    /**
     * Same 200-only check as in the other classes; failures of any kind are caught and reported as
     * false.
     */
    public final boolean responseServer(String urlPrm) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String openUrl = getIntent().getStringExtra("openUrl");
        final String openReportUrl = getIntent().getStringExtra("openReportUrl");
        new Thread(new Runnable() {
            @Override
            public void run() {
                responseServer(openReportUrl);
            }
        }).start();

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(openUrl));
        startActivity(intent);

        // Finishing right after startActivity keeps this activity off the back stack; the
        // background request keeps running after it finishes.
        finish();
    }
}
