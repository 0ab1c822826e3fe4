/*
 * Shows banner ads in a WebView and reports their events. loadAd first checks target,
 * initialization and active config, then takes a preloaded ad from AdCache or requests one with
 * RequestAdQuery. A valid ad's creative is wrapped in the configured display tag and rendered.
 * Click, impression and try events are sent to the API, and results reach the owning AdropBanner's
 * listener through dispatchEvent on AdropSdk.mainExecutor. The parent is held weakly and cleared
 * on destroy, after which unitId is empty and listener calls do nothing.
 */
package banner.impl

import android.content.Context
import android.util.AttributeSet
import app.ads.AdEvent
import app.ads.AdFormat
import app.graphql.RequestAd
import app.graphql.RequestAdQuery
import app.graphql.RequestAdQueryData
import app.network.ApiRepository
import app.sdk.AdCache
import app.core.AdropSdk
import app.webview.AdWebViewClient
import app.webview.CachedAdView
import io.adrop.ads.Adrop
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference

internal class AdropBannerView(
    context: Context,
    attrs: AttributeSet?,
    val parentRef: WeakReference<AdropBanner>
) : CachedAdView(context, attrs) {

    var adUnit: RequestAd? = null

    /**
     * Keyed by ad unit id, so each id reports at most one impression for this view's lifetime;
     * entries are never removed here.
     */
    val impressionsSent = HashMap<String, Boolean>()

    private val unitId: String
        get() = parentBanner()?.unitId ?: ""

    fun onClick() {
        val unit = adUnit ?: return
        val sdk = AdropSdk
        sdk.launch {
            sdk.api.sendEvent(AdEvent.AD_CLICK, unit.id, unitId)
        }
        dispatchEvent(AdEvent.AD_CLICK)

        // When the parent asks for refresh on click, a fresh loadAd runs and replaces adUnit after
        // the click is reported.
        val refresh = parentBanner()?.refreshWhenClicked ?: false
        if (refresh) {
            loadAd()
        }
    }

    fun onImpression() {
        val unit = adUnit ?: return

        val id = unit.id ?: return
        // An empty unitId, for example once the parent is gone, skips the impression without
        // marking it sent, so a later call can still report it.
        if (unitId.isEmpty()) {
            return
        }
        if (impressionsSent[id] == true) {
            return
        }

        // Marked before sending, so repeated visibility checks cannot report the same id twice
        // even if the send fails.
        impressionsSent[id] = true
        val sdk = AdropSdk
        sdk.launch {
            sdk.api.sendEvent(AdEvent.AD_IMPR, id, unitId)
        }
        dispatchEvent(AdEvent.AD_IMPR)
    }

    fun saveToCache(){
        // Stores the current adUnit, which may be null, under this unit; loadAd later consumes and
        // removes it.
        AdCache.put(unitId, adUnit)
    }

    override fun destroy() {
        parentRef.clear()
        super.destroy()
    }

    fun loadAd() {
        // Checks run in order: target country, then initialization. A failure dispatches INVALID
        // with its own code and skips AD_TRY.
        val configValid = AdropSdk.targetsValid
        if (!configValid) {
            dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
            return
        }
        try {
            AdropSdk.checkInitialized()
        } catch (e: Exception) {
            dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
            return
        }

        val sdk = AdropSdk
        sdk.launch {
            sdk.api.sendEvent(AdEvent.AD_TRY, "AD_TRY", unitId)
        }
        // In production an inactive config blocks every unit except ids containing the public test
        // marker.
        if (Adrop.isProduction && !AdropSdk.config.active
            && !unitId.contains("PUBLIC_TEST_UNIT_ID")
        ) {
            dispatchEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
        } else {

            // Reuse an ad preloaded for this unit, otherwise request a new one
            if (AdCache.contains(unitId)){
                adUnit = AdCache.get(unitId)
                // Removed on use, so each cached ad is shown only once.
                AdCache.remove(unitId)
                dispatchEvent(AdEvent.VALID)
                // The cached path dispatches VALID without the id and format checks used for
                // network responses.
                adUnit?.creative?.let { renderTemplate(it) }
            } else {
                sdk.launch {
                    val service = sdk.api
                    val requestUnitId = unitId
                    val client = service.api
                    val result = client.executeCall(
                        client.client.query(RequestAdQuery(ApiRepository.buildInput(requestUnitId)))
                    )
                    val code = result.errorCode
                    val unit = (result.response?.data as RequestAdQueryData?)?.requestAd
                    val checkMetaData =
                        unit != null &&
                                !unit.id.isNullOrEmpty()
                    // Valid only with a non-empty id and format 1. For example, format 2 gives
                    // INVALID with result.errorCode, and a null code becomes NO_FILL in
                    // notifyListener. adUnit is assigned even when invalid.
                    val isValidResponse =
                        checkMetaData &&
                                (unit?.format ?: AdFormat.NULL) == 1
                    adUnit = unit
                    dispatchEvent(
                        if (isValidResponse) AdEvent.VALID else AdEvent.INVALID,
                        code
                    )
                    if (isValidResponse && unit != null) unit.creative?.let { renderTemplate(it) }
                }
                // Runs right after the request is launched, not after its response, and only on
                // the network path.
                sdk.config.fetchRemoteConfig()
            }
        }
    }

    val creativeId: String
        get() {
            // Takes the text after the last ":" and then after the first "_", so "a:b:c_12_x"
            // gives "12_x". With no "_" the result is "".
            return adUnit?.id?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        }

    override fun createClient() = BaseTemplateView(this)

    /**
     * Returns silently if the parent was collected or has no listener. Events other than these
     * four are ignored.
     */
    private fun notifyListener(event: AdEvent, errorCode: AdropErrorCode? = null) {
        val adBanner = parentBanner() ?: return
        val listener = adBanner.listener ?: return
        when (event) {
            AdEvent.VALID -> listener.onAdReceived(adBanner)
            AdEvent.INVALID -> listener.onAdFailedToReceive(
                adBanner,
                errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
            )
            AdEvent.AD_IMPR -> listener.onAdImpression(adBanner)
            AdEvent.AD_CLICK -> listener.onAdClicked(adBanner)
            else -> Unit
        }
    }

    /**
     * Always posts to mainExecutor, so listeners run there even when called from inside a launch
     * block.
     */
    fun dispatchEvent(event: AdEvent, errorCode: AdropErrorCode? = null) {
        AdropSdk.mainExecutor
            .execute { notifyListener(event, errorCode) }
    }

    private fun parentBanner() = parentRef.get()

    fun renderTemplate(html: String) {
        val client = AdWebViewClient()
            client.listener = WebViewListener(this)
            // Every occurrence of displayTagMacro in displayTag is replaced by the creative HTML.
            val resolvedHtml = AdropSdk.config.displayTag.replace(AdropSdk.config.displayTagMacro, html)
            // WebView settings and loading happen on mainExecutor; only the client is built on the
            // calling thread.
            AdropSdk.mainExecutor.execute {
                settings.javaScriptEnabled = true
                webViewClient = client
                loadDataWithBaseURL("https://ads-host.example", resolvedHtml, "text/html", "UTF-8", "")
            }
    }
}
