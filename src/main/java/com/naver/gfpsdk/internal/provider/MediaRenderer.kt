/*
 * Decides play and pause for an ad's media view from exposure data and mute-view status. render
 * prepares the media view's background. Unless the condition resolves to Disabled, render also
 * starts an exposure observer and subscribes to the mute view. Each observer entry goes through
 * updateVisibility, which turns the resolved condition into a met flag, then through
 * updatePlayback. updatePlayback flips the shared flags autoPlayPaused, inBackground and
 * audioFocusLost and calls open hooks that subclasses implement. While presenting, entries are
 * only stored in lastEntry, to be replayed later. destroy tears everything down and replays an
 * empty entry.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import com.naver.ads.util.Validate
import com.naver.ads.video.AudioFocusManager
import com.naver.ads.video.AudioFocusManager.AudioFocusChangeCallbacks
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserver
import com.naver.ads.visibility.ViewObserver.Companion.addExposureChangeObserver
import com.naver.gfpsdk.GfpMediaType
import com.naver.gfpsdk.internal.GfpNativeVideoOptions.AutoPlayBehaviorProvider
import com.naver.gfpsdk.internal.GfpNativeVideoOptions.MutableAutoPlayBehaviorProvider
import com.naver.gfpsdk.internal.GfpNativeVideoOptions.ResolvedAutoPlayBehavior
import com.naver.gfpsdk.internal.AutoPlayConfig
import com.naver.gfpsdk.internal.VideoAdPlayer
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener
import com.naver.gfpsdk.internal.provider.DefaultAdMuteView.StatusChangeCallback
import com.naver.gfpsdk.internal.provider.NdaMediaRenderer.ResolvedObservationCondition.CenterHorizontalLineMet
import com.naver.gfpsdk.internal.provider.NdaMediaRenderer.ResolvedObservationCondition.CenterVerticalLineMet
import com.naver.gfpsdk.internal.provider.NdaMediaRenderer.ResolvedObservationCondition.Disabled
import com.naver.gfpsdk.internal.provider.NdaMediaRenderer.ResolvedObservationCondition.FullyVisible
import com.naver.gfpsdk.internal.provider.NdaMediaRenderer.ResolvedObservationCondition.Immediate
import com.naver.gfpsdk.internal.provider.NdaMediaRenderer.ResolvedObservationCondition.Percentage
import com.naver.gfpsdk.internal.provider.RenderingOptions2.BackgroundType
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/** A renderer for ad media whose playback follows the visibility of the media view. */
internal open class NdaMediaRenderer : BaseAdRenderer<RenderingOptions2>, MutableAutoPlayBehaviorProvider.AutoPlayBehaviorListener {
    /* client-initialized properties */
    private val observationConditionProvider: ObservationConditionProvider

    /* internally-initialized properties */
    private var mediaView: NdaMediaView? = null
    /**
     * Set by startObserving and cleared by disconnectViewObserver.
     */
    private var viewObserver: ViewObserver? = null
    /**
     * Held weakly so destroy can remove exposureHandler without this renderer keeping the mute
     * view reachable.
     */
    private var adViewRef: WeakReference<DefaultAdMuteView>? = null
    /**
     * True while the mute view's status is anything other than IDLE; observer entries then update
     * lastEntry but do not drive playback.
     */
    var presenting = false
        private set
    /**
     * Starts, and is reset in destroy, as a zero-ratio entry with every flag false, which reads as
     * not met, not intersecting and not in background.
     */
    private var lastEntry: DefaultViewObserverEntry =
        DefaultViewObserverEntry(null, 0.0, 0, false, false, false, false)

    /**
     * Resolved on every read, so with DynamicObservationCondition the result follows the
     * provider's current behavior.
     */
    private val resolvedCondition get() = observationConditionProvider.resolve()

    interface ObservationConditionProvider {
        fun resolve(): ResolvedObservationCondition
    }

    /**
     * Each resolved condition is also a provider that resolves to itself, which lets a fixed
     * condition such as Disabled be passed where a provider is expected.
     */
    sealed interface ResolvedObservationCondition : ObservationConditionProvider {
        override fun resolve() = this

        object CenterHorizontalLineMet : ResolvedObservationCondition
        object Disabled : ResolvedObservationCondition
        object Immediate : ResolvedObservationCondition

