/*
 * Plays a full-screen rewarded video ad built from the resolved ad's "main_video" VAST resource,
 * placing an out-stream player, an end-card container and a spinning loading icon into the host
 * media view. render builds the views, initializes the playback (restoring the saved progress when
 * rendering again after pause), creates a VideoAdsManager with event and error listeners, and
 * starts it. AD_PROGRESS events then update elapsedTime, hide the loading icon and decide when the
 * single completion event is sent. The flags started, finished and resumed, plus completeSent, are
 * state shared by all these paths. release tears down the views, player and manager.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.content.Context
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import com.naver.ads.NasLogger
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.Validate
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.VideoAdError
import com.naver.ads.video.VideoAdErrorListener
import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdEventType
import com.naver.ads.video.VideoAdsManager
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.CompanionAdSlot
import com.naver.ads.video.player.OutStreamVideoAdPlayback
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.SelectedAd
import com.naver.ads.video.vast.SelectedAd.Companion.linearAspectRatio
import com.naver.ads.visibility.ViewObserver
import com.naver.ads.visibility.ViewObserver.Companion.addImpressionObserver
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.provider.AdEvent.AdEventType
import com.naver.gfpsdk.internal.provider.NdaMediaRenderer
import com.naver.gfpsdk.internal.provider.OutStreamVideoView
import com.naver.gfpsdk.internal.provider.RenderingInitializer
import com.naver.gfpsdk.internal.provider.RenderingListener
import com.naver.gfpsdk.internal.provider.RenderingOptions2
import com.naver.gfpsdk.internal.provider.ResolvedAd2
import com.naver.gfpsdk.internal.provider.fullscreen.CompanionView.CompanionViewFactory
import com.naver.gfpsdk.internal.provider.fullscreen.RewardVideoAdViewGroup.RewardVideoAdViewGroupFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Passes the Disabled observation condition to the base renderer; the impression event here comes
 * from the observer that render attaches to the playback view.
 */
