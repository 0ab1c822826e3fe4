/*
 * Manages a splash ad whose lifecycle is tied to the whole application. Construction registers a
 * SplashLifecycleCallbacks, built from this instance and the optional shouldSkip predicate, with
 * the Application. The ad holds a reference to the showing AdropSplashAdActivity and the isClosed
 * flag. postEvent moves each event onto AdropSdk.mainExecutor, where deliverEvent turns it into a
 * call on splashAdListener.
 */
package io.adrop.ads.splash

import android.app.Application
import app.ads.AdEvent
import app.core.AdropSdk
import app.splash.SplashLifecycleCallbacks
import io.adrop.ads.model.AdropErrorCode

/**
 * A class for managing splash ads.
 */
@Suppress("unused")
class AdropSplashAd(
    application: Application,
    shouldSkip: ((AdropSplashAd) -> Boolean)? = null,
) {

    internal var activity: AdropSplashAdActivity? = null

    var isClosed = false
        private set
    var splashAdListener: AdropSplashAdListener? = null
    var unitId = ""
        internal set
    var creativeId = ""
        internal set

    init {
        val callbacks = SplashLifecycleCallbacks(this, shouldSkip)
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /**
     * Closes the splash ad.
     */
    fun close() {
        // Does nothing while no activity is attached, so calling close before or after the splash
        // activity exists has no effect.
        activity?.closeAndNavigate()
    }

    /**
     * Posts an event on the SDK event dispatcher.
     * @param event splash ad event
     * @param code error code for some events
     */
    fun postEvent(
        event: AdEvent,
        code: AdropErrorCode? = null,
        skipped: Boolean? = false,
    ) {
        // Listener callbacks run on AdropSdk.mainExecutor rather than the caller's thread, so
        // events reach the listener in the order they were posted to that executor.
        val worker = AdropSdk.mainExecutor
        worker.execute {
            deliverEvent(event, this, code, skipped)
        }
    }

    companion object {

        private fun deliverEvent(
            event: AdEvent,
            interstitialAd: AdropSplashAd,
            code: AdropErrorCode?,
            skipped: Boolean?,
        ) {
            when (event) {
                AdEvent.VALID -> interstitialAd.splashAdListener?.onAdReceived(interstitialAd)
                // An INVALID event posted without a code reaches the listener as
                // ERROR_CODE_AD_NO_FILL.
                AdEvent.INVALID -> interstitialAd.splashAdListener?.onAdFailedToReceive(
                    interstitialAd,
                    code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                )
                AdEvent.AD_IMPR -> {
                    interstitialAd.splashAdListener?.onAdImpression(interstitialAd)
                }
                AdEvent.CLOSE -> {
                    // isClosed is set before the listener runs, so onAdClose already sees it as
                    // true. A null skipped value is reported as false.
                    interstitialAd.isClosed = true
                    interstitialAd.splashAdListener?.onAdClose(interstitialAd, skipped ?: false)
                }
                else -> Unit
            }
        }
    }
}
