package app.nativead

import app.webview.AdWebViewClient

/** A link followed in the native ad's creative: the ad's click. */
internal class AdWebListener(private val view: NativeAdView) : AdWebViewClient.Listener {
    override fun onClick(url: String) {
        view.reportClick()
    }
}
