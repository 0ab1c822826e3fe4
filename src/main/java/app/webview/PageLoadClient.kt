/*
 * Reports the outcome of one web view page load to a callback once. It sends null when the page
 * finishes, or a network error when a check scheduled at page start runs first. Whichever path
 * comes first sets timedOut, which makes the other path do nothing.
 */
package app.webview

import android.graphics.Bitmap
import android.webkit.WebView
import android.webkit.WebViewClient
import app.concurrent.TaskRunnable
import app.core.AdropSdk
import io.adrop.ads.model.AdropErrorCode

internal class PageLoadClient(
    val callback: (AdropErrorCode?) -> Unit
) : WebViewClient() {
    var pageFinished: Boolean = false
    var timedOut: Boolean = false

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        // Report a network error if the page has not finished loading after 5 seconds
        val executor = AdropSdk.mainExecutor
        executor.execute(
            TaskRunnable(
                executor,
                {
                    fireErrorOnce(
                        this,
                        callback
                    )
                },
                5000L
            )
        )
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // A finish after the error was reported, or a second finish, is ignored.
        if (timedOut) return
        timedOut = true
        pageFinished = true
        callback.invoke(null)
    }

    companion object {
        @JvmStatic
        fun fireErrorOnce(client: PageLoadClient, callback: (AdropErrorCode?) -> Unit) {
            // Each onPageStarted schedules another check, but the callback only fires while
            // neither flag is set, so repeated starts send no second result.
            if (!client.timedOut && !client.pageFinished) {
                client.timedOut = true
                callback.invoke(AdropErrorCode.ERROR_CODE_NETWORK)
            }
        }
    }
}
