/*
 * Pushes SDK events into the web page's gladmediator script: readiness with SDK and OS versions,
 * viewable and rendered impressions, exposure percentages and host meta changes. For the two
 * impression calls, a script result that does not read as true makes the bridge call the page's
 * sdkInterface callback directly instead. Exposure updates from the observable base class reach
 * the page through exposureChanged and then notifyExposureChanged.
 */
package com.naver.gfpsdk.internal.provider

import android.graphics.Rect
import android.os.Build
import android.webkit.ValueCallback
import com.naver.ads.util.StringUtils
import com.naver.ads.webview.ObservableJavascriptBridge
import com.naver.gfpsdk.GfpSdk
import java.util.Locale

class GladMediatorBridge : ObservableJavascriptBridge() {

    override val prefix: String = "gladmediator"

    /**
     * Bypasses the prefix and asks window.sdkInterface directly; the answer arrives through the
     * callback.
     */
    fun isFluidWidth(callback: ValueCallback<String>) {
        injectJavascriptIfAttachedWithoutPrefix("javascript:window.sdkInterface.isFluidWidth()", callback)
    }

    fun notifyReady() {
        // Keys and values are single-quoted, so the page must accept this as a JavaScript object
        // literal rather than strict JSON.
        val json = "{'version':'1.0'," +
                "'sdkVersion':'${GfpSdk.getSdkProperties().sdkVersion}'," +
                "'os':'Android'," +
                "'osVersion':'${Build.VERSION.RELEASE}'}"

        injectJavascriptIfAttached("notifyReadyEvent($json)")
    }

    fun notifyViewableImpression() {
        injectJavascriptIfAttached("notifyViewableImpression()") { resultVal ->
            onViewableResult(resultVal)
        }
    }

    private fun onViewableResult(resultVal: String?) {
        // Fallback path: any result not read as true hands the event to the page's
        // viewableCallback directly.
        if (!StringUtils.toTrueOrFalseBoolean(resultVal)) {
            injectJavascriptIfAttachedWithoutPrefix("window.sdkInterface.viewableCallback()")
        }
    }

    /**
     * visibleRect is ignored; only the percentage is forwarded.
     */
    override fun exposureChanged(
        exposedPercentage: Double,
        visibleRect: Rect?
    ) {
        notifyExposureChanged(exposedPercentage)
    }

    /**
     * hostMeta is spliced in verbatim, so it must already be a valid script expression such as an
     * object literal.
     */
    fun notifyHostMetaChanged(hostMeta: String) {
        injectJavascriptIfAttached("notifyHostMetaChanged($hostMeta)")
    }

    private fun onRenderedResult(resultVal: String?) {
        if (!StringUtils.toTrueOrFalseBoolean(resultVal)) {
            injectJavascriptIfAttachedWithoutPrefix("window.sdkInterface.renderedCallback()")
        }
    }

    fun notifyRenderedImpression() {
        injectJavascriptIfAttached("notifyRenderedImpression()") { resultVal ->
            onRenderedResult(resultVal)
        }
    }

    fun notifyExposureChanged(exposedPercentage: Double) {
        // Fixed locale keeps a '.' decimal separator, as the script expects a number literal
        val exposedPercentageString = String.format(Locale.US, "%.1f", exposedPercentage)
        // Example: 66.66 yields notifyExposureChanged({'exposedPercentage':66.7}).
        injectJavascriptIfAttached("notifyExposureChanged({'exposedPercentage':${exposedPercentageString}})")
    }
}
