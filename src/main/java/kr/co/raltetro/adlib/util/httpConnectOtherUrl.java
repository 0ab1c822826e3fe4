package kr.co.raltetro.adlib.util;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a GET request to a tracking URL on its own thread; the answer is only logged.
 */
public class httpConnectOtherUrl extends Thread {
    private String fUri;

    public httpConnectOtherUrl(String uri) {
        this.fUri = uri;
    }

    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(fUri).openConnection();
            conn.setRequestMethod("GET");
            THPTOPLog.logDebug("ResCode: " + conn.getResponseCode() + " httpConnectOtherUrl : " + fUri);
        } catch (Exception e) {
            THPTOPLog.logDebug("httpConnectOtherUrl : " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
