/*
 * Loads a full-screen rewarded video through FullScreenAd and shows it by registering a
 * PopupAdState broadcast receiver on the caller's activity, then starting FullScreenActivity.
 * doRequestAd must succeed before showAd, because its load callback sets fullScreenAd, receiver
 * and receiveChannelId, and showAd reads all three. Events from FullScreenAd are translated into
 * base-class callbacks, and completion grants a fixed reward. releaseActivity tears down the ad,
 * unregisters the receiver, finishes the activity and clears both weak references; it runs on
 * error, on close and on destroy.
 */
package com.naver.gfpsdk.provider

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import com.naver.ads.NasLogger
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.Validate
import com.naver.gfpsdk.AdParam
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.GfpRewardItem
import com.naver.gfpsdk.internal.Ad
import com.naver.gfpsdk.internal.AdType
import com.naver.gfpsdk.internal.AdProvider
import com.naver.gfpsdk.internal.CreativeType2
import com.naver.gfpsdk.internal.EventLogSender
import com.naver.gfpsdk.internal.provider.AdEvent
import com.naver.gfpsdk.internal.provider.AdLifecycleListener
import com.naver.gfpsdk.internal.provider.FullScreenAdListener
import com.naver.gfpsdk.internal.provider.PopupAdState
import com.naver.gfpsdk.internal.provider.fullscreen.FullScreenActivity
import com.naver.gfpsdk.internal.provider.fullscreen.FullScreenAd
import java.lang.ref.WeakReference