        /**
         * Compared with the intersecting ratio scaled to 0..100, so 50 means at least half the
         * view intersects.
         */
        class Percentage(val threshold: Int) : ResolvedObservationCondition

        object CenterVerticalLineMet : ResolvedObservationCondition
        object FullyVisible : ResolvedObservationCondition
    }

    /**
     * Maps the mutable behavior to a condition on each resolve; render registers the renderer as a
     * listener on that behavior, and destroy removes it.
     */
    class DynamicObservationCondition(
        val dynamicAutoPlayBehavior: MutableAutoPlayBehaviorProvider,
        private val autoPlayConfig: AutoPlayConfig,
    ) : ObservationConditionProvider {
        override fun resolve() = createObservationCondition(
            dynamicAutoPlayBehavior.resolve(),
            autoPlayConfig,
        )
    }

    /**
     * A mutable behavior provider becomes a DynamicObservationCondition; any other provider is
     * resolved once here.
     */
    constructor(
        resolvedAd: ResolvedAd2,
        autoPlayBehaviorProvider: AutoPlayBehaviorProvider,
        autoPlayConfig: AutoPlayConfig,
    ) : this(
        resolvedAd,
        createObservationConditionProvider(autoPlayBehaviorProvider, autoPlayConfig),
    )

    /**
     * With the default Disabled, render starts no observer, and updatePlayback must not be reached
     * because its state check would fail.
     */
    constructor(
        resolvedAd: ResolvedAd2,
        observationConditionProvider: ObservationConditionProvider = Disabled,
    ) : super(resolvedAd) {
        this.observationConditionProvider = observationConditionProvider
    }

    override fun render(
        context: Context,
        renderingOptions: RenderingOptions2,
        callback: RenderingEventListener,
    ) {
        // The base render runs before the media view is touched.
        super.render(context, renderingOptions, callback)

        (observationConditionProvider as? DynamicObservationCondition)
            ?.dynamicAutoPlayBehavior?.addListener(this)

        // Reset media context
        mediaView = renderingOptions.mediaView.apply {
            // Resetting first clears what an earlier render left on the view before the background
            // is applied.
            reset()
            when (renderingOptions.backgroundType) {
                BackgroundType.BLACK -> setBackgroundColor(Color.BLACK)
                // getBlurDrawable returns null in this class, so BLUR falls back to black unless a
                // subclass supplies a drawable.
                BackgroundType.BLUR -> getBlurDrawable()
                    ?.let { setBlurBackground(it) }
                    ?: setBackgroundColor(Color.BLACK)
                BackgroundType.NONE -> setBackgroundColor(Color.TRANSPARENT)
                else -> {}
            }
        }

        // Begin observing the view if required
        if (resolvedCondition != Disabled) {
            // mediaView was assigned just above, so the non-null assertion holds.
            startObserving(mediaView!!)

            // Watch for exposures so as to pause playbacks
            renderingOptions.adMuteView?.run {
                // Applying the current status before registering the callback syncs presenting and
                // playback with a mute view that is already non-IDLE.
                onStatusChanged(status)
                addStatusChangeCallback(exposureHandler)
                adViewRef = WeakReference(this)
            }
        }
    }

    override fun destroy() {
        super.destroy()

        // Stop exposure handling
        disconnectViewObserver()
        // The empty entry is replayed below, so playback is evaluated as if the view were
        // off-screen.
        lastEntry = DefaultViewObserverEntry(null, 0.0, 0, false, false, false, false)

        // Reset states
        presenting = false
        adViewRef?.get()?.removeStatusChangeCallback(exposureHandler)
        adViewRef = null

        // Clear any media views
        mediaView?.removeAllViews()
        mediaView = null

        // Notify off-screen
        updateVisibility(viewObserverEntry = lastEntry)

        // A playback left in the background is treated as paused
        if (inBackground.compareAndSet(true, false)) {
            // A background state left at destroy is turned into a paused state, so no background
            // flag survives teardown.
            autoPlayPaused.set(true)
        }

        // Unregister audio focus listener
        disableAudioFocus()

        // Unregister dynamic behavior listener
        (observationConditionProvider as? DynamicObservationCondition)
            ?.dynamicAutoPlayBehavior?.removeListener(this)
    }