internal class FullScreenVideoRenderer(
    resolvedAd: ResolvedAd2
) : NdaMediaRenderer(resolvedAd, NdaMediaRenderer.ResolvedObservationCondition.Disabled) {

    /**
     * Set only after a render succeeds; setLoading ignores every call until then.
     */
    var started = false
    /**
     * Set once playback completes; afterwards pause and resume no longer touch the manager or the
     * impression observer.
     */
    var finished = false
    /**
     * Set by pause, even after the ad finished, so the next render restores progress and sends
     * neither the impression nor the start event again.
     */
    var resumed = false
    /**
     * Duration and elapsed time, in milliseconds, copied from the latest AD_PROGRESS update with a
     * positive current time.
     */
    var duration = 0L
    var elapsedTime = 0L

    val adsRequest: VideoAdsRequest
    val resolvedVast: ResolvedVast
    var companionSlot: CompanionAdSlot? = null
    var adsManager: VideoAdsManager? = null
    var playback: OutStreamVideoAdPlayback? = null
    var playerContainer: OutStreamVideoView? = null
    var endCardLayout: RelativeLayout? = null
    var loadingIcon: ImageView? = null
    var loadingAnimation: Animation? = null
    var impressionObserver: ViewObserver? = null
    /**
     * Guards FULL_SCREEN_AD_COMPLETE so it is sent at most once per renderer.
     */
    val completeSent = AtomicBoolean(false)
    private var selectedAd: SelectedAd? = null
    /**
     * True when the selected linear ad carries at least one ResolvedCompanion creative.
     */
    var hasCompanion: Boolean = false

    /**
     * Construction throws through Validate if "main_video" lacks a VAST resource or a request, if
     * there are no resolved ads, or if none is a linear SelectedAd; the first linear one is used.
     */
    init {
        resolvedVast = Validate.checkNotNull(
            resolvedAd.getVideoResource("main_video")?.vastResource,
            "resolved vast is null"
        )
        adsRequest = Validate.checkNotNull(resolvedAd.getVideoAdsRequest("main_video"), "video ads request is null")
        val resolvedAds = resolvedVast.resolvedAds
        Validate.checkCollectionNotEmpty(resolvedAds, "resolvedAds")
        selectedAd = Validate.checkNotNull(
            resolvedAds.filterIsInstance<SelectedAd>().firstOrNull { it.isLinear },
            "selectedAd was null",
        )
        hasCompanion = selectedAd?.creatives?.filterIsInstance<ResolvedCompanion>()?.isNotEmpty() ?: false
    }

    /**
     * Spins at a fixed 360 degrees per second around the icon's centre: with a 3000 ms VAST
     * timeout one cycle lasts 5000 ms and turns 5000 * 360 / 1000 = 1800 degrees. It repeats until
     * setLoading(false) cancels it.
     */
    fun createLoadingAnimation(): Animation {
        val duration = adsRequest.vastLoadTimeout + 2000L
        return RotateAnimation(
            0f,
            duration * 360f / 1000L,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f,
            RotateAnimation.RELATIVE_TO_SELF,
            0.5f
        ).apply {
            this.duration = duration
            this.repeatCount = Animation.INFINITE
            this.repeatMode = Animation.RESTART
        }
    }

    /**
     * COMPLETED passes true so completion is forced, while the progress path passes false so the
     * reward-time check still applies. Accessibility moves from the player to the end card.
     */
    fun onPlaybackCompleted(isOnComplete: Boolean) {
        completeAd(isOnComplete)
        finished = true
        playback?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        endCardLayout?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // With a companion and no full-screen load in progress, playback is suspended and hidden
        // so the end card is what remains visible.
        if (hasCompanion && !FullScreenAd.loadingFlag.get()) {
            adsManager?.let {
                playback?.suspend(it)
            }
            playback?.visibility = View.GONE
        }
    }

    fun pause() {
        if (!finished) {
            impressionObserver?.unobserve()
            adsManager?.pause()
        }
        resumed = true
    }

    fun resume() {
        if (!finished) {
            adsManager?.resume()
            impressionObserver?.observe()
        }
    }

    /**
     * Falls back to 0 when no aspect ratio is known; render applies only a positive ratio.
     */
    override val playbackRatio: Float
        get() = selectedAd?.linearAspectRatio ?: 0f

    fun notifyAdClosed() {
        // Elapsed playback time in milliseconds, sent as a string.
        val extra = mapOf("elapsed_time" to "$elapsedTime")
        callback?.onAdEvent(
            createAdEvent(
                AdEventType.FULL_SCREEN_AD_CLOSED,
                extra
            )
        )
    }

    /**
     * After this the renderer holds no views, playback or manager, and audio focus is released; a
     * later render rebuilds everything.
     */
    fun release() {
        loadingIcon = null
        endCardLayout?.removeAllViews()
        endCardLayout = null
        playerContainer?.removeAllViews()
        playerContainer = null
        impressionObserver?.disconnect()
        loadingAnimation?.cancel()
        playback?.destroy()
        adsManager?.destroy()
        adsManager = null
        companionSlot = null
        playback = null
        disableAudioFocus()
    }

    override fun getAudioFocusManager(): AudioFocusManager? {
        return playback?.audioFocusManager
    }

    fun onConfigurationChanged(newConfig: Configuration) {
        playback?.dispatchConfigurationChanged(newConfig)
        endCardLayout?.dispatchConfigurationChanged(newConfig)
    }

    fun completeAd(isForceToComplete: Boolean = false) {
        // Non-forced calls need the reward grant time, or else the ad duration, to have been
        // reached. Example: reward_grant 30000 and elapsedTime 29000 fail, and duration 60000
        // fails too, so nothing is sent; at elapsedTime 30000 the event fires. Bundle.getLong
        // gives 0 for a missing key, which fails the window check and leaves the duration as the
        // fallback.
        if (completeSent.get()) return

        if (!isForceToComplete) {
            // Completed once the reward grant time or, failing that, the ad duration has been played.
            if (!isWithinRewardWindow(adsRequest.extra?.getLong("reward_grant")) &&
                !isWithinRewardWindow(adsManager?.getAdProgress()?.durationTimeMillis)
            ) {
                return
            }
        }

        completeSent.set(true)
        callback?.onAdEvent(
            createAdEvent(
                AdEventType.FULL_SCREEN_AD_COMPLETE
            )
        )
    }

    /**
     * A value counts only when it is at least 1 ms and not beyond elapsedTime; null and 0 never
     * count.
     */
    fun isWithinRewardWindow(rewardedTimeMills: Long?): Boolean {
        return rewardedTimeMills != null && 1 <= rewardedTimeMills && rewardedTimeMills <= elapsedTime
    }

    fun setLoading(isLoading: Boolean) {
        if (!started) return
        if (isLoading) {
            loadingIcon?.visibility = View.VISIBLE
            // The animation is created on first use and reused by later calls.
            loadingIcon?.startAnimation(loadingAnimation ?: createLoadingAnimation().also { loadingAnimation = it })
        } else {
            loadingIcon?.clearAnimation()
            loadingIcon?.visibility = View.GONE
            // Cancelling and resetting lets the same animation restart from zero degrees next
            // time.
            loadingAnimation?.cancel()
            loadingAnimation?.reset()
        }
    }

    /**
     * The slot sizes itself to its content inside the end-card container and accepts end cards
     * only; a click on the companion is reported as an ad click.
     */
    fun createCompanionSlot(endCardContainer: ViewGroup): CompanionAdSlot {
        val slot = CompanionAdSlot.create(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            endCardContainer,
            CompanionAdSlot.RenderingType.ALLOW_ONLY_END_CARD
        )

        return slot.also {
            it.addClickListener {
                onAdClicked()
            }
        }
    }

    /**
     * Must run after render has created endCardLayout and playback, since the companion slot and
     * the display container come from them; it throws if playback or the FullScreenAd activity
     * reference is missing.
     */
    fun createAdsManager(clickHandler: ClickHandler): VideoAdsManager {
        endCardLayout?.let { companionSlot = createCompanionSlot(it) }

        val context = Validate.checkNotNull(FullScreenAd.activityReference?.get()?.baseContext, "activity was null")
        val renderingOptions = VideoAdsRenderingOptions.Builder()
            .adOverlayViewFactory(RewardVideoAdViewGroupFactory())
            .companionAdViewFactory(CompanionViewFactory())
            .clickHandler(clickHandler)

        // Bundle.getLong gives 0 when "video_load_timeout" is absent, and that 0 is passed on
        // unchanged.
        adsRequest.extra?.let { bundle ->
            // Set Custom Video Load Timeout.
            renderingOptions.loadVideoTimeout(bundle.getLong("video_load_timeout"))
        }

        return VideoAdsManager.create(
            context,
            adsRequest,
            resolvedVast,
            Validate.checkNotNull(playback?.getAdDisplayContainer(companionSlot), "video playback is null")
        ).apply {
            addAdErrorListener(AdErrorListener())
            addAdEventListener(AdEventListener())
            initialize(renderingOptions.build())
        }
    }

    override fun render(
        context: Context,
        renderingOptions: RenderingOptions2,
        callback: RenderingListener.RenderingEventListener
    ) {
        super.render(context, renderingOptions, callback)
        // Failures while removing leftover views or destroying the old manager are ignored so
        // rendering can go on.
        runCatching {
            // Clear views left over from a previous rendering.
            (playerContainer?.parent as? ViewGroup)?.removeAllViews()
            (endCardLayout?.parent as? ViewGroup)?.removeAllViews()
            (loadingIcon?.parent as? ViewGroup)?.removeAllViews()
            // terminate the existing playback
            adsManager?.destroy()
        }

        runCatching {
            playerContainer = OutStreamVideoView(context).apply {
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            playback = playerContainer?.getPlaybackView()
            endCardLayout = RelativeLayout(context)
            loadingIcon = ImageView(context).also {
                val size = context.resources.getDimensionPixelSize(R.dimen.gfp__ad__reward_video_loading_icon_size)
                it.layoutParams = FrameLayout.LayoutParams(size, size).apply { gravity = Gravity.CENTER }
                it.setImageDrawable(ResourcesCompat.getDrawable(it.resources, R.drawable.gfp__ad__reward_video_icon_loading, null))
            }
            val ratio = playbackRatio
            if (ratio > 0f) {
                playback?.setAspectRatio(ratio)
            }
            RenderingInitializer.initialize()

            // The earlier impression observer is kept on this path, so the impression is not
            // reported again.
            if (this.resumed) {
                // Restore the last progress when rendering again after a pause.
                playback?.initialize(adsRequest, VideoProgressUpdate(elapsedTime, -1L, duration))
            } else {
                playback?.initialize(adsRequest)
                impressionObserver = playback?.addImpressionObserver(
                    50,
                    1000L
                ) { _, _ ->
                    NasLogger.i("FullScreenVideoRenderer", "viewable impression")
                    callback.onAdEvent(
                        createAdEvent(
                            AdEventType.FULL_SCREEN_AD_IMPRESSION
                        )
                    )
                }
            }

            // setSaveLastFrame(true) is passed to the playback before the manager is built.
            playback?.setSaveLastFrame(true)

            adsManager = createAdsManager(renderingOptions.clickHandler)
            // Children are added as player, end card, then loading icon, so the icon is drawn on
            // top of the others.
            renderingOptions.mediaView.apply {
                removeAllViews()
                addView(playerContainer)
                addView(endCardLayout)
                addView(loadingIcon)
            }

            impressionObserver?.observe()
            adsManager?.start()
        }.onFailure {
            onAdError(
                GfpError.invoke(
                    GfpErrorType.LOAD_NO_FILL_ERROR,
                    "GFP_INTERNAL_ERROR",
                    "Fail to render. (${it.message})}",
                )
            )
        }.onSuccess {
            started = true
            setLoading(true)
            if (!resumed) {
                callback.onAdEvent(
                    createAdEvent(
                        AdEventType.FULL_SCREEN_AD_START
                    )
                )
            }
        }

        // Audio focus is enabled whether rendering succeeded or failed.
        enableAudioFocus()
    }

    inner class AdEventListener : VideoAdEvent.VideoAdEventListener {
        override fun onVideoAdEvent(event: VideoAdEvent) {
            when (event.type) {
                VideoAdEventType.AD_PROGRESS -> {
                    adsManager?.getAdProgress()?.let {
                        // Updates with no positive current time are ignored, so a reset or
                        // not-yet-started player leaves the saved progress alone.
                        if (0L >= it.currentTimeMillis) return@let
                        // The loading icon is hidden only once the time moves past the saved
                        // elapsedTime; a renderer rendered again after the ad finished then skips
                        // straight to the end.
                        if (elapsedTime < it.currentTimeMillis &&
                            loadingIcon?.visibility == View.VISIBLE
                        ) {
                            setLoading(false)
                            if (resumed && finished) {
                                adsManager?.skip()
                            }
                        }
                        elapsedTime = it.currentTimeMillis
                        duration = it.durationTimeMillis
                        // A filled companion slot before completion ends the video early in favour
                        // of the end card; otherwise each tick rechecks the reward window, e.g.
                        // elapsedTime moving from 29900 to 30100 with reward_grant 30000 sends the
                        // complete event.
                        if (!finished && companionSlot?.isFilled() == true) {
                            onPlaybackCompleted(false)
                        } else {
                            completeAd()
                        }
                    }
                }

                VideoAdEventType.AD_CLOSE_REQUESTED -> notifyAdClosed()
                VideoAdEventType.AD_CLICKED -> onAdClicked()
                VideoAdEventType.COMPLETED -> onPlaybackCompleted(true)
                else -> Unit
            }
        }
    }

    /**
     * Every video error is reported to the base renderer as REWARDED_RENDERING_ERROR carrying the
     * video error's message.
     */
    inner class AdErrorListener : VideoAdErrorListener {
        override fun onAdError(error: VideoAdError) {
            this@FullScreenVideoRenderer.onAdError(
                GfpError.invoke(
                    GfpErrorType.REWARDED_RENDERING_ERROR,
                    "GFP_INTERNAL_ERROR",
                    error.message,
                )
            )
        }
    }
}
