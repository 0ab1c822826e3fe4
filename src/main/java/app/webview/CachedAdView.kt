package app.webview

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import app.mraid.MraidController

/**
 * A WebView that shows one creative. Its controller (createClient, by default createDelegate) is
 * the creative's JS bridge, added before the first page loads.
 */
open class CachedAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : WebView(context, attrs) {
    private var bridged = false

    open fun createClient(): MraidController? = createDelegate()

    open fun createDelegate(): MraidController? = null

    override fun loadDataWithBaseURL(baseUrl: String?, data: String, mimeType: String?, encoding: String?, historyUrl: String?) {
        if (!bridged) {
            bridged = true
            createClient()?.let { addJavascriptInterface(it, MraidController.NAME) }
        }
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl)
    }
}