    /**
     * Every entry is stored in lastEntry, even while presenting, so a later replay uses the newest
     * exposure.
     */
    private fun startObserving(targetView: View) {
        viewObserver = targetView.addExposureChangeObserver { _, newEntry ->
            if (!presenting) {
                // Avoid updating visibility while presenting
                updateVisibility(newEntry)
            }
            lastEntry = newEntry
        }
        viewObserver?.observe()
    }

    private fun disconnectViewObserver() {
        viewObserver?.disconnect()
        viewObserver = null
    }

    /**
     * Example: intersectingRatio 0.62 becomes 62, which meets Percentage(50). Immediate and
     * Disabled fall into the else branch and give false.
     */
    private fun updateVisibility(viewObserverEntry: DefaultViewObserverEntry) {
        val intersectingRatio = viewObserverEntry.intersectingRatio * 100
        val inBackground = viewObserverEntry.inBackground
        val isIntersecting = viewObserverEntry.isIntersecting
        val centerVisible = when (val it = resolvedCondition) {
            is CenterHorizontalLineMet -> viewObserverEntry.isFullyIntersectingCenterHorizontal
            is CenterVerticalLineMet -> viewObserverEntry.isFullyIntersectingCenterVertical
            is FullyVisible -> viewObserverEntry.isFullyIntersectingCenterHorizontal &&
                    viewObserverEntry.isFullyIntersectingCenterVertical
            is Percentage -> intersectingRatio >= it.threshold
            else -> false
        }

        if (resolvedCondition != Disabled) {
            // Update playback
            updatePlayback(
                isMetCondition = centerVisible,
                isInBackground = inBackground,
                isIntersecting = isIntersecting,
            )
        }
    }

    /**
     * Any non-IDLE status is treated as unmet, foreground and not intersecting, which pauses
     * playback under every condition that reaches updatePlayback.
     */
    private fun onStatusChanged(status: FeedbackState) {
        if (status != FeedbackState.IDLE) {
            presenting = true
            updatePlayback(isMetCondition = false, isInBackground = false, isIntersecting = false)
        } else {
            presenting = false
            // Back to IDLE, Immediate and Disabled only clear the paused flag; other conditions
            // re-evaluate the last recorded entry.
            when (resolvedCondition) {
                Immediate,
                Disabled,
                -> autoPlayPaused.set(false)
                else -> updateVisibility(lastEntry)
            }
        }
    }

    // Whether auto-play has been paused
    val autoPlayPaused = AtomicBoolean(false)

    // Whether the application is in the background
    val inBackground = AtomicBoolean(false)

    // Whether the audio focus has been lost
    val audioFocusLost = AtomicBoolean(false)

    /**
     * One instance is kept so the same callback object can be removed in destroy.
     */
    private val exposureHandler = StatusChangeCallback(::onStatusChanged)

    /**
     * Branches are checked in order. A met condition returns from background through restore() or
     * resumes through resumeAutoPlay. An unmet condition behaves in one of four ways. In
     * background, onBackgrounded runs once. On return to foreground, restore(false) runs. The
     * first time, it marks paused and pauses, unless audio focus is lost. Otherwise, it pauses
     * again when the view is not intersecting. Example with Percentage(50) and all flags false: a
     * 30% entry sets autoPlayPaused and calls onPlayWhenReadyChanged(false); a later 70% entry
     * clears it and calls resumeAutoPlay.
     */
    open fun updatePlayback(
        isMetCondition: Boolean,
        isInBackground: Boolean,
        isIntersecting: Boolean,
    ) {
        // Throws if the condition is Disabled.
        Validate.checkState(resolvedCondition != Disabled)

        // Always auto-play regardless of visibility if configured
        if (resolvedCondition == Immediate) {
            // Immediate never resumes here; it only pauses once the view stops intersecting.
            if (!isIntersecting) {
                onPlayWhenReadyChanged(false)
            }
            return
        }

        if (isMetCondition) {
            // Returning from background takes priority over a pending auto-play pause.
            if (this.inBackground.compareAndSet(true, false)) {
                audioFocusLost.set(false)
                restore()
            } else if (autoPlayPaused.compareAndSet(true, false)) {
                audioFocusLost.set(false)
                resumeAutoPlay()
            }
        } else if (isInBackground) {
            // compareAndSet makes onBackgrounded fire once per transition into background.
            if (this.inBackground.compareAndSet(false, true)) {
                onBackgrounded()
            }
        } else if (this.inBackground.compareAndSet(true, false)) {
            audioFocusLost.set(false)
            restore(false)
        } else if (!audioFocusLost.get() && autoPlayPaused.compareAndSet(false, true)) {
            onPlayWhenReadyChanged(false)
        } else if (!isIntersecting) {
            onPlayWhenReadyChanged(false)
        }
    }

