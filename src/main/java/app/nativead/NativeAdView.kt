/*
 * Loads, holds and reports on one native ad for an AdropNativeAd, which it reaches only through a
 * weak reference. load() runs its checks in a set order, reports the attempt, marks the view as
 * loading and starts a validation task. Clicks are sent once through a background task. Every
 * event is posted to the SDK main executor and then passed to the native ad's listener, but only
 * while that ad is still referenced. destroy() clears the reference first, so later events reach
 * no listener.
 */
package app.nativead

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import app.ads.AdEvent
import app.core.AdropSdk
import app.graphql.RequestAd
import app.mraid.MraidController
import app.webview.AdWebViews
import app.webview.CachedAdView
import banner.impl.BannerMraidController
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropNativeAd
import java.lang.ref.WeakReference

/**
 * Native ad view bound to an [AdropNativeAd] through a weak reference.
 */
@SuppressLint("ViewConstructor")
class NativeAdView(
    context: Context,
    private val parentRef: WeakReference<AdropNativeAd>
) : CachedAdView(context) {
    var ad: RequestAd? = null
    /**
     * Keeps the part after the last ":", then the part after the first "_", or "" if there is no
     * "_"; for example "a:u_c1" gives "u_c1" and then "c1".
     */
    val creativeId: String
        get() = ad?.id?.substringAfterLast(":")?.substringAfter("_", "") ?: ""

    /**
     * Null once destroy() has cleared the reference or the native ad has been collected.
     */
    private val nativeAd: AdropNativeAd?
        get() = parentRef.get()

    var loading = false
    private var preventClick = false
    internal var destroyed = false
    var clicked = false

    constructor(context: Context, nativeAd: AdropNativeAd) : this(context, WeakReference(nativeAd))

    fun reportClick() {
        // clicked is set before the task starts, so repeated taps send one click and one AD_CLICK;
        // with no loaded ad nothing is sent.
        if (clicked) return
        val id = ad?.id ?: return
        clicked = true
        val sdk = AdropSdk
        sdk.launch { SendClickTask(sdk, this@NativeAdView, id).execute() }

        dispatchEvent(AdEvent.AD_CLICK)
    }

    internal fun setPreventClick(prevent: Boolean) {
        this.preventClick = prevent
    }

    fun isAdReleased(): Boolean = nativeAd == null

    /**
     * While clicks are prevented, touches are neither intercepted nor consumed here.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (preventClick) return false
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (preventClick) return false
        return super.onTouchEvent(event)
    }

    override fun createDelegate(): MraidController = BannerMraidController(this)

    private val unitId: String
        get() = nativeAd?.unitId ?: ""

    fun dispatchEvent(event: AdEvent, errorCode: AdropErrorCode? = null) {
        val sdk = AdropSdk
        // Listeners always run on the main executor, whatever thread raised the event.
        sdk.mainExecutor.execute { notifyListener(event, this@NativeAdView, errorCode) }
    }

    // ── Load ───────────────────────────────────────────────────────────────

    fun load() {
        // A load already in progress or an ad already held ends the call with an INVALID event
        // before any other check.
        if (loading)
            dispatchEvent(AdEvent.INVALID, io.adrop.ads.model.AdropErrorCode.ERROR_CODE_AD_LOADING)
        if (loading) return
        if (ad != null) {
            dispatchEvent(AdEvent.INVALID, io.adrop.ads.model.AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED)
        }
        if (ad != null) return

        val provider = AdropSdk

        // Country Check
        if (!provider.targetsValid) {
            dispatchEvent(AdEvent.INVALID, io.adrop.ads.model.AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }

        // Initialize Check: reading the context throws while the SDK is not initialized
        try {
            provider.context
        } catch (e: Exception) {
            dispatchEvent(AdEvent.INVALID, io.adrop.ads.model.AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        // Try Report
        provider.launch { SendTryTask(provider, this@NativeAdView).execute() }

        // Ad Active Check
        if (Adrop.isProduction && !provider.config.active && !unitId.contains("PUBLIC_TEST_UNIT_ID")) {
            dispatchEvent(AdEvent.INVALID, io.adrop.ads.model.AdropErrorCode.ERROR_CODE_AD_INACTIVE)
            return
        }

        // Set before validation starts, so a second load() during it fails with
        // ERROR_CODE_AD_LOADING.
        loading = true
        val sdk = AdropSdk
        sdk.launch { ValidateTask(sdk, this@NativeAdView).execute() }
        sdk.config.fetchRemoteConfig()
    }

    /** Releases the native ad reference and the cached web view of the current ad. */
    override fun destroy() {
        // Clearing first makes isAdReleased() true at once, so events raised while tearing down
        // reach no listener.
        parentRef.clear()
        ad?.id?.let { AdWebViews.destroyAsync(it) }
        super.destroy()
    }

    // ── Listener dispatch ──────────────────────────────────────────────────

    companion object {
        const val INITIAL_STATE = 0

        fun unitIdOf(view: NativeAdView): String = view.unitId

        /**
         * Returns false and destroys the web view cached under the ad's id when the native ad is
         * released; otherwise returns true and leaves it alone.
         */
        fun releaseCachedAd(view: NativeAdView, ad: RequestAd?): Boolean {
            if (view.isAdReleased()) {
                // The native ad is gone: destroy the web view cached for this ad
                AdWebViews.destroyAsync(ad?.id ?: "")
                return false
            }
            return true
        }

        private fun notifyListener(event: AdEvent,
            view: NativeAdView,
            errorCode: AdropErrorCode? = null
        ) {
            when (event) {
                AdEvent.AD_CLICK -> {
                    view.nativeAd?.let { it.listener?.onAdClick(it) }
                }

                AdEvent.VALID -> view.nativeAd?.let { it.listener?.onAdReceived(it) }
                AdEvent.INVALID -> view.nativeAd?.let {
                    // An INVALID event with no error code is reported as no fill.
                    it.listener?.onAdFailedToReceive(it, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                }

                else -> {}
            }
        }
    }
}
