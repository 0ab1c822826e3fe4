/*
 * The progress poller and the load timeout run on the main looper's handler. initialize stores the
 * lateinit renderingOptions, which skip, clicks and the timeout all read, so it must run before
 * them; it also adds the overlay and hooks playerListener onto the player. Player callbacks move
 * state and trigger tracking URLs and events, while the poller refreshes the overlay and detects
 * quartiles. sentQuartiles and impressed keep quartiles and the impression to one send per
 * manager.
 */
package com.naver.ads.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.DefaultCaller
import com.naver.ads.network.DefaultRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.video.player.PlayerEvent
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.player.VideoAdDisplayContainer
import com.naver.ads.video.player.VideoAdPlayer
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedAdPodInfo
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.SelectedAd
import com.naver.ads.video.vast.TrackingEvent
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the first linear ad of a resolved VAST document in a [VideoAdDisplayContainer]: it lays the
 * overlay over the video and answers its controls, drives the container's [VideoAdPlayer], updates
 * the overlay every [PROGRESS_INTERVAL_MILLIS] from [start] on, reports [VideoAdEvent]s and
 * [VideoAdError]s, and calls the document's trackers (impression, creative events, clicks,
 * errors). At the end of the ad (or a skip) the companion, if any, goes into the companion slot.
 */
