/*
 * Bridges the rewarded ad activity back to its ad object. launchActivity puts this receiver into
 * the launch intent, and the activity sends results whose action extra picks a case. Open, close
 * and invalid actions become listener events. Click and impression actions also start report tasks
 * keyed by the ad's id, and earn actions go straight to rewardListener. Events reach the listener
 * through notifyEvent, which posts dispatchEvent to the SDK's main executor; the context and ad
 * are held weakly, so events for a collected ad are dropped.
 */
package app.rewarded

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
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.rewardedAd.AdropRewardedAd
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import io.adrop.ads.rewardedAd.AdropRewardedAdListener
import util.UrlLauncher
import app.webview.AdWebViews
import java.lang.ref.WeakReference

/**
 * Receives the actions reported by [AdropRewardedAdActivity] and forwards them
 * to the listener of the [AdropRewardedAd].
 */
class RewardedResultReceiver(
    internal val contextRef: WeakReference<Context>,
    internal val unitId: String,
    internal val parentRef: WeakReference<AdropRewardedAd>,
) : ResultReceiver(Handler(Looper.getMainLooper())) {

    var isLoaded = false
    var isShown = false
    /**
     * Set on the first click that has an ad id, so later clicks still open their url but report
     * and notify only once.
     */
    var clickHandled = false
    /**
     * Supplies the id used by click and impression reports and the creative and id sent to the
     * activity; while null, click and impression actions do nothing.
     */
    var adData: RequestAd? = null
    /**
     * Receives the earn type and amount from the activity, called on the main looper handler this
     * receiver was built with.
     */
    var rewardListener: ((Int, Int) -> Unit)? = null

    override fun onReceiveResult(resultCode: Int, data: Bundle?) {
        // Results with any other code are ignored whatever their bundle holds.
        if (resultCode != ACTION_CALLBACK) return

        // A null bundle gives a null action, which matches no branch.
        when (data?.getInt(EXTRA_ACTION)) {
            ACTION_OPEN -> notifyEvent(AdEvent.OPEN, null)
            ACTION_CLICK -> {
                val url = data!!.getString(EXTRA_URL)
                // Without an ad id the click is dropped entirely, including opening its url; a
                // missing url is launched as an empty string.
                adData?.id?.let { txId ->
                    contextRef.get()?.let {
                        UrlLauncher.launch(it, url ?: "")
                    }
                    if (!clickHandled) {
                        clickHandled = true
                        val sdk = AdropSdk
                        sdk.launch { RewardedClickTask(sdk, this@RewardedResultReceiver, txId).run() }
                        notifyEvent(AdEvent.AD_CLICK, null)
                    }
                }
            }
            ACTION_CLOSE -> notifyEvent(AdEvent.CLOSE, null)
            ACTION_INVALID -> notifyEvent(AdEvent.OPEN_INVALID, null)
            ACTION_IMPRESSION -> {
                // Unlike clicks, every impression action with an ad id reports and notifies again.
                adData?.id?.let { txId ->
                    val sdk = AdropSdk
                    sdk.launch {
                        RewardedImpressionTask(sdk, this@RewardedResultReceiver, txId).run()
                    }
                    notifyEvent(AdEvent.AD_IMPR, null)
                }
            }
            ACTION_EARN -> {
                val type = data!!.getInt(EXTRA_EARN_TYPE)
                val amount = data.getInt(EXTRA_EARN_AMOUNT)
                rewardListener?.invoke(type, amount)
            }
        }
    }

    fun getAd(): AdropRewardedAd? = parentRef.get()

    fun getListener(): AdropRewardedAdListener? = getAd()?.rewardedAdListener

    /**
     * Dispatch is deferred to the SDK's main executor rather than run on the caller's thread.
     */
    fun notifyEvent(event: AdEvent, errorCode: AdropErrorCode?) {
        AdropSdk.mainExecutor.execute {
            dispatchEvent(event, this, errorCode)
        }
    }

    /**
     * The receiver travels in the intent as a Parcelable so the activity can report back; adData
     * should be set first, otherwise the creative and tx id extras are null.
     */
    fun launchActivity(activity: Activity) {
        val intent = Intent(activity, AdropRewardedAdActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra(EXTRA_RESULT_RECEIVER, this)
        intent.putExtra(EXTRA_WEB_DATA, adData?.creative)
        intent.putExtra(EXTRA_UNIT_ID, unitId)
        intent.putExtra(EXTRA_TX_ID, adData?.id)
        activity.startActivity(intent)
    }

    companion object {
        /**
         * Result code the activity must send; the action codes below travel in the bundle under
         * EXTRA_ACTION.
         */
        private const val ACTION_CALLBACK = 1003
        private const val EXTRA_ACTION = "adrop_rewarded_action"
        private const val ACTION_IMPRESSION = 3000
        private const val ACTION_CLICK = 3001
        private const val ACTION_CLOSE = 3002
        private const val ACTION_OPEN = 3003
        private const val ACTION_INVALID = 3004
        private const val ACTION_EARN = 3005
        private const val EXTRA_URL = "adrop_rewarded_open_url"
        private const val EXTRA_EARN_TYPE = "adrop_rewarded_earn_type"
        private const val EXTRA_EARN_AMOUNT = "adrop_rewarded_earn_amount"
        private const val EXTRA_RESULT_RECEIVER = "rewarded_result_receiver"
        private const val EXTRA_WEB_DATA = "rewarded_web_data"
        private const val EXTRA_UNIT_ID = "rewarded_unit_id"
        private const val EXTRA_TX_ID = "rewarded_tx_id"

        /** Returns false and drops the cached web view of the ad once the context is gone. */
        @JvmStatic
        fun hasContext(resReceiver: RewardedResultReceiver, adData: RequestAd?): Boolean {
            if (resReceiver.contextRef.get() == null) {
                AdWebViews.destroyAsync(adData?.id ?: "")
                return false
            }
            return true
        }

        /**
         * Ordinal 0 maps to received, 1 to failed to receive with no-fill as default code, 3
         * dismissed, 4 presented, 5 failed to show with internal as default, 6 impression, 7
         * clicked; 2 and others do nothing. Reordering AdEvent rewires these, and each branch
         * needs a live ad and a set listener.
         */
        fun dispatchEvent(
            event: AdEvent,
            resReceiver: RewardedResultReceiver,
            errorCode: AdropErrorCode?,
        ) {
            // Branches are chosen by the position of the event in AdEvent
            when (event.ordinal) {
                0 -> resReceiver.getAd()?.let {
                    resReceiver.getListener()?.onAdReceived(it)
                }
                1 -> resReceiver.getAd()?.let {
                    resReceiver.getListener()?.onAdFailedToReceive(
                        it, errorCode ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL,
                    )
                }
                3 -> resReceiver.getAd()?.let {
                    resReceiver.getListener()?.onAdDidDismissFullScreen(it)
                }
                4 -> resReceiver.getAd()?.let {
                    resReceiver.getListener()?.onAdDidPresentFullScreen(it)
                }
                5 -> resReceiver.getAd()?.let {
                    resReceiver.getListener()?.onAdFailedToShowFullScreen(
                        it, errorCode ?: AdropErrorCode.ERROR_CODE_INTERNAL,
                    )
                }
                6 -> resReceiver.getAd()?.let {
                    resReceiver.getListener()?.onAdImpression(it)
                }
                7 -> resReceiver.getAd()?.let {
                    resReceiver.getListener()?.onAdClicked(it)
                }
                else -> {}
            }
        }
    }
}
