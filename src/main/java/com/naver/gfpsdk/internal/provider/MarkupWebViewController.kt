/*
 * Wraps a WebView in a FrameLayout and turns the WebViewClient callbacks into ad events for one
 * listener. fillContent loads the HTML against the options' base URL. The first page finish
 * reports a load, any navigation the page attempts becomes a click, and an error on the main frame
 * reports FAILED_TO_LOAD. The listener must be set before fillContent, or early events reach no
 * one.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.naver.ads.webview.AdWebViewControllerListener
import com.naver.ads.webview.AdWebViewErrorCode
import com.naver.ads.webview.AdWebViewRenderingOptions

/**
 * Shows an ad's markup in a WebView: the page's finish is its load, a link it opens is its click
 * (handed to the options' click handler) and a failed main page is a load error.
 */
internal class MarkupWebViewController(
    context: Context,
    private val renderingOptions: AdWebViewRenderingOptions,
    @Suppress("UNUSED_PARAMETER") markupWebViewOptions: NdaAdWebViewRenderingOptions,
) {
    private var listener: AdWebViewControllerListener? = null
    /**
     * Lets each page load report at most one of onAdLoaded or onAdError; onPageStarted resets it
     * for the next page.
     */
    private var loaded = false

    private val webView = WebView(context).apply {
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                loaded = false
            }

            override fun onPageFinished(view: WebView, url: String?) {
                if (!loaded) {
                    loaded = true
                    listener?.onAdLoaded()
                }
            }

            // Returning true stops the WebView from navigating, so the ad stays in place while the
            // click handler opens the URL.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                renderingOptions.clickHandler.handleClick(view.context, request.url.toString())
                listener?.onAdClicked()
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) {
                    // Setting loaded here keeps the onPageFinished that follows a failed load from
                    // also reporting onAdLoaded.
                    loaded = true
                    listener?.onAdError(AdWebViewErrorCode.FAILED_TO_LOAD)
                }
            }
        }
    }

    val adWebViewContainer: FrameLayout = FrameLayout(context).apply { addView(webView) }

    fun setControllerListener(listener: AdWebViewControllerListener?) {
        this.listener = listener
    }

    fun fillContent(html: String) {
        webView.loadDataWithBaseURL(renderingOptions.baseUrl, html, "text/html", "UTF-8", null)
    }

    fun destroy() {
        adWebViewContainer.removeAllViews()
        webView.destroy()
    }
}