class VideoAdsManager private constructor(
    private val context: Context,
    private val adsRequest: VideoAdsRequest,
    resolvedVast: ResolvedVast,
    private val adDisplayContainer: VideoAdDisplayContainer,
) {
    /**
     * Only the first linear SelectedAd is played, and other resolved ads are ignored. A null here
     * makes initialize fail with NO_SUPPORTED_MEDIA, after which public actions and events do
     * nothing.
     */
    private val ad: SelectedAd? = resolvedVast.resolvedAds.filterIsInstance<SelectedAd>().firstOrNull { it.isLinear }
    private val adPlayer: VideoAdPlayer = adDisplayContainer.adPlayer
    /**
     * Copy-on-write lists let listeners be added or cleared while an event is being delivered.
     */
    private val eventListeners = CopyOnWriteArrayList<VideoAdEvent.VideoAdEventListener>()
    private val errorListeners = CopyOnWriteArrayList<VideoAdErrorListener>()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Quartiles already sent; add returning false is what stops a quartile from being sent again
     * on later ticks.
     */
    private val sentQuartiles = mutableSetOf<TrackingEvent>()
    private lateinit var renderingOptions: VideoAdsRenderingOptions
    private var overlay: ResolvedAdViewGroup? = null
    private var state = VideoAdState.STATE_NONE
    /**
     * Set by the first onPlay; it gates the impression and start tracking, and whether onEnded
     * sends quartiles and completion.
     */
    private var impressed = false

    /**
     * Re-posts itself after every run, so it keeps polling until destroy removes all callbacks.
     */
    private val progressUpdater = object : Runnable {
        override fun run() {
            updateProgress()
            handler.postDelayed(this, PROGRESS_INTERVAL_MILLIS)
        }
    }

    /**
     * Posted by initialize and cancelled by onPrepared, onEnded or onError; it reports the error
     * but does not stop the player.
     */
    private val loadTimeout = Runnable {
        fail(VideoAdError(VideoAdErrorCode.VIDEO_LOAD_TIMEOUT, "The video did not load in ${renderingOptions.loadVideoTimeout} ms."))
    }

    fun addAdEventListener(listener: VideoAdEvent.VideoAdEventListener) {
        eventListeners.add(listener)
    }

    fun addAdErrorListener(listener: VideoAdErrorListener) {
        errorListeners.add(listener)
    }

    /** Lays the overlay over the video and loads the ad's media file. */
    fun initialize(renderingOptions: VideoAdsRenderingOptions) {
        this.renderingOptions = renderingOptions
        // The options are stored before this check, so the error path leaves them set; no overlay
        // is added and the player is not loaded.
        val ad = ad ?: return fail(VideoAdError(VideoAdErrorCode.NO_SUPPORTED_MEDIA, "No linear ad with a playable media file."))
        // The overlay fills the ad container, and its controls are routed to onPlayerEvent.
        overlay = renderingOptions.adOverlayViewFactory.create(context).also { view ->
            view.playerEventListener = ::onPlayerEvent
            view.initialize(ad, adsRequest, renderingOptions)
            adDisplayContainer.adContainer.addView(
                view,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
        }
        // The listener is attached before loadAd so that callbacks reported while loading reach
        // it.
        adPlayer.addListener(playerListener)
        fire(VideoAdEventType.LOADED)
        // A timeout of 0 or less sets no timer.
        if (renderingOptions.loadVideoTimeout > 0) {
            handler.postDelayed(loadTimeout, renderingOptions.loadVideoTimeout)
        }
        // The !! throws if the selected ad has no media info; without pod info, a default
        // ResolvedAdPodInfo(1, 1) is passed.
        adPlayer.loadAd(ad.adMediaInfo!!, ad.adPodInfo ?: ResolvedAdPodInfo(1, 1))
    }

    /** Starts the progress updates, and the playback when the request plays the ad by itself. */
    fun start() {
        if (ad == null) return
        // Removing any pending poller first keeps a second start from doubling the polling rate.
        handler.removeCallbacks(progressUpdater)
        handler.post(progressUpdater)
        // Without auto-play, playback waits for resume or the overlay's Play control.
        if (adsRequest.adWillAutoPlay) {
            resume()
        }
    }

    /**
     * Pause and resume do nothing without media info; state changes only when the player reports
     * onPause or onResume.
     */
    fun pause() {
        ad?.adMediaInfo?.let(adPlayer::pauseAd)
    }

    fun resume() {
        ad?.adMediaInfo?.let(adPlayer::playAd)
    }

    /** Stops the ad for good and shows its end card. */
    fun skip() {
        // The state is set here, not by a player callback. If the player also reports onEnded
        // afterwards, showCompanion stops at slot.isFilled().
        val mediaInfo = ad?.adMediaInfo ?: return
        track(TrackingEvent.SKIP)
        adPlayer.stopAd(mediaInfo)
        state = VideoAdState.STATE_ENDED
        fire(VideoAdEventType.SKIPPED)
        showCompanion()
    }

    fun getAdProgress(): VideoProgressUpdate = adPlayer.getAdProgress()

    /** Stops the updates, releases the player and takes the overlay away. */
    fun destroy() {
        // A null token removes both the progress poller and a pending load timeout.
        handler.removeCallbacksAndMessages(null)
        adPlayer.removeListener(playerListener)
        adPlayer.release()
        overlay?.let { adDisplayContainer.adContainer.removeView(it) }
        overlay = null
        eventListeners.clear()
        errorListeners.clear()
    }

    /**
     * The overlay is refreshed on every tick in any state. AD_PROGRESS and quartiles need PLAYING
     * and a positive duration, so NOT_READY's -1 skips them.
     */
    private fun updateProgress() {
        val progress = adPlayer.getAdProgress()
        overlay?.update(state, progress, adPlayer.isMuted())
        if (state != VideoAdState.STATE_PLAYING || progress.durationTimeMillis <= 0) return
        fire(VideoAdEventType.AD_PROGRESS)
        // For example, 7,600 of 15,000 ms gives 0.507, which sends the first quartile and the
        // midpoint if they are not sent yet.
        trackQuartiles(progress.currentTimeMillis.toDouble() / progress.durationTimeMillis)
    }

    private fun trackQuartiles(ratio: Double) {
        // Thresholds are checked in ascending order, so a jump past several of them sends each
        // one, lowest first.
        QUARTILES.forEach { (share, event, type) ->
            if (ratio >= share && sentQuartiles.add(event)) {
                track(event)
                fire(type)
            }
        }
    }

    private fun onPlayerEvent(event: PlayerEvent) {
        // All controls are ignored when there is no ad with media info.
        val mediaInfo = ad?.adMediaInfo ?: return
        when (event) {
            PlayerEvent.Play -> resume()
            PlayerEvent.Pause -> pause()
            PlayerEvent.Mute -> adPlayer.mute(true)
            PlayerEvent.Unmute -> adPlayer.mute(false)
            PlayerEvent.Skip -> skip()
            PlayerEvent.Click -> click(ad?.linear)
            // Rewind tracks, seeks to 0 and plays again; the replay's onPlay sends no second
            // impression because impressed stays true.
            PlayerEvent.Rewind -> {
                track(TrackingEvent.REWIND)
                adPlayer.seekTo(mediaInfo, 0L)
                resume()
            }
            // Close only tracks and fires AD_CLOSE_REQUESTED; taking the ad down is left to the
            // listeners.
            PlayerEvent.Close -> {
                track(TrackingEvent.CLOSE_LINEAR)
                fire(VideoAdEventType.AD_CLOSE_REQUESTED)
            }
        }
    }

    /** Opens the creative's click-through (unless the request leaves VideoClicks alone) and calls its click trackers. */
    private fun click(creative: ResolvedCreative?) {
        creative ?: return
        // The click-through opens only when useVideoClicksTag is true; click trackers and
        // AD_CLICKED run either way.
        creative.clickThroughUrlTemplate?.takeIf { adsRequest.useVideoClicksTag }?.let {
            renderingOptions.clickHandler.handleClick(context, it)
        }
        send(creative.clickTrackingUrlTemplates)
        fire(VideoAdEventType.AD_CLICKED)
    }

    /**
     * A missing ad, slot, companion factory or companion creative, or an already filled slot,
     * skips the end card with no report.
     */
    private fun showCompanion() {
        val ad = ad ?: return
        val slot = adDisplayContainer.companionAdSlot ?: return
        val factory = renderingOptions.companionAdViewFactory ?: return
        val companion = ad.creatives.filterIsInstance<ResolvedCompanion>().firstOrNull() ?: return
        if (slot.isFilled()) return
        val view = factory.create(context)
        // A companion click uses the companion's own click-through and trackers and notifies the
        // slot's listeners; other controls act as if they came from the overlay.
        view.playerEventListener = { event ->
            if (event == PlayerEvent.Click) {
                click(companion)
                slot.notifyClicked()
            } else {
                onPlayerEvent(event)
            }
        }
        view.initialize(ad, adsRequest, renderingOptions)
        slot.fill(view)
        // Only the companion's creativeView trackers are called, when it is shown.
        send(companion.trackingEvents.filter { it.event == TrackingEvent.CREATIVE_VIEW }.map { it.url })
    }

    private val playerListener = object : VideoAdPlayer.VideoAdPlayerListener {
        override fun onMuteChanged(adMediaInfo: ResolvedAdMediaInfo, muted: Boolean) {
            track(if (muted) TrackingEvent.MUTE else TrackingEvent.UNMUTE)
            fire(if (muted) VideoAdEventType.MUTED else VideoAdEventType.UNMUTED)
        }

        override fun onBuffering(adMediaInfo: ResolvedAdMediaInfo) = Unit

        override fun onPrepared(adMediaInfo: ResolvedAdMediaInfo) {
            // Once the media is prepared the timeout is cancelled; later stalls are not timed.
            handler.removeCallbacks(loadTimeout)
        }

        /** The first play is the impression; later ones (after a rebuffer or a replay) report nothing. */
        override fun onPlay(adMediaInfo: ResolvedAdMediaInfo) {
            state = VideoAdState.STATE_PLAYING
            if (!impressed) {
                impressed = true
                ad?.let { send(it.impressionUrlTemplates) }
                track(TrackingEvent.CREATIVE_VIEW)
                track(TrackingEvent.START)
                fire(VideoAdEventType.STARTED)
            }
        }

        override fun onResume(adMediaInfo: ResolvedAdMediaInfo) {
            state = VideoAdState.STATE_PLAYING
            track(TrackingEvent.RESUME)
            fire(VideoAdEventType.RESUMED)
        }

        override fun onPause(adMediaInfo: ResolvedAdMediaInfo) {
            state = VideoAdState.STATE_PAUSED
            track(TrackingEvent.PAUSE)
            fire(VideoAdEventType.PAUSED)
        }

        /** A media file that ends without having played (e.g. one without tracks) tracks no quartile nor completion. */
        override fun onEnded(adMediaInfo: ResolvedAdMediaInfo) {
            handler.removeCallbacks(loadTimeout)
            state = VideoAdState.STATE_ENDED
            // The overlay is updated at once so it already shows ENDED when COMPLETED listeners
            // and the companion run.
            overlay?.update(state, adPlayer.getAdProgress(), adPlayer.isMuted())
            if (impressed) {
                // Sends any quartile the polling missed, for example on a very short ad, before
                // COMPLETE.
                trackQuartiles(1.0)
                track(TrackingEvent.COMPLETE)
            }
            // COMPLETED fires even when nothing was impressed.
            fire(VideoAdEventType.COMPLETED)
            showCompanion()
        }

        override fun onError(adMediaInfo: ResolvedAdMediaInfo, error: VideoAdPlayError) {
            handler.removeCallbacks(loadTimeout)
            // Play errors go through fail with the player's own error code.
            fail(error)
        }
    }

    /** Calls the ad's error trackers with the error's code and tells the error listeners. */
    private fun fail(error: VideoAdError) {
        // The error's VAST code fills [ERRORCODE], for example 402 for a load timeout.
        ad?.let { send(it.errorUrlTemplates, error.errorCode.code) }
        errorListeners.forEach { it.onAdError(error) }
    }

    private fun fire(type: VideoAdEventType) {
        // With no ad, no event is fired.
        val event = VideoAdEvent(type, ad ?: return)
        eventListeners.forEach { it.onVideoAdEvent(event) }
    }

    private fun track(event: TrackingEvent) {
        // Tracking URLs come only from the linear creative.
        ad?.linear?.let { linear -> send(linear.trackingEvents.filter { it.event == event }.map { it.url }) }
    }

    /** Calls each URL in the background, its macros filled in; answers and failures are left alone. */
    private fun send(urls: List<String>, errorCode: Int? = null) {
        // [ERRORCODE] becomes empty when no code is given; [CACHEBUSTING] gets a new random
        // 8-digit number for each URL.
        urls.forEach { template ->
            val url = template
                .replace("[ERRORCODE]", errorCode?.toString().orEmpty())
                .replace("[CACHEBUSTING]", (10_000_000..99_999_999).random().toString())
            val properties = HttpRequestProperties.Builder().uri(Uri.parse(url)).build()
            val caller = DefaultCaller(DefaultRequest.Factory(properties), null, emptyMap())
            Deferrer.callInBackground { caller.execute() }
        }
    }

    companion object {
        /**
         * The period of the progress poller, which also sets how finely quartiles are detected.
         */
        const val PROGRESS_INTERVAL_MILLIS = 200L

        /**
         * Each fraction of the duration is paired with the tracking event sent and the ad event
         * fired when it is crossed.
         */
        private val QUARTILES = listOf(
            Triple(0.25, TrackingEvent.FIRST_QUARTILE, VideoAdEventType.FIRST_QUARTILE),
            Triple(0.5, TrackingEvent.MIDPOINT, VideoAdEventType.MIDPOINT),
            Triple(0.75, TrackingEvent.THIRD_QUARTILE, VideoAdEventType.THIRD_QUARTILE),
        )

        @JvmStatic
        fun create(
            context: Context,
            adsRequest: VideoAdsRequest,
            resolvedVast: ResolvedVast,
            adDisplayContainer: VideoAdDisplayContainer,
        ) = VideoAdsManager(context, adsRequest, resolvedVast, adDisplayContainer)
    }
}
