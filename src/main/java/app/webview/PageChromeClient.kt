package app.webview

import android.webkit.WebChromeClient

/** The creatives' chrome client: the WebView's defaults. */
internal class PageChromeClient : WebChromeClient()
