/*
 * Keeps the screen's click and close listeners and a bridge controller whose open and close post
 * to them through the SDK's main executor. CachedAdView adds that controller as the JS bridge on
 * the first load, via createDelegate. destroyAd clears the listeners before destroying the
 * WebView, so any later bridge call finds null and does nothing.
 */
package app.interstitial

import android.content.Context
import android.util.AttributeSet
import app.core.AdropSdk
import app.mraid.MraidController
import app.webview.CachedAdView

/**
 * The full-screen formats' creative view: the creative's open(url) and close() reach the screen's
 * listeners on the main thread.
 */
open class InterstitialAdView(
    context: Context,
    attrs: AttributeSet?,
) : CachedAdView(context, attrs) {
    protected var _mraidController: MraidController? = null
    private var onClickRequested: ((String) -> Unit)? = null
    private var onCloseRequested: (() -> Unit)? = null

    fun setOnClickRequestedListener(listener: (String) -> Unit) {
        onClickRequested = listener
    }

    fun setOnCloseRequestedListener(listener: () -> Unit) {
        onCloseRequested = listener
    }

    internal fun requestClick(url: String) = AdropSdk.mainExecutor.execute { onClickRequested?.invoke(url) }

    internal fun requestClose() = AdropSdk.mainExecutor.execute { onCloseRequested?.invoke() }

    /**
     * The controller is made once and kept in _mraidController, so every call returns the same
     * object. A subclass that sets _mraidController first supplies its own.
     */
    open fun getController(): MraidController = _mraidController ?: object : MraidController() {
        override fun open(url: String) = requestClick(url)
        override fun close() = requestClose()
    }.also { _mraidController = it }

    override fun createDelegate(): MraidController = getController()

    open fun reset() {
        onClickRequested = null
        onCloseRequested = null
    }

    /** Leaves the screen's listeners and destroys the view. */
    fun destroyAd() {
        reset()
        destroy()
    }
}
