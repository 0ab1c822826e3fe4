package interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import app.ads.AdEvent
import app.core.AdropSdk
import app.graphql.RequestAd
import app.graphql.RequestAdQuery
import app.interstitial.InterstitialAdView
import app.network.ApiRepository
import app.webview.AdWebViews
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.interstitial.AdropInterstitialAdActivity
import io.adrop.ads.model.AdropErrorCode
import util.UrlLauncher
import java.lang.ref.WeakReference

/**
 * One interstitial ad's state: it fetches the ad, loads its creative into an InterstitialAdView
 * kept by AdWebViews, starts [AdropInterstitialAdActivity] and receives the screen's actions on the
 * main looper, which it reports and passes to the listener.
 */
internal class InterstitialAdImpl(
    val contextRef: WeakReference<Context?>,
    val unitId: String,
    val adRef: WeakReference<AdropInterstitialAd>,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    /** The loaded ad; its id keys the creative's view in AdWebViews. */
    var requestAd: RequestAd? = null
    var isLoading = false
    var isShown = false
    /** Set from the click report's result, so a reported click is not sent again. */
    var clicked = false

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        if (resultCode != AdropInterstitialAdActivity.RESULT_RECEIVER_CODE) return
        when (resultData?.getInt(AdropInterstitialAdActivity.RESULT_RECEIVER_ACTION_KEY)) {
            AdropInterstitialAdActivity.RESULT_RECEIVER_ACTION_ON_OPEN -> sendEvent(AdEvent.OPEN, null)
            AdropInterstitialAdActivity.RESULT_RECEIVER_ACTION_ON_SHOW -> {
                val txId = requestAd?.id ?: return
                val sdk = AdropSdk
                sdk.launch { sdk.api.sendEvent(AdEvent.AD_IMPR, txId, unitId) }
                sendEvent(AdEvent.AD_IMPR, null)
            }
            AdropInterstitialAdActivity.RESULT_RECEIVER_ACTION_OPEN_URL -> {
                val txId = requestAd?.id ?: return
                contextRef.get()?.let {
                    UrlLauncher.launch(it, resultData.getString(AdropInterstitialAdActivity.RESULT_RECEIVER_OPEN_URL_KEY) ?: "")
                }
                if (!clicked) {
                    clicked = true
                    val sdk = AdropSdk
                    sdk.launch { clicked = sdk.api.sendEvent(AdEvent.AD_CLICK, txId, unitId) }
                    sendEvent(AdEvent.AD_CLICK, null)
                }
            }
            AdropInterstitialAdActivity.RESULT_RECEIVER_ACTION_ON_CLOSE -> sendEvent(AdEvent.CLOSE, null)
            AdropInterstitialAdActivity.RESULT_RECEIVER_ACTION_ON_FAIL -> sendEvent(AdEvent.OPEN_INVALID, null)
        }
    }

    /** Calls the listener on the main thread; nothing once the ad object is gone. */
    fun sendEvent(event: AdEvent, errorCode: AdropErrorCode?) {
        AdropSdk.mainExecutor.execute {
            val ad = adRef.get() ?: return@execute
            val listener = ad.interstitialAdListener ?: return@execute
            when (event) {
                AdEvent.VALID -> listener.onAdReceived(ad)
                AdEvent.INVALID -> listener.onAdFailedToReceive(ad, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEvent.OPEN -> listener.onAdDidPresentFullScreen(ad)
                AdEvent.CLOSE -> listener.onAdDidDismissFullScreen(ad)
                AdEvent.OPEN_INVALID -> listener.onAdFailedToShowFullScreen(ad, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                AdEvent.AD_IMPR -> listener.onAdImpression(ad)
                AdEvent.AD_CLICK -> listener.onAdClicked(ad)
                else -> {}
            }
        }
    }

    /** The try report: a load was asked for this unit. */
    suspend fun refreshAppStatus(sdk: AdropSdk) {
        sdk.api.sendEvent(AdEvent.AD_TRY, "AD_TRY", unitId)
    }

    /** Requests the unit's ad, then loads its creative on the main thread. */
    suspend fun fetchAd(sdk: AdropSdk) {
        val api = sdk.api.api
        val result = api.executeCall(api.client.query(RequestAdQuery(ApiRepository.buildInput(unitId))))
        val ad = result.response?.data?.requestAd
        if (result.errorCode == null && ad != null && ad.creative != null) {
            sdk.mainExecutor.execute { loadCreative(ad) }
        } else {
            isLoading = false
            sendEvent(AdEvent.INVALID, result.errorCode)
        }
    }

    private fun loadCreative(ad: RequestAd) {
        val context = contextRef.get()
        if (context == null) {
            isLoading = false
            return
        }
        AdWebViews.loadHtml(ad.id, InterstitialAdView(context, null), ad.creative) { errorCode ->
            isLoading = false
            when {
                // destroy() has let the ad go: its view goes too
                adRef.get() == null -> AdWebViews.destroyAsync(ad.id)
                errorCode == null -> {
                    requestAd = ad
                    sendEvent(AdEvent.VALID, null)
                }
                else -> {
                    AdWebViews.destroyAsync(ad.id)
                    sendEvent(AdEvent.INVALID, errorCode)
                }
            }
        }
    }

    /** Starts the ad's screen; this receiver rides in the intent to hear its actions. */
    fun launchActivity(activity: Activity) {
        val intent = Intent(activity, AdropInterstitialAdActivity::class.java)
        intent.putExtra(AdropInterstitialAdActivity.TX_ID_KEY, requestAd?.id)
        intent.putExtra(AdropInterstitialAdActivity.UNIT_ID_KEY, unitId)
        intent.putExtra(AdropInterstitialAdActivity.RESULT_RECEIVER_KEY, this)
        activity.startActivity(intent)
    }
}
