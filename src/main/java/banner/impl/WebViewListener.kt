package banner.impl

import app.webview.AdWebViewClient

/** A link followed in the banner's creative: the banner's click. */
internal class WebViewListener(private val view: AdropBannerView) : AdWebViewClient.Listener {
    override fun onClick(url: String) {
        view.onClick()
    }
}
