/*
 * Shows a cached splash creative full screen and then moves on to a configured next activity.
 * onCreate reads the unit id and the next activity's class name from resources, makes sure the SDK
 * is initialized, inflates a layout and calls loadAd. loadAd checks the SplashAdCache, arms a
 * timeout and decodes the cached image. The image is then faded in and sized by layoutAndFadeIn.
 * closeAndNavigate is the single exit path: it cancels both timers, starts the next activity, may
 * launch cache refresh tasks, posts CLOSE and finishes. Every event goes through postEvent on
 * AdropSdk.mainExecutor to eventCallback.
 */
package io.adrop.ads.splash

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.core.view.children
import app.ads.AdEvent
import app.core.AdropSdk
import app.splash.LoadSplashCreativeTask
import app.splash.ReportTryTask
import app.splash.SplashAdCache
import app.splash.SplashCloseTimerTask
import app.splash.TimeoutTimerTask
import io.adrop.ads.Adrop
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import java.io.FileInputStream
import java.util.Timer

class AdropSplashAdActivity : AppCompatActivity() {
    /**
     * Receives every event this activity posts, unchanged. While it is null, events are silently
     * dropped by deliverEvent.
     */
    internal var eventCallback: ((AdEvent, AdropErrorCode?, Boolean?) -> Unit)? = null

    private var nextActivityName: String? = null
    private var timeoutTimer: Timer? = null
    private var resumeTimer: Timer? = null
    /**
     * Passed along with the CLOSE event from closeAndNavigate.
     */
    internal var skipped = false

    // SplashAdCache 인스턴스
    internal var adRequest: SplashAdCache? = null
    private lateinit var imageView: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash screen is installed only on API 31 and above. Its exit listener
        // removes the system splash view at once so this activity's own layout shows.
        if (Build.VERSION.SDK_INT >= 31) {
            installSplashScreen().setOnExitAnimationListener { removeSplashScreen(it) }
        }

        val unitIdName = resources.getString(R.string.adrop_splash_ad_unit_id)

        // The cache and resource values are read before super.onCreate, so they are ready before
        // any layout or lifecycle work runs.
        adRequest = SplashAdCache(this, unitIdName)
        nextActivityName = resources.getString(R.string.adrop_splash_ad_next_activity)

        // Created here but scheduled only in loadAd once a valid cache is found. closeAndNavigate
        // cancels it.
        timeoutTimer = Timer()

        super.onCreate(savedInstanceState)

        // If checkInitialized throws, the SDK is initialized here with the application and true.
        try {
            AdropSdk.checkInitialized()
        } catch (_: Exception) {
            Adrop.initialize(application, true)
        }

