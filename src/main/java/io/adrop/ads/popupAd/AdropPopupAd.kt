/*
 * Wraps a popup ad unit around a lazily built PopupAdReceiver, which holds the creatives and the
 * loading and ready flags. load and show run ordered checks first. Each rejected request is
 * reported through the receiver's dispatchEvent with an error code instead of throwing. Passing
 * load checks launch a try report and a fetch on AdropSdk. destroy drops the receiver, so the next
 * access builds a new one.
 */
package io.adrop.ads.popupAd

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import app.ads.AdEvent
import app.webview.AdWebViews
import adrop.popup.PopupAdFetcher
import adrop.popup.PopupAdReceiver
import adrop.popup.PopupAdTryReporter
import app.core.AdropSdk
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference

class AdropPopupAd(
    private val contextRef: WeakReference<Context>,
    val unitId: String,
) {
    constructor(
        context: Context,
        unitId: String
    ) : this(WeakReference(context), unitId)

    var popupAdListener: AdropPopupAdListener? = null

    private var popupAdImpl: PopupAdReceiver? = null

    var closeTextColor: Int? = null
    var hideForTodayTextColor: Int? = null
    var backgroundColor: Int? = null

    /**
     * Clears both weak references and destroys each creative's web view by id before dropping the
     * receiver; a later load or isLoaded builds a receiver from the already cleared context
     * reference.
     */
    fun destroy() {
        contextRef.clear()
        popupAdImpl?.also { impl ->
            impl.contextRef.clear()
            impl.parentRef.clear()
            impl.creatives.forEach { creative ->
                AdWebViews.destroyAsync(creative.creativeId)
            }
        }
        popupAdImpl = null
    }

    /**
     * The getter assigns popupAdImpl before returning it, passing weak references to the context
     * and to this wrapper.
     */
    internal val adropPopupAdImpl: PopupAdReceiver?
        get() {
            if (popupAdImpl == null) {
                popupAdImpl = PopupAdReceiver(
                    WeakReference(contextRef.get()),
                    unitId,
                    WeakReference(this)
                )
            }

            return popupAdImpl
        }

    fun getCreativeIds(): List<String> {
        return popupAdImpl?.creatives?.map {
            // Keeps the text after the last colon, then after the first underscore, e.g.
            // "x:unit_123" gives "123"; a null id or one with no underscore gives an empty string.
            it.creativeId?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        } ?: emptyList()
    }

    fun isLoaded(): Boolean {
        return adropPopupAdImpl?.creatives?.isNotEmpty() ?: false
    }

    fun load() {
        // The first failing check dispatches INVALID and stops, in this order: unit and state
        // validation, target country, SDK initialization, then the production active check.
        adropPopupAdImpl?.also { impl ->
            validateLoad(impl)?.also { errorCode ->
                impl.dispatchEvent(AdEvent.INVALID, errorCode)
                return
            }

            if (!AdropSdk.targetsValid) {
                impl.dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }

            try {
                AdropSdk.checkInitialized()
            } catch (e: Exception) {
                impl.dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
                return
            }

            val sdk = AdropSdk
            sdk.launch { PopupAdTryReporter(sdk, impl).report() }

            // In production with an inactive config, only unit ids containing the public test
            // marker may still load.
            if (Adrop.isProduction && !AdropSdk.config.active) {
                if (!impl.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                    impl.dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                    return
                }
            }

            // Set before the fetch is launched, so a second load meanwhile is rejected as
            // ERROR_CODE_AD_LOADING.
            impl.loading = true

            val loader = AdropSdk
            loader.launch { PopupAdFetcher(loader, impl).fetch() }
            loader.config.fetchRemoteConfig()
        }
    }

    private fun validateLoad(
        impl: PopupAdReceiver,
    ): AdropErrorCode? {

        return when {
            impl.unitId.isEmpty() -> {
                AdropErrorCode.ERROR_CODE_INVALID_UNIT
            }
            impl.creatives.isNotEmpty() -> {
                AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
            }
            impl.loading -> {
                AdropErrorCode.ERROR_CODE_AD_LOADING
            }
            else -> {
                null
            }
        }
    }

    fun show(activity: Activity) {
        adropPopupAdImpl?.also { impl ->

            validateShow(impl, activity)?.also { errorCode ->
                impl.dispatchEvent(AdEvent.OPEN_INVALID, errorCode)
                return
            }


            try {
                impl.show(activity)
                // ready is set only when show returns without throwing; validateShow then rejects
                // every later show with ERROR_CODE_AD_SHOWN.
                impl.ready = true
            } catch (ex: Exception) {
                impl.dispatchEvent(AdEvent.OPEN_INVALID, null)
            }
        }
    }

    private fun validateShow(
        impl: PopupAdReceiver,
        activity: Activity
    ): AdropErrorCode? {
        return when {
            impl.loading -> {
                AdropErrorCode.ERROR_CODE_AD_LOADING
            }
            impl.ready -> {
                AdropErrorCode.ERROR_CODE_AD_SHOWN
            }
            impl.creatives.isEmpty() -> {
                AdropErrorCode.ERROR_CODE_AD_EMPTY
            }
            activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE -> {
                AdropErrorCode.ERROR_CODE_LANDSCAPE_UNSUPPORTED
            }
            else -> {
                null
            }
        }
    }
}
