/*
 * Keeps loaded ad web views in a weak map keyed by transaction id so they can be fetched later,
 * and destroys them on the main executor. loadHtml sets up the view and installs a PageLoadClient
 * that reports the result through completion. It then loads the HTML and registers the view;
 * destroyWebView unregisters and tears it down.
 */
package app.webview

import android.app.Activity
import android.graphics.Color
import app.core.AdropSdk
import app.interstitial.InterstitialAdView
import io.adrop.ads.model.AdropErrorCode
import java.util.WeakHashMap

internal object AdWebViews {

    @JvmField
    val webViews = WeakHashMap<String, CachedAdView>()

    @JvmStatic
    fun loadHtml(
        txId: String,
        webView: CachedAdView,
        html: String?,
        completion: (AdropErrorCode?) -> Unit
    ) {
        val activity = webView.context as? Activity
        // For a finishing or destroyed activity, the method returns without calling completion.
        if (activity != null && (activity.isFinishing || activity.isDestroyed)) {
            return
        }
        // An empty txId or missing HTML is reported as no fill and nothing is loaded or stored.
        if (txId.isEmpty() || html == null) {
            completion(AdropErrorCode.ERROR_CODE_AD_NO_FILL)
        } else {
            destroyAsync(txId)
            try {
                webView.settings.apply {
                    javaScriptEnabled = true
                    mediaPlaybackRequiresUserGesture = false
                    domStorageEnabled = true
                }
                // completion later gets null when the page finishes, or a network error if loading
                // times out first.
                webView.webViewClient = PageLoadClient(completion)
                webView.webChromeClient = PageChromeClient()
                webView.setBackgroundColor(Color.TRANSPARENT)
                webView.loadDataWithBaseURL("https://ads.example", html, "text/html", "UTF-8", null)
                webViews[txId] = webView
            } catch (ignored: Exception) {
                // If any setup step throws, completion gets an internal error and the view is not
                // registered.
                completion(AdropErrorCode.ERROR_CODE_INTERNAL)
            }
        }
    }

    @JvmStatic
    fun getWebView(txId: String): CachedAdView? = webViews[txId]

    @JvmStatic
    fun destroyAsync(txId: String) {
        AdropSdk.mainExecutor.execute { destroyWebView(txId) }
    }

    @JvmStatic
    fun destroyWebView(txId: String) {
        webViews.remove(txId)?.let { webView ->
            if (webView is InterstitialAdView) {
                // Interstitial views are torn down with destroyAd, all others with plain destroy.
                webView.destroyAd()
            } else {
                webView.destroy()
            }
        }
    }
}
