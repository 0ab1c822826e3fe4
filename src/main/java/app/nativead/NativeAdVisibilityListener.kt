/*
 * Reports a native ad impression once its view is more than half on screen. Each visibility check
 * measures the visible share of the view, and the first check above 50 percent sets the loader's
 * destroyed flag and launches SendImpressionTask on the SDK.
 */
package app.nativead

import android.graphics.Rect
import app.core.AdropSdk
import app.view.ViewListener
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdView

internal class NativeAdVisibilityListener(private val view: AdropNativeAdView, private val nativeAd: AdropNativeAd) :
    ViewListener {

    override fun checkVisibility() {
        // Visible share of the view's area in percent, or -1 when it cannot be measured
        val currentVisibility = if (!view.isShown) {
            -1
        } else {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            val visibleArea = rect.width() * rect.height()
            val viewArea = view.width * view.height
            if (viewArea != 0) (visibleArea * 100 / viewArea).toInt() else -1
        }

        // Strictly over half is needed: a 100x200 view with 100x120 visible gives 12000*100/20000
        // = 60 and passes, while exactly 50 does not.
        if (currentVisibility > 50) {
            val adLoader = nativeAd.loader;
            if (!adLoader.destroyed) {
                // Set before the ad is read, so every later check skips this block even when the
                // ad or its id is null.
                adLoader.destroyed = true
                val ad = adLoader.ad
                if (ad != null) {
                    ad.id?.let { adId ->
                        val client = AdropSdk
                        client.launch {
                            SendImpressionTask(client, adLoader, adId).execute()
                        }
                    }
                }
            }
        }
    }

    override fun onDetached() {

    }

}
