/*
 * Builds the overlay drawn over a full-screen rewarded video on top of ResolvedAdViewGroup: a mute
 * toggle, a close/skip control with a countdown, a time bar, a call-to-action button, a privacy
 * icon and a dimming layer. initialize reads the request extras and the resolved creatives to set
 * the countdown, the reward mark, the privacy link and an optional leave-confirmation dialog, and
 * wires each control to dispatch PlayerEvents. internalUpdate then runs on each progress tick to
 * sync the mute state and the close button, and starts the fade-out animation near the end.
 * Whether the ad has a companion, and whether skipping is disabled, decides if the controls fade
 * out for a skip or the screen dims instead.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import com.naver.ads.NasLogger
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.MeasureUtils
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.PlayerEvent
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.gfpsdk.GfpAdChoicesView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.provider.RewardVideoDialog
import kotlin.math.ceil

internal class RewardVideoAdViewGroup(context: Context) : ResolvedAdViewGroup(context) {

    /**
     * Used in onMeasure: on screens at least ctaButtonSmallestScreenWidth wide, the CTA button is
     * forced to this width.
     */
    private val ctaButtonMaxWidth: Int
    private val ctaButtonSmallestScreenWidth: Int
    private val accelerateInterpolator = AccelerateInterpolator(1.3f)
    /**
     * Also the lead time before the end of the ad at which internalUpdate starts the fade-out.
     */
    private val disappearDurationMillis = 500L

    private val muteButton: ImageButton
    private val closeButton: RewardVideoCloseButton
    private val timeBar: RewardVideoTimeBar
    private val ctaButton: FrameLayout
    val adChoicesView: GfpAdChoicesView
    private val dimmedLayer: ImageView

    /**
     * In milliseconds: it is compared against the linear duration and passed to the close button
     * as rewardTimeMs; 0 means no reward mark.
     */
    var rewardTime: Long = 0L
    var showCloseButton: Boolean = true

    /**
     * Non-null once a fade-out has been started, which keeps internalUpdate from starting another
     * one.
     */
    var animatorSet: AnimatorSet? = null
    var hasCompanion: Boolean = false

    /**
     * Set only when the request asks to prevent leaving; while set, close and skip clicks show it
     * instead of closing.
     */
    var rewardDialog: RewardVideoDialog? = null

    init {
        val resources = context.resources
        ctaButtonMaxWidth =
            resources.getDimensionPixelSize(R.dimen.gfp__ad__reward_video_cta_button_max_width)
        ctaButtonSmallestScreenWidth =
            resources.getDimensionPixelSize(R.dimen.gfp__ad__reward_video_cta_button_smallest_screen_width)

        LayoutInflater.from(context).inflate(R.layout.gfp__ad__reward_video_overlay, this)

        muteButton = findViewById(R.id.gfp__ad__reward_video_mute_control_button)
        closeButton = findViewById(R.id.gfp__ad__reward_video_close_button)
        timeBar = findViewById(R.id.gfp__ad__reward_video_time_bar)
        ctaButton = findViewById(R.id.gfp__ad__reward_video_cta_button)
        adChoicesView = findViewById(R.id.gfp__ad__reward_video_privacy_icon)
        dimmedLayer = findViewById(R.id.gfp__ad__reward_video_dimmed_layer)

        isFocusable = true
    }

    override fun initialize(
        trackingProvider: ResolvedAd,
        adsRequest: VideoAdsRequest,
        adsRenderingOptions: VideoAdsRenderingOptions
    ) {
        // isSelected means muted here, so the initial state comes from the request.
        muteButton.isSelected = adsRequest.adWillPlayMuted
        muteButton.setOnClickListener { view ->
            val muted = !view.isSelected
            view.isSelected = !view.isSelected

            dispatchEvent(
                when (muted) {
                    true -> PlayerEvent.Mute
                    false -> PlayerEvent.Unmute
                }
            )

            updateMuteDescription()
        }

        updateMuteDescription()

        hasCompanion = hasCompanion(trackingProvider)

        closeButton.setOnCloseClickListener {
            // With no dialog, the elvis falls through and Close is dispatched directly.
            rewardDialog?.show() ?: dispatchEvent(PlayerEvent.Close)
        }
        closeButton.setOnSkipClickListener {
            // The dialog takes priority over skipping. Skip also waits for the fade-out to finish,
            // because DisappearAnimationListener dispatches it at the end.
            when {
                rewardDialog != null -> rewardDialog?.show()
                shouldShowSkip() -> runDisappearComponentsAnimation(PlayerEvent.Skip)
                else -> dispatchEvent(PlayerEvent.Close)
            }
        }

        ctaButton.setOnClickListener {
            dispatchEvent(PlayerEvent.Click)
        }

        rewardTime = adsRequest.extra?.getLong("reward_grant") ?: 0L
        showCloseButton = adsRequest.extra?.getBoolean("show_close_button", true) ?: true
        val preventLeave =
            adsRequest.extra?.getBoolean("prevent_leave") ?: false

        // 0 when the ad has no linear creative.
        val duration = findLinearDuration(trackingProvider) ?: 0L

        // The countdown ends at the reward grant time when it comes before the end of the ad.
        val rewardSec = if (1L <= rewardTime && rewardTime < duration) {
            rewardTime
        } else {
            duration
        }

        // ceil rounds partial seconds up, so 15500 ms becomes 16.
        closeButton.configure(showCloseButton, ceil(rewardSec / 1000.0).toLong())

        if (rewardTime > 0L) {
            timeBar.setRewardTime(rewardTime)
        }

        setupPrivacyIcon(adsRequest.extra, adsRenderingOptions.clickHandler)

        // The dialog needs a live activity; without one, only a warning is logged, and close or
        // skip clicks go straight to Close.
        if (preventLeave) {
            (FullScreenAd.activityReference)?.get()?.let {
                rewardDialog = RewardVideoDialog(it).apply {
                    setOnLeaveClickListener {
                        // Leaving dismisses the dialog before closing the player.
                        dismiss()
                        dispatchEvent(PlayerEvent.Close)
                    }
                }
            } ?: run {
                NasLogger.w(
                    "RewardVideoAdViewGroup",
                    "Could not create dialog due to empty activity"
                )
            }
        }
    }

    override fun internalUpdate(
        state: VideoAdState,
        adProgress: VideoProgressUpdate,
        muted: Boolean
    ) {
        // Ticks are ignored until the ad duration is known.
        if (adProgress.durationTimeMillis <= 0) {
            return
        }

        muteButton.isSelected = muted
        updateMuteDescription()

        closeButton.update(
            currentTimeMs = adProgress.currentTimeMillis,
            totalDurationTimeMs = adProgress.durationTimeMillis,
            rewardTimeMs = rewardTime,
            isShowSkip = shouldShowSkip()
        )

        // Starts the fade only once, on the first tick within disappearDurationMillis of the end;
        // for example, at 29500 of 30000 ms, 29500 + 500 >= 30000. No event is passed, so nothing
        // is dispatched when it ends.
        if (animatorSet == null &&
            adProgress.currentTimeMillis + disappearDurationMillis >= adProgress.durationTimeMillis
        ) {
            runDisappearComponentsAnimation()
        }
    }

    /**
     * Skip mode needs a companion creative and the shared FullScreenAd.skipDisabled flag to be
     * unset.
     */
    fun shouldShowSkip(): Boolean = hasCompanion && !FullScreenAd.skipDisabled.get()

    private fun updateMuteDescription() {
        // The description names the action a tap would take: unmute while muted, mute otherwise.
        muteButton.contentDescription = if (muteButton.isSelected) {
            context.resources.getString(com.naver.ads.video.R.string.naver__ads__player_unmute_description)
        } else {
            context.resources.getString(com.naver.ads.video.R.string.naver__ads__player_mute_description)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        NasLogger.v("View", "onConfigurationChanged $newConfig")

        // Margins are read again from resources that may differ per configuration. A cast failure
        // skips them all and avoids the relayout, since requestLayout runs only on success.
        runCatching {
            val ctaButtonMarginBottomParams =
                ctaButton.layoutParams as ViewGroup.MarginLayoutParams
            ctaButtonMarginBottomParams.setMargins(
                context.resources.getDimensionPixelSize(R.dimen.gfp__ad__reward_video_cta_button_left_margin),
                ctaButtonMarginBottomParams.topMargin,
                ctaButtonMarginBottomParams.rightMargin,
                ctaButtonMarginBottomParams.bottomMargin
            )

            val muteButtonMarginBottomParams = muteButton.layoutParams as ViewGroup.MarginLayoutParams
            muteButtonMarginBottomParams.setMargins(
                context.resources.getDimensionPixelSize(R.dimen.gfp__ad__reward_video_button_common_horizontal_margin),
                muteButtonMarginBottomParams.topMargin,
                muteButtonMarginBottomParams.rightMargin,
                muteButtonMarginBottomParams.bottomMargin
            )

            val cancelButtonMarginBottomParams =
                closeButton.layoutParams as ViewGroup.MarginLayoutParams
            cancelButtonMarginBottomParams.setMargins(
                cancelButtonMarginBottomParams.leftMargin,
                cancelButtonMarginBottomParams.topMargin,
                context.resources.getDimensionPixelSize(R.dimen.gfp__ad__reward_video_button_common_horizontal_margin),
                cancelButtonMarginBottomParams.bottomMargin
            )
        }.onSuccess {
            requestLayout()
        }
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        super.onInitializeAccessibilityNodeInfo(info)
        // Spoken as the reward ad description followed by the close button's own text, separated
        // by a space.
        info?.contentDescription = resources.getString(R.string.gfp__ad__reward_video_reward_ad_desc) +
                " " + closeButton.getAccessibilityText()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only in STATE_NONE may the superclass intercept; in every other state touches go through
        // to the child controls.
        return when (lastState) {
            VideoAdState.STATE_NONE -> super.onInterceptTouchEvent(ev)
            else -> false
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val screenWidth = DeviceUtils.getScreenWidthInPixels(context)
        // If the screen width is unknown, the default measurement stands. Otherwise the CTA button
        // is re-measured at the fixed width while keeping the height it was just given.
        if (screenWidth != null && screenWidth >= ctaButtonSmallestScreenWidth) {
            MeasureUtils.measureExactly(ctaButton, ctaButtonMaxWidth, ctaButton.measuredHeight)
        }
    }

    fun hasCompanion(resolvedAd: ResolvedAd): Boolean {
        return resolvedAd.creatives.any {
            it is ResolvedCompanion
        }
    }

    private fun runDisappearComponentsAnimation(eventToDispatch: PlayerEvent? = null) {
        // Repeated skip clicks do nothing while a fade is running.
        if (animatorSet?.isStarted == true) return

        val disappearAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            addUpdateListener {
                val value = it.animatedValue as Float
                muteButton.alpha = value
                timeBar.alpha = value
                // The CTA button fades only in skip mode; otherwise it stays visible above the
                // dimmed layer.
                if (shouldShowSkip()) {
                    ctaButton.alpha = value
                }
                adChoicesView.alpha = value
            }
            duration = disappearDurationMillis
            interpolator = accelerateInterpolator
            addListener(DisappearAnimationListener(eventToDispatch, this@RewardVideoAdViewGroup))
        }

        val animatorList = mutableListOf<Animator>(disappearAnimator)
        // Without skip, the screen dims instead: the layer's alpha runs from 0 to 0.5 over 300 ms.
        if (!shouldShowSkip()) {
            val showDimmedLayerAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    val value = it.animatedValue as Float
                    dimmedLayer.alpha = value / 2
                }
                duration = 300L
                interpolator = accelerateInterpolator

                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Pins the final alpha at exactly 0.5 whatever the last animated frame
                        // was.
                        dimmedLayer.alpha = 0.5f
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
            }
            animatorList.add(showDimmedLayerAnimator)
        }

        animatorSet = AnimatorSet().also {
            it.playTogether(animatorList.toList())
            it.start()
        }
    }

    fun setupPrivacyIcon(extraParameter: Bundle?, clickHandler: ClickHandler) {
        // A blank value counts the same as a missing one.
        val privacyUrl = extraParameter?.getString("privacy_from_wf")
            .takeUnless { it.isNullOrBlank() }

        if (!privacyUrl.isNullOrBlank()) {
            adChoicesView.setOnClickListener {
                clickHandler.handleClick(context, privacyUrl)
            }
            adChoicesView.visibility = View.VISIBLE
        } else {
            adChoicesView.visibility = View.GONE
        }
    }

    private fun findLinearDuration(resolvedAd: ResolvedAd): Long? {
        // Uses the duration of the first linear creative only; null when there is none.
        return resolvedAd.creatives
            .filterIsInstance<ResolvedLinear>()
            .map { it.duration }
            .firstOrNull()
    }

    /**
     * Applied when the fade-out ends: it dispatches the pending event (Skip from a skip click,
     * none from the end-of-ad fade) and then hides the faded controls.
     */
    internal class DisappearAnimationListener(
        private val event: PlayerEvent?,
        private val owner: RewardVideoAdViewGroup
    ) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            event?.let(owner::dispatchEvent)
            owner.muteButton.visibility = View.GONE
            owner.timeBar.visibility = View.GONE
            owner.adChoicesView.visibility = View.GONE

            // The close and CTA buttons disappear only in skip mode; otherwise they stay usable
            // over the dimmed screen.
            if (owner.shouldShowSkip()) {
                owner.closeButton.visibility = View.GONE
                owner.ctaButton.visibility = View.GONE
            }

            // Clearing the dialog makes later close or skip clicks dispatch Close directly.
            owner.rewardDialog = null
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationRepeat(animation: Animator) {
        }
    }

    internal class RewardVideoAdViewGroupFactory : Factory {
        /**
         * Returns a new overlay for each call.
         */
        override fun create(context: Context): ResolvedAdViewGroup {
            return RewardVideoAdViewGroup(context)
        }
    }
}