    open val mediaType: GfpMediaType get() = GfpMediaType.UNKNOWN

    /**
     * Returning null makes BLUR backgrounds fall back to black.
     */
    open fun getBlurDrawable(): Drawable? = null

    /**
     * Called with null from the met branch and with false when the app returns to foreground with
     * the condition unmet.
     */
    open fun restore(forcePlayWhenReady: Boolean? = null) {
        // override to handle auto-play behavior
    }

    open fun resumeAutoPlay() {
        // override to handle resuming a player
    }

    open fun onPlayWhenReadyChanged(updatePlayWhenReady: Boolean) {
        // override to handle playback state
    }

    open fun onBackgrounded() {
        // override to handle playback release
    }

    /**
     * With the default null, enableAudioFocus and disableAudioFocus do nothing.
     */
    open fun getAudioFocusManager(): AudioFocusManager? = null

    protected fun disableAudioFocus() {
        getAudioFocusManager()?.disable()
    }

    /**
     * Nothing in this class calls this; destroy calls disableAudioFocus.
     */
    protected fun enableAudioFocus() {
        getAudioFocusManager()?.enable(
            object : AudioFocusChangeCallbacks {
                // Setting audioFocusLost stops updatePlayback's unmet branch from marking
                // auto-play as paused.
                override fun onAudioFocusLoss() {
                    // pause ongoing playback
                    audioFocusLost.set(true)
                    onPlayWhenReadyChanged(false)
                }

                // Acts only if focus had been lost. Marking paused lets the replayed entry resume
                // through resumeAutoPlay when the condition is met.
                override fun onAudioFocusNone() {
                    // resume ongoing playback
                    if (audioFocusLost.compareAndSet(true, false)) {
                        autoPlayPaused.set(true)
                        if (!presenting) {
                            updateVisibility(lastEntry)
                        }
                    }
                }
            },
        )
    }

    /**
     * The subclass hook runs before the last entry is re-evaluated under the new condition.
     */
    final override fun onChanged(old: ResolvedAutoPlayBehavior, new: ResolvedAutoPlayBehavior) {
        onAutoPlayBehaviorChanged(old, new)
        if (!presenting) {
            updateVisibility(lastEntry)
        }
    }

    open fun onAutoPlayBehaviorChanged(old: ResolvedAutoPlayBehavior, new: ResolvedAutoPlayBehavior) {
        // override to handle auto-play behavior changes
    }

    /**
     * The default of -1 applies unless a subclass overrides it.
     */
    open val playbackRatio: Float get() = -1f

    open fun getPlaybackInfo(): VideoAdPlayer? = null

    companion object {
        /**
         * Wrapping a mutable provider defers resolution to each read of resolvedCondition.
         */
        private fun createObservationConditionProvider(
            autoPlayBehaviorProvider: AutoPlayBehaviorProvider,
            autoPlayConfig: AutoPlayConfig,
        ): ObservationConditionProvider = when (autoPlayBehaviorProvider) {
            is MutableAutoPlayBehaviorProvider -> DynamicObservationCondition(
                autoPlayBehaviorProvider,
                autoPlayConfig,
            )
            else -> createObservationCondition(
                autoPlayBehaviorProvider.resolve(),
                autoPlayConfig,
            )
        }

        /**
         * Always maps to Immediate. Otherwise DEFAULT gives a 50 percent threshold and
         * CENTER_VERTICAL_LINE_MET the vertical center-line check. CenterHorizontalLineMet and
         * FullyVisible are never produced here.
         */
        private fun createObservationCondition(
            resolvedAutoPlayBehavior: ResolvedAutoPlayBehavior,
            autoPlayConfig: AutoPlayConfig,
        ): ResolvedObservationCondition = if (resolvedAutoPlayBehavior is ResolvedAutoPlayBehavior.Always) {
            Immediate
        } else {
            when (autoPlayConfig.mode) {
                AutoPlayConfig.Mode.DEFAULT -> Percentage(50)
                AutoPlayConfig.Mode.CENTER_VERTICAL_LINE_MET -> CenterVerticalLineMet
            }
        }
    }
}
