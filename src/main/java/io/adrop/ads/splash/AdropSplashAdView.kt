/*
 * An ImageView that shows a cached splash creative inline instead of in a separate activity. load
 * reads the saved ad from its SplashAdCache and may launch report and creative-load tasks. It then
 * decodes the cached file and registers the view with the SDK visibility tracker. startTimer and
 * stopTimer manage an impression timer. Events are posted to AdropSdk.mainExecutor and delivered
 * to listener. A CLOSE event marks the view closed and then calls release, which removes it from
 * visibility tracking.
 */
package io.adrop.ads.splash

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.ImageView
import app.ads.AdEvent
import app.core.AdropSdk
import app.splash.LoadSplashCreativeTask
import app.splash.ReportTryTask
import app.splash.SplashAdCache
import app.splash.ImpressionTimerTask
import app.splash.VisibilityListener
import io.adrop.ads.model.AdropErrorCode
import java.io.FileInputStream
import java.util.Timer

class AdropSplashAdView : ImageView {

    private var timer: Timer? = null
    /**
     * Reported as the second argument of onAdClose.
     */
    internal var rewarded = false
    var listener: AdropSplashAdViewListener? = null

    // SplashAdCache 인스턴스
    internal var adRequest: SplashAdCache? = null

    /**
     * Returns an empty string while no cache exists, which load treats as no ad.
     */
    fun getTxId(): String {
        return adRequest?.txId ?: ""
    }

    /**
     * The creative id comes from the cache's txSuffix.
     */
    fun getCreativeId(): String {
        return adRequest?.txSuffix ?: ""
    }

    fun getUnitId(): String {
        return adRequest?.unitId ?: ""
    }

    var isClosed = false
        private set

    /**
     * The XML constructor leaves adRequest null, so load on such a view posts INVALID and then
     * CLOSE.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    
    constructor(context: Context, unitId: String) : this(context, null) {
        this.adRequest = SplashAdCache(context, unitId)

    }

    /**
     * Schedules ImpressionTimerTask after 500 ms only when no timer exists, so repeated calls
     * while one is pending do not reschedule it.
     */
    internal fun startTimer() {
        if (timer == null) {
            timer = Timer()
            timer?.schedule(ImpressionTimerTask(this), 500)
        }
    }

    /**
     * Clearing the field lets the next startTimer create a fresh Timer, since a cancelled Timer
     * cannot be reused.
     */
    internal fun stopTimer() {
        timer?.cancel()
        timer = null
    }

    // Stops visibility tracking of this view
    internal fun release() {
        val tracker = AdropSdk.visibilityTracker
        // Removing the view first means a second release finds nothing and does nothing. For a
        // tracked view, the listener is detached and the entry's command runs on its executor.
        val tracked = tracker.trackedViews.remove(this)
        if (tracked != null) {
            tracked.listener = null
            val scheduler = tracked.executor
            val command = tracked.command
            scheduler.execute(command)
        }
    }

    fun load() {
        // The saved ad must be loaded before txId and creative are read below.
        adRequest?.loadSavedAd()

        // Uses the same condition as the splash activity: launch reporting and, if the cache is
        // not loadable, a creative load.
        adRequest?.let { adRequest ->
            if (!adRequest.isSdkReady && !adRequest.isUnitIdEmpty) {
                AdropSdk.run {
                    launch { ReportTryTask(AdropSdk, adRequest).run() }
                    if (!adRequest.isLoadable) {
                        launch { LoadSplashCreativeTask(AdropSdk, adRequest).run() }
                    }
                }
            }
        }

        val transactId = getTxId()
        val imageUrl = adRequest?.creative ?: ""
        // With an empty txId the file is null, so a missing cache posts INVALID (no fill) followed
        // by CLOSE, in that order on the main executor.
        val file = if (transactId.isNotEmpty()) adRequest?.getCacheFile(imageUrl) else null
        if (file?.exists() != true) {
            postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_NO_FILL)
            postEvent(AdEvent.CLOSE, null)
            return
        }

        try {
            // An undecodable file throws here and is reported as INVALID with ERROR_CODE_INTERNAL,
            // followed by CLOSE.
            val bytes = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalStateException("Creative could not be decoded")
            setImageBitmap(bytes)
            // Visibility tracking starts only once a bitmap is set. The CLOSE path undoes it
            // through release.
            AdropSdk.run {
                visibilityTracker.track(
                    this@AdropSplashAdView,
                    VisibilityListener(this@AdropSplashAdView)
                )
            }
            postEvent(AdEvent.VALID)
        } catch (e: Exception) {
            postEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
            postEvent(AdEvent.CLOSE, null)
        }
    }

    /**
     * A null code is turned into ERROR_CODE_AD_NO_FILL for INVALID events in deliverEvent.
     */
    fun postEvent(
        event: AdEvent,
        code: AdropErrorCode? = null,
    ) {
        val worker = AdropSdk.mainExecutor
        worker.execute {
            deliverEvent(event, this, code)
        }
    }

    companion object {

        private fun deliverEvent(
            event: AdEvent,
            interstitialAdView: AdropSplashAdView,
            code: AdropErrorCode?,
        ) {
            when (event) {
                AdEvent.VALID -> interstitialAdView.listener?.onAdReceived(interstitialAdView)
                AdEvent.INVALID -> interstitialAdView.listener?.onAdFailedToReceive(
                    interstitialAdView,
                    code ?: AdropErrorCode.ERROR_CODE_AD_NO_FILL
                )
                AdEvent.AD_IMPR -> {
                    interstitialAdView.listener?.onAdImpression(interstitialAdView)
                }
                AdEvent.CLOSE -> {
                    // isClosed is set before the listener runs, and release runs after onAdClose
                    // returns.
                    interstitialAdView.isClosed = true
                    interstitialAdView.listener?.onAdClose(
                        interstitialAdView,
                        interstitialAdView.rewarded
                    )
                    interstitialAdView.release()
                }
                else -> Unit
            }
        }
    }
}
