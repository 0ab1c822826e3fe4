/*
 * A WebView for ads that tells command URLs apart from click navigations and reports on-screen
 * exposure through OMID. Its touch listener feeds every event to a gesture detector that only
 * records single taps, and leaves the event unconsumed. shouldOverrideUrlLoading sends known
 * scheme commands to the listener and treats other URLs as clicks once a tap has been seen.
 * initOmidSession starts a tracker, updateOmidSession records impressions on it, and
 * destroyInternal ends it before the base teardown.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.net.Uri
import android.view.GestureDetector
import android.view.MotionEvent
import com.iab.omid.library.navercorp.Omid
import com.naver.ads.NasLogger
import com.naver.ads.webview.AdWebView
import com.naver.ads.webview.AdWebViewRenderingOptions
import com.naver.gfpsdk.internal.OmidManager
import com.naver.gfpsdk.internal.OmidVisibilityTracker

/**
 * This class handles only single tap behaviors of ads.
 */
internal class ClickAwareAdWebView(
    context: Context,
    renderingOptions: AdWebViewRenderingOptions
) : AdWebView(context, renderingOptions) {

    private val gestureDetector: GestureDetector
    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            singleTapped = true
            return super.onSingleTapUp(e)
        }
    }

    var omidSession: OmidVisibilityTracker? = null
    private var singleTapped = false

    init {
        settings.mediaPlaybackRequiresUserGesture = false
        gestureDetector = GestureDetector(context, gestureListener).apply {
            // With long press disabled, pressing and holding does not become a long-press gesture,
            // so a hold followed by a move can still scroll.
            setIsLongpressEnabled(false)
        }
        setOnTouchListener { _, event ->
            gestureDetector.onTouchEvent(event)
            when (event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_OUTSIDE -> {
                    // At the end of a gesture, the parent may intercept touches again, clearing
                    // any earlier disallow request.
                    parent?.requestDisallowInterceptTouchEvent(false)
                }
            }
            // Returning false leaves the event unconsumed, so the WebView's own scrolling and link
            // handling still run.
            return@setOnTouchListener false
        }
    }

    override fun destroyInternal() {
        // Tracking is finished and the reference cleared before the base teardown, so a later
        // updateOmidSession call does nothing.
        omidSession?.run {
            finishTracking()
        }
        omidSession = null
        super.destroyInternal()
    }

    fun updateOmidSession() {
        omidSession?.apply {
            // Impressions are only recorded while the OMID SDK is activated.
            if (!OmidManager.isActivated()) {
                return
            }
            trackImpression()
        }
    }

    fun initOmidSession() {
        NasLogger.d(LOG_TAG, "[OMID] version: ${Omid.getVersion()}, isActivated: ${Omid.isActive()}")
        if (!OmidManager.isActivated()) {
            return
        }
        // If no tracker is created, omidSession stays null and both later OMID methods do nothing.
        val session = OmidVisibilityTracker.createHtmlDisplayTracker(this)
        // The session is started before notifyLoaded is sent.
        session?.startTracking()
        session?.notifyLoaded()
        omidSession = session
    }

    override fun shouldOverrideUrlLoading(url: String?): Boolean {
        if (!url.isNullOrBlank()) {
            val uri = Uri.parse(url)
            when (MediaExtensionType.fromKey(uri.scheme)) {
                MediaExtensionType.MRAID,
                MediaExtensionType.GFP_TAG,
                MediaExtensionType.GLAD_MEDIATOR,
                MediaExtensionType.GLAD_AD_MUTE -> {
                    // Command URLs go to the listener, and the final return true stops the WebView
                    // from navigating to them.
                    adWebViewListener?.onAdCommanded(uri)
                }
                MediaExtensionType.DATA_URL -> {
                    // Data URLs are the only case the WebView is left to load itself.
                    return false
                }
                MediaExtensionType.NOT_SUPPORTED -> {
                    // Other URLs are handed to the click handler only after a single tap.
                    // onAdClicked fires only when the handler reports success, and without a tap
                    // the navigation is simply blocked.
                    if (singleTapped) {
                        if (clickHandler.handleClick(context, url)) {
                            adWebViewListener?.onAdClicked()
                        }
                    }
                }
            }
        }
        // Blank URLs and every case except DATA_URL end here, so the WebView does not load them.
        return true
    }

    @Suppress("UNUSED_FUNCTION")
    companion object {
        const val LOG_TAG = "k1"

        @JvmStatic
        fun warmUp() {
        }
    }
}