        // Falls back to a second layout if the primary one fails to inflate. loadAd sits in
        // finally, so it runs after either layout.
        try {
            setContentView(R.layout.activity_adrop_splash_ad)
        } catch (_: Exception) {
            setContentView(R.layout.activity_adrop_splash_ad_fallback)
        } finally {
            loadAd()
        }
    }

    /**
     * Cancels the pending close check so it cannot fire while the activity is paused. onResume
     * schedules a fresh one.
     */
    override fun onPause() {
        resumeTimer?.cancel()
        resumeTimer = null
        super.onPause()
    }

    /**
     * Each resume with a non-empty transaction id schedules SplashCloseTimerTask on a new Timer
     * after 500 ms.
     */
    override fun onResume() {
        val transactId = adRequest?.txId ?: ""
        if (transactId.isNotEmpty()) {
            resumeTimer = Timer()
            resumeTimer?.schedule(SplashCloseTimerTask(this, transactId), 500)
        }
        super.onResume()
    }

    private fun loadAd() {
        try {
            // A missing image view triggers closeAndNavigate.
            imageView = findViewById(R.id.adrop_splash_ad_image)
        } catch (_: Exception) {
            closeAndNavigate()
        }

        adRequest?.loadSavedAd()
        val transactId = adRequest?.txId ?: ""
        val imageUrl = adRequest?.creative ?: ""
        // Valid only when txId is non-empty and the cached file for the creative URL exists. For
        // example, txId "abc" with no file on disk gives false, which posts INVALID and closes. A
        // null adRequest leaves txId empty, so the result is false as well.
        val hasValidCache = transactId.isNotEmpty() &&
                (adRequest?.let { it.getCacheFile(imageUrl)?.exists() == true } ?: true)

        if (!hasValidCache) {
            postEventWithDefaults(this, AdEvent.INVALID)
            closeAndNavigate()
            return
        }

        // 최대 대기 시간 타이머
        timeoutTimer?.schedule(
            TimeoutTimerTask(this),
            resources.getInteger(R.integer.adrop_splash_ad_max_timeout)
                .coerceIn(500, 3000).toLong()
        )

        // Reached only after the timeout task was scheduled with the resource value clamped to
        // 500–3000 ms; a configured 5000 becomes 3000.
        showCachedImage(imageUrl)
    }

    private fun showCachedImage(imageUrl: String) {
        val file = adRequest?.getCacheFile(imageUrl)
        // A null cache file is treated like a cache miss: INVALID with the default no-fill code,
        // then close.
        if (file == null) {
            postEventWithDefaults(this, AdEvent.INVALID)
            closeAndNavigate()
            return
        }

        try {
            // A null result from decodeStream is turned into an exception, so an undecodable file
            // reports INVALID with ERROR_CODE_INTERNAL. This branch does not call
            // closeAndNavigate.
            val bytes = FileInputStream(file).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalStateException("Creative could not be decoded")
            imageView.setImageBitmap(bytes)
            imageView.alpha = 0f
            // The image starts fully transparent, and sizing plus the fade-in are deferred with
            // post until the view is in the message queue.
            imageView.post { layoutAndFadeIn() }
            postEventWithDefaults(this, AdEvent.VALID)
        } catch (e: Exception) {
            postEventWithDefaults(this, AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
        }
    }

    /**
     * Width is the smaller of 520dp and the screen width minus 24dp on each side; height is 3/4 of
     * that width. At density 2 on a 1080px-wide screen: the margin is 48px, so available is 984,
     * max is 1040, width is 984 and height is 738.
     */
    private fun layoutAndFadeIn() {
        imageView.animate()
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .start()

        val displayMetrics = resources.displayMetrics
        val marginDp = 24f
        val marginPx = (marginDp * displayMetrics.density).toInt()
        val availableWidth = displayMetrics.widthPixels - (marginPx * 2)
        val maxWidth = (520f * displayMetrics.density).toInt()
        val finalWidth = minOf(maxWidth, availableWidth)
        val finalHeight = (finalWidth * 3) / 4 // 4:3 ratio

        // Calculate available height for image
        val windowHeight = displayMetrics.heightPixels
        var textBottomY = windowHeight

        try {
            // Looks for another ImageView in the root RelativeLayout and limits the height to the
            // space below it. For example, window 2000, child height 400 and density 2 give
            // (2000−400)/2 − 72 = 728, so the height becomes min(738, 728) = 728. Any failure
            // keeps the full window height.
            val container = findViewById<ViewGroup>(android.R.id.content)?.children?.first() as? RelativeLayout
            container?.let { parent ->
                for (child in parent.children) {
                    if (child is ImageView && child.id != imageView.id) {
                        val textHeight = child.layoutParams.height
                        val topMarginDp = 36f
                        val topMarginPx = (topMarginDp * displayMetrics.density).toInt()
                        textBottomY = (windowHeight - textHeight) / 2 - topMarginPx
                        break
                    }
                }
            }
        } catch (e: Exception) {}

        // Use the smaller of the 4:3 ratio height or the space below the centered image
        val adjustedHeight = minOf(finalHeight, textBottomY)

        // The image box is pinned to the bottom centre, and FIT_CENTER keeps the bitmap's aspect
        // ratio inside it.
        val layoutParams = RelativeLayout.LayoutParams(finalWidth, adjustedHeight)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        imageView.layoutParams = layoutParams
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.requestLayout()
    }

    internal fun closeAndNavigate() {
        // Returns early once finish() has been called, so a second call cannot navigate or post
        // CLOSE again.
        if (isFinishing || isDestroyed) return

        timeoutTimer?.cancel()
        timeoutTimer = null
        resumeTimer?.cancel()
        resumeTimer = null

        // The next activity is loaded by class name from resources and started with
        // FLAG_ACTIVITY_CLEAR_TOP.
        nextActivityName?.let { name ->
            val cls = Class.forName(name)
            val activity = Intent(this, cls)
            activity.flags = activity.flags or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(activity)
        }

        // Report and creative-load tasks are launched only when the cache reports the SDK as not
        // ready and a non-empty unit id. The load task runs only when the cache is not loadable.
        adRequest?.let { cache ->
            if (!cache.isSdkReady && !cache.isUnitIdEmpty) {
                AdropSdk.run {
                    launch { ReportTryTask(AdropSdk, cache).run() }
                    if (!cache.isLoadable) {
                        launch { LoadSplashCreativeTask(AdropSdk, cache).run() }
                    }
                }
            }
        }

        // CLOSE carries the skipped flag and is posted before finish().
        postEventWithDefaults(this, AdEvent.CLOSE, skipped = skipped)
        finish()
    }

    /**
     * Unlike AdropSplashAd.postEvent, the code defaults to ERROR_CODE_AD_NO_FILL.
     */
    fun postEvent(
        event: AdEvent,
        code: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
        skipped: Boolean? = false,
    ) {
        val worker = AdropSdk.mainExecutor
        worker.execute {
            deliverEvent(this, event, code, skipped)
        }
    }

    companion object {

        private fun postEventWithDefaults(
            interstitialAd: AdropSplashAdActivity,
            event: AdEvent,
            code: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
            skipped: Boolean? = false,
        ) {
            interstitialAd.postEvent(event, code, skipped)
        }

        private fun removeSplashScreen(it: SplashScreenViewProvider) {
            it.remove()
        }

        /**
         * Forwards the event, code and skipped flag to eventCallback without interpreting them.
         */
        private fun deliverEvent(
            activity: AdropSplashAdActivity,
            event: AdEvent,
            code: AdropErrorCode?,
            skipped: Boolean?,
        ) {
            activity.eventCallback?.let {
                it.invoke(event, code, skipped)
            }
        }
    }

}