@Provider(
    creativeType = CreativeType2.VIDEO,
    productType = AdType.REWARDED,
    renderType = AdProvider.NDA_VIDEO
)
internal class NdaRewardedAdapter internal constructor(
    context: Context,
    adParam: AdParam,
    ad: Ad,
    eventReporter: EventLogSender,
    extraParameter: Bundle
) : GfpRewardedAdAdapter(context, adParam, ad, eventReporter, extraParameter), AdEvent.AdEventListener,
    AdLifecycleListener {
    /**
     * Set only by a successful load, so isLoaded is true exactly when this is non-null.
     */
    internal var fullScreenAd: FullScreenAd? = null
    internal var receiver: PopupAdState? = null
    internal var activityRef: WeakReference<Activity>? = null
    /**
     * Stays empty until the load succeeds, then takes the form "<millis>_<hashCode>". The same id
     * goes to the PopupAdState and into the FullScreenActivity intent, which pairs the receiver
     * with that activity.
     */
    internal var receiveChannelId = ""

    /**
     * The expired flag counts only when getExpirationDelay is positive; otherwise the ad is never
     * reported as invalidated.
     */
    override fun isAdInvalidated(): Boolean {
        val expirationDelay = getExpirationDelay()
        return if (expirationDelay > 0) {
            expired.get()
        } else {
            false
        }
    }

    /**
     * adRequested is called after the completion callback is attached, whatever the load outcome
     * turns out to be.
     */
    override fun doRequestAd() {
        // Bundle.getInt yields 0 when a key is absent.
        val videoAdChoice = extraParameters.getInt("video_adchoice")
        val vastMaxRedirect = extraParameters.getInt("vast_max_redirect")
        val result = FullScreenAd.loadFullScreenAd(adInfo, videoAdChoice, vastMaxRedirect)
        result.addCompleteCallback {
            runCatching {
                // A null result makes checkNotNull throw, and a result of another type makes the
                // cast throw. Either failure lands in onFailure and is reported as
                // LOAD_PARAM_ERROR.
                Validate.checkNotNull(it.result) as FullScreenAd
            }.onSuccess {
                this.fullScreenAd = it
                it.setAdErrorListener(this)
                it.setAdEventListener(this)
                this.receiveChannelId = "${System.currentTimeMillis()}_${it.hashCode()}"
                receiver = PopupAdState(
                    object : FullScreenAdListener {
                        override fun onAdReadyToStart() {
                            NasLogger.i(TAG, "onAdReadyToStart")
                            fullScreenAd?.showRewardAd(clickHandler)
                        }

                        override fun onAdShown() {
                            NasLogger.i(TAG, "onAdShown")
                            fullScreenAd?.pauseAd()
                        }

                        override fun onAdHidden() {
                            NasLogger.i(TAG, "onAdHidden")
                            fullScreenAd?.resumeAd()
                        }

                        override fun onAdDestroyed() {
                            NasLogger.i(TAG, "onAdDestroyed")
                            fullScreenAd?.release()
                        }

                        override fun onConfigurationChanged(newConfig: Configuration?) {
                            NasLogger.i(TAG, "onConfigurationChanged")
                            newConfig?.let {
                                fullScreenAd?.onConfigurationChanged(it)
                            }
                        }
                    },
                    receiveChannelId
                )
                adLoaded()
            }.onFailure {
                adError(
                    GfpError(
                        GfpErrorType.LOAD_PARAM_ERROR,
                        "GFP_FAILED_TO_RESOLVE",
                        it.message
                    )
                )
            }
        }
        adRequested()
    }

    /**
     * For example, an expireTime of 3600000 is returned unchanged, while 0 or a negative value
     * becomes INVALID_EXPIRE_TIME.
     */
    override fun getExpirationDelay(): Long {
        return adInfo.expireTime.let {
            if (it > 0) {
                it
            } else {
                INVALID_EXPIRE_TIME
            }
        }
    }

    override fun isLoaded(): Boolean {
        return fullScreenAd != null
    }

    override fun onAdError(error: GfpError) {
        NasLogger.w(
            TAG,
            "onAdError errorCode: %d, errorSubCode: %s, errorMessage: %s",
            error.errorType.errorCode,
            error.errorSubCode,
            error.errorMessage
        )
        adError(error)
        // An error also closes the full-screen activity, so the user is not left on a broken
        // screen.
        releaseActivity()
    }

    override fun onAdEvent(adEvent: AdEvent) {
        when (adEvent.type) {
            AdEvent.AdEventType.AD_CLICKED -> {
                adClicked()
            }

            AdEvent.AdEventType.FULL_SCREEN_AD_IMPRESSION -> {
                adViewableImpression()
            }

            AdEvent.AdEventType.FULL_SCREEN_AD_START -> {
                adStarted()
            }

            AdEvent.AdEventType.FULL_SCREEN_AD_COMPLETE -> {
                // Every completion grants DEF_REWARD, which is type "NDA" with amount 1,
                // regardless of ad data.
                adCompleted(DEF_REWARD)
            }

            AdEvent.AdEventType.FULL_SCREEN_AD_CLOSED -> {
                val data = adEvent.data
                // The elapsed time arrives as a string, so "15000" becomes 15000L; a missing entry
                // passes null.
                adClosed((data.get("elapsed_time") as String?)?.toLong())
                releaseActivity()
            }

            else -> {
                NasLogger.d(TAG, "Do not handle event: " + adEvent.type.name)
            }
        }
    }

    override fun destroy() {
        super.destroy()
        releaseActivity()
    }

    /**
     * release and destroy are wrapped separately so that a failure in either still lets the
     * receiver be unregistered and the activity be finished.
     */
    internal fun releaseActivity() {
        runCatching {
            fullScreenAd?.release()
            fullScreenAd?.destroy()
        }
        try {
            // Android throws when unregistering a receiver that is not registered; this is caught
            // below and only logged.
            activityRef?.get()?.unregisterReceiver(receiver)
            val activity = FullScreenAd.activityReference
            activity?.get()?.finish()
        } catch (e: Exception) {
            NasLogger.w(TAG, "Failed to finish activity successfully. (errorMessage: " + e.message + ")")
        } finally {
            // The finally block clears both references even when unregistering or finishing
            // throws, so a later showAd starts from a clean state.
            FullScreenAd.activityReference?.clear()
            FullScreenAd.activityReference = null
            activityRef?.clear()
            activityRef = null
        }
    }

    /**
     * The base-class check runs first; if it fails, false is returned without reporting an error
     * here.
     */
    override fun showAd(activity: Activity?): Boolean {
        val result = super.showAd(activity)
        if (!result) {
            return false
        }
        if (activity == null || activity.isDestroyed) {
            adError(GfpError(GfpErrorType.REWARDED_RENDERING_ERROR, "GFP_INTERNAL_ERROR", "Null activity."))
            return false
        } else {
            // Kept weakly so that releaseActivity can unregister the receiver from this same
            // activity without holding it alive.
            activityRef = WeakReference(activity)
            return runCatching {
                val requestedOrientation = DeviceUtils.getActivityInfoOrientation(activity)
                // The flags overload of registerReceiver exists from API 33. RECEIVER_NOT_EXPORTED
                // keeps broadcasts from other apps out of the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val intentFilter = receiver?.intentFilter
                    activity.registerReceiver(
                        this.receiver,
                        intentFilter,
                        Context.RECEIVER_NOT_EXPORTED
                    )
                } else {
                    // The receiver is registered before the activity starts, so it is already
                    // listening when the activity begins sending.
                    activity.registerReceiver(
                        this.receiver,
                        receiver?.intentFilter
                    )
                }

                val intent = FullScreenActivity.createIntent(activity)
                intent.putExtra("gfp_receive_channel_id", receiveChannelId)
                // The orientation extra is added only when the device helper returns one.
                requestedOrientation?.let {
                    intent.putExtra("gfp_orientation", it)
                }
                FullScreenActivity.start(activity, intent)
            }.onFailure {
                adError(
                    GfpError(
                        GfpErrorType.REWARDED_RENDERING_ERROR,
                        "GFP_INTERNAL_ERROR",
                        it.message ?: "Failed to show"
                    )
                )
            }.isSuccess
        }
    }

    companion object {
        private const val TAG = "NdaRewardedAdapter"
        internal val DEF_REWARD = GfpRewardItem("NDA", 1)

        const val KEY_SHOW_CLOSE_BUTTON = "show_close_button"
        const val KEY_VIDEO_LOAD_TIMEOUT = "video_load_timeout"
        const val KEY_REWARD_GRANT = "reward_grant"
        const val KEY_PREVENT_LEAVE = "prevent_leave"
        const val KEY_PRIVACY_URL = "privacy_from_wf"
    }
}
