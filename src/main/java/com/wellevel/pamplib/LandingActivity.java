/*
 * Shows a full-screen in-app browser for a URL passed in the launching Intent, with a title bar
 * and a back button. onCreate first fires a background GET to the openReportUrl extra, then loads
 * openUrl into the layout's WebView once configureWebView has installed its settings and clients.
 * The WebViewClient hands phone, mail, store, SMS and intent: links to other apps, and once the
 * page has been touched it sends ordinary links to an external viewer too. Pop-up windows opened
 * by page script become extra WebViews stacked in webViewFrame, each set up by the same method,
 * and are removed when the page closes them.
 */
package com.wellevel.pamplib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class LandingActivity extends Activity {

    public TextView titleView;
    /**
     * Holds the most recent pop-up WebView; onCreate first points it at the same view as webView,
     * and onCreateWindow replaces it each time a page opens a new window.
     */
    public WebView childWebView;
    public WebView webView;
    public RelativeLayout webViewFrame;
    /**
     * Set by the main WebView's touch listener and never cleared, so it switches
     * shouldOverrideUrlLoading from loading links in place to opening them externally for the rest
     * of this activity's life; pop-up WebViews read the same flag.
     */
    public boolean touched = false;

    /**
     * Applies identical settings and clients to the main WebView and to every pop-up; clearCache
     * plus LOAD_NO_CACHE makes each load fetch from the network.
     */
    public final void configureWebView(WebView wv) {
        wv.clearCache(true);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        // Multiple-window support together with automatic window opening is what routes script
        // calls such as window.open to onCreateWindow instead of loading them in the current view.
        wv.getSettings().setSupportMultipleWindows(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.getSettings().setDisplayZoomControls(false);
        wv.getSettings().setDomStorageEnabled(true);

        // add webViewClient
        wv.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the link itself; the tel: test is
                // case-sensitive while the later tests lower-case the URL first, so "TEL:123"
                // reaches the final else branch.
                if (url.startsWith("tel:")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    return true;
                } else if (url.toLowerCase().startsWith("mailto:") || url.startsWith("market:")) {
                    // A missing mail or store app only drops the click; the link is still
                    // consumed.
                    try {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no app available to handle this link
                    }
                    return true;
                } else if (url.toLowerCase().startsWith("sms:")) {
                    view.getContext().startActivity(new Intent(Intent.ACTION_SENDTO ,Uri.parse(url)));
                    return true;
                } else if (url.toLowerCase().startsWith("intent:")) {
                    Intent intent = null;

                    try {
                        // parseUri turns the intent: URI into an Intent; clearing component and
                        // selector and adding BROWSABLE limits the launch to activities that
                        // accept links from a browser rather than a class named in the URI.
                        intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);

                        return true;
                    } catch (final ActivityNotFoundException e) {
                        String packageName = intent.getPackage();

                        if (packageName != null) {
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException storeMissing) {
                                // no store app available to open the package page
                            }

                            return true;
                        }
                    } catch (final URISyntaxException e) {
                        // malformed intent URI: no intent to fall back on
                    }
                } else {
                    // Before any touch, redirects and script navigations load inside the WebView;
                    // after one, each plain link leaves the app through an ACTION_VIEW intent.
                    if (touched) {
                        view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        return true;
                    } else {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                }
                // Reached when an intent: URI fails to parse or names no package; the default
                // returns false, so the WebView tries to load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // add webChromeClient
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onRequestFocus(WebView view) {
                super.onRequestFocus(view);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Builds the pop-up as a full-size child of webViewFrame on top of the existing
                // views; handing it back through the WebViewTransport and sending the message lets
                // the opener's window object drive the new view, and returning true reports that a
                // window was created.
                childWebView = new WebView(view.getContext());
                configureWebView(childWebView);
                childWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                webViewFrame.addView(childWebView);
                ((WebView.WebViewTransport)resultMsg.obj).setWebView(childWebView);
                resultMsg.sendToTarget();

                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                // Removes a view only while the frame holds more than one child, so a close
                // request can never empty the frame; with a single child the call is ignored.
                if (webViewFrame.getChildCount() > 1) {
                    webViewFrame.removeView(window);
                    window.destroy();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the main WebView's history first and only then falls back to the default,
        // which finishes the activity; pop-up histories are not consulted.
        if (null != webView && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends one GET and reports whether the server answered 200. The TLS 1.2 context initialised
     * with null managers uses the platform's default keys and trust. Any failure, including a null
     * or malformed URL, a non-HTTPS URL failing the cast, or a connect slower than 3000 ms, is
     * caught and yields false; an opened connection is disconnected in every case.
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
        // requestWindowFeature has to run before setContentView, which is why both window calls
        // come ahead of the layout.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final String openReportUrl = getIntent().getStringExtra("openReportUrl");
        // The report request runs on its own thread because Android forbids network I/O on the
        // main thread. When started from NotificationReceiver's in-app branch no openReportUrl
        // extra is set, so this call gets null and returns false without sending anything.
        new Thread(new Runnable() {
            @Override
            public void run() {
                responseServer(openReportUrl);
            }
        }).start();

        // get the intent
        String title = getIntent().getStringExtra("title");
        final String openUrl = getIntent().getStringExtra("openUrl");
        this.setTitle(title);

        // render views
        setContentView(R.layout.activity_landing);

        webViewFrame = findViewById(R.id.pamp_landing_webview_frame);
        // Both fields start on the same layout view, so childWebView means the main view until a
        // pop-up opens.
        childWebView = findViewById(R.id.pamp_landing_webview);
        webView = findViewById(R.id.pamp_landing_webview);

        configureWebView(webView);
        webView.loadUrl(openUrl);
        // The listener returns false so the touch still reaches the WebView for scrolling and
        // clicks; it only records that the user has interacted.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                touched = true;

                return false;
            }
        });

        // set title
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);

        // initialize back button
        Button backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The on-screen back button closes the activity at once, unlike the system back
                // key, which first steps back through page history.
                finish();
            }
        });
    }
}
