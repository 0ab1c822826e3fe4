/*
 * Connects a popup ad to its full-screen screen and to the app's listener. The receiver is handed
 * to the screen in the show intent, and the screen sends back action codes. These become listener
 * events. Impressions and clicks are counted once per ad id, and each one also starts a report.
 * onCreativesLoaded turns fetched ad summaries into PopupCreative items and starts an HTML load
 * for each. show sends whatever the creatives list holds at that moment, so it must run after
 * conversion. The context and the parent ad are held weakly, so events are dropped without error
 * once the parent is collected.
 */
package adrop.popup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import app.ads.AdEvent
import app.ads.AdFormat
import app.graphql.RequestAdSummary
import app.webview.AdWebViews
import app.core.AdropSdk
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.popupAd.AdropPopupAd
import io.adrop.ads.popupAd.AdropPopupAdActivity
import io.adrop.ads.popupAd.AdropPopupAdListener
import java.lang.ref.WeakReference

/**
 * The main-looper Handler makes onReceiveResult run on the main thread.
 */
internal class PopupAdReceiver(
    internal val contextRef: WeakReference<Context>,
    internal val unitId: String,
    internal val parentRef: WeakReference<AdropPopupAd>,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    internal var ready: Boolean = false
    /**
     * Reset to false by onCreativesLoaded when the load reports an error or returns no ads.
     */
    internal var loading: Boolean = false
    internal var creatives = listOf<PopupCreative>()
    /**
     * Ad ids already handled as clicked, so a repeated click result for the same id is not
     * reported or dispatched again.
     */
    internal val clickedIds = hashMapOf<String, Boolean>()
    /**
     * Same one-time guard as clickedIds, for impression results.
     */
    private val impressedIds = hashMapOf<String, Boolean>()

    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
        when (resultCode) {
            // Only result code 1004 is acted on, and the action is read from the bundle. A missing
            // bundle or an unknown action does nothing.
            1004 -> {
                when (resultData?.getInt("Adrop_popup_Ad_Action")) {
                    4003 -> dispatchEvent(AdEvent.OPEN)
                    4002 -> dispatchEvent(AdEvent.CLOSE)
                    4004 -> dispatchEvent(AdEvent.OPEN_INVALID)
                    4000 -> {
                        // A result with no ad id returns at once, without marking, reporting or
                        // dispatching anything.
                        val adId = resultData?.getString("popup_ad_tx_id") ?: return
                        if (impressedIds[adId] != true) {
                            impressedIds[adId] = true
                            with(AdropSdk) {
                                // The report is launched through AdropSdk, and the event below is
                                // dispatched without waiting for it to finish.
                                launch { PopupAdImpressionReporter(AdropSdk, adId, this@PopupAdReceiver).report() }
                            }
                            dispatchEvent(AdEvent.AD_IMPR)
                        }
                    }

                    4001 -> {
                        val adId = resultData?.getString("popup_ad_tx_id") ?: return
                        if (clickedIds[adId] != true) {
                            clickedIds[adId] = true
                            with(AdropSdk) {
                                launch { PopupAdClickReporter(AdropSdk, adId, this@PopupAdReceiver).report() }
                            }
                            dispatchEvent(AdEvent.AD_CLICK)
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    fun getPopupAd(): AdropPopupAd? {
        return parentRef.get()
    }

    fun getPopupAdListener(): AdropPopupAdListener? {
        return getPopupAd()?.popupAdListener
    }

    /**
     * A non-null error, a null list or an empty list all dispatch INVALID. For example, an empty
     * list with a null errorCode reaches the listener as ERROR_CODE_AD_NO_FILL.
     */
    fun onCreativesLoaded(creatives: List<RequestAdSummary?>?, errorCode: AdropErrorCode?) {
        if (errorCode != null || creatives.isNullOrEmpty()) {
            dispatchEvent(AdEvent.INVALID, errorCode)
            loading = false
            return
        }
        with(AdropSdk) {
            mainExecutor.execute {
                convertCreatives(this@PopupAdReceiver, creatives)
            }
        }
    }

    /**
     * The listener call is posted to mainExecutor, so it runs after this method returns rather
     * than inside it.
     */
    fun dispatchEvent(event: AdEvent, errorCode: AdropErrorCode? = null) {
        with(AdropSdk) {
            mainExecutor.execute {
                notifyListener(event, this@PopupAdReceiver, errorCode)
            }
        }
    }

    companion object {
        internal const val IDLE = 0

        private fun convertCreatives(receiver: PopupAdReceiver, ads: List<RequestAdSummary?>?) {
            val creatives = ArrayList<PopupCreative>(ads?.size ?: 0)
            ads?.forEach {
                // If the context has been collected, no HTML load is started, but the creative is
                // still added below.
                receiver.contextRef.get()?.run {
                    val adId = it?.id ?: ""
                    // Each load gets its own id and the whole ads list.
                    AdWebViews.loadHtml(adId, PopupAdContext(this, null), it?.creative, PopupAdLoadCallback(receiver, adId, ads))
                }

                creatives.add(
                    PopupCreative(
                        it?.id ?: "",
                        it?.creative ?: "",
                        AdFormat.values()[it?.format ?: 5],
                        it?.callToAction ?: "",
                        it?.destinationURL ?: "",
                    )
                )
            }
            // The list is replaced in one assignment, after every load has been started.
            receiver.creatives = creatives
        }

        private fun notifyListener(event: AdEvent, receiver: PopupAdReceiver, errorCode: AdropErrorCode?) {
            // If either the ad or its listener is gone, the event is dropped.
            val popupAd = receiver.getPopupAd() ?: return
            val listener = receiver.getPopupAdListener() ?: return
            when (event) {
                AdEvent.VALID -> listener.onAdReceived(popupAd)
                // When no errorCode is given, INVALID defaults to ERROR_CODE_AD_NO_FILL and
                // OPEN_INVALID defaults to ERROR_CODE_INTERNAL.
                AdEvent.INVALID -> listener.onAdFailedToReceive(popupAd, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL)
                AdEvent.OPEN -> listener.onAdDidPresentFullScreen(popupAd)
                AdEvent.CLOSE -> listener.onAdDidDismissFullScreen(popupAd)
                AdEvent.OPEN_INVALID -> listener.onAdFailedToShowFullScreen(popupAd, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL)
                AdEvent.AD_IMPR -> listener.onAdImpression(popupAd)
                AdEvent.AD_CLICK -> listener.onAdClicked(popupAd)
                else -> {}
            }
        }
    }

    internal fun show(activity: Activity) {
        activity.startActivity(Intent(activity, AdropPopupAdActivity::class.java).apply {
            // NEW_TASK is set on the launch.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra("popup_ad_result_receiver", this@PopupAdReceiver)
            // The unit id is sent under the same key that the results use for each ad's id.
            putExtra("popup_ad_tx_id", unitId)
            // If the parent ad is gone, these color extras are null.
            putExtra("popup_ad_bg_color", getPopupAd()?.backgroundColor)
            putExtra("popup_ad_close_color", getPopupAd()?.closeTextColor)
            putExtra("popup_ad_hide_for_today_color", getPopupAd()?.hideForTodayTextColor)
            // Copied into an ArrayList so it can be sent as a Parcelable list. It is empty if
            // creatives have not been converted yet.
            putParcelableArrayListExtra("popup_ad_creatives", ArrayList(creatives))
        })
    }
}
