package app.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import util.UrlLauncher

/** A creative's link opens outside the app and is reported to the listener as a click. */
open class AdWebViewClient : WebViewClient() {
    /** Hears of a click on the creative. */
    fun interface Listener {
        fun onClick(url: String)
    }

    var listener: Listener? = null

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        UrlLauncher.launch(view.context, url)
        listener?.onClick(url)
        return true
    }
}
