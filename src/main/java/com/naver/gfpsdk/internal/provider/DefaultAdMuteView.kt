/*
 * Overlays a native ad with a four-step mute flow: IDLE shows only the ad choices icon, CONFIRM
 * asks the user to confirm, FEEDBACK lists reasons to pick, and BLOCKED shows a closing title.
 * bind reads the options and builds the confirm buttons, the feedback buttons, the theme and the
 * icon, and wires their clicks. Each click changes status, and the status setter switches which
 * container is visible, notifies registered callbacks and repaints the background. onMeasure
 * scales title and button sizes to the available height and picks a row count that both button
 * layouts share. While status is not IDLE, touches that children do not handle are consumed here.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.util.AttributeSet
import android.util.TypedValue.COMPLEX_UNIT_DIP
import android.util.TypedValue.COMPLEX_UNIT_PX
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.naver.ads.ui.CenteredImageSpan
import com.naver.ads.ui.NasTextView
import com.naver.ads.util.MeasureUtils
import com.naver.gfpsdk.AdMuteFeedback
import com.naver.gfpsdk.AdMuteFeedbacksProvider
import com.naver.gfpsdk.GfpAdChoicesData
import com.naver.gfpsdk.GfpAdChoicesView
import com.naver.gfpsdk.GfpAdMuteView
import com.naver.gfpsdk.ResolvedTheme
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ViewExtensions
import com.naver.gfpsdk.internal.provider.FeedbackState.BLOCKED
import com.naver.gfpsdk.internal.provider.FeedbackState.CONFIRM
import com.naver.gfpsdk.internal.provider.FeedbackState.FEEDBACK
import com.naver.gfpsdk.internal.provider.FeedbackState.IDLE
import com.naver.gfpsdk.internal.provider.admute.AdMuteButtonsLayout
import com.naver.gfpsdk.isDarkMode

/**
 * [GfpAdMuteView]의 기본 구현체입니다.
 */
internal class DefaultAdMuteView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : GfpAdMuteView(context, attrs, defStyleAttr), ViewExtensions {
    /**
     * Each of these dimension getters resolves its resource through dimensionPixelSize on every
     * read, so nothing is cached at construction.
     */
    private val baseTitleHeight: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_base_title_height)
    private val baseTitleTextSize: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_base_title_text_size)
    private val baseButtonHeight: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_base_button_height)
    private val baseButtonTextSize: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_base_button_text_size)
    private val verticalSpace: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_vertical_space)
    private val buttonHorizontalSpace: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_button_horizontal_space)
    private val smallBaseHeight: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_small_base_height)
    /**
     * baseHeight and smallBaseHeight are the two thresholds that split onMeasure into its three
     * sizing bands.
     */
    private val baseHeight: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_base_height) // 적응형 크기 계산에 사용
    private val feedbackListMinVerticalMargin: Int
        get() = dimensionPixelSize(R.dimen.gfp__ad__ad_mute_feedback_list_min_vertical_margin)
    /**
     * Resolved against the current theme at read time; used for Privacy data and for the
     * single-icon OptOut case.
     */
    private val privacyIconResId: Int
        get() = if (theme.isDarkMode(context)) {
            R.drawable.gfp__ad__icon_privacy_dark
        } else {
            R.drawable.gfp__ad__icon_privacy_light
        }

    private val confirmContainer: RelativeLayout
    private val confirmBackButton: ImageView
    private val confirmTitleView: TextView
    private val confirmSpaceView: View
    private val confirmButtonsView: AdMuteButtonsLayout
    private val confirmPositiveButton: TextView
    private val confirmNegativeButton: TextView
    private val feedbackContainer: RelativeLayout
    private val feedbackTitleView: TextView
    private val feedbackSpaceView: View
    private val feedbackButtonsView: AdMuteButtonsLayout
    private val etcContainer: RelativeLayout
    private val naverLogo: ImageView
    private val blockTitleView: TextView
    /**
     * Recreated on every bind; the previous instance is detached from its parent first, so only
     * one icon is ever attached.
     */
    var iconView: ImageView? = null
    var callback: GfpAdMuteView.Callback? = null
    /**
     * Mirrors the buttons added to feedbackButtonsView so that onMeasure and applyThemeColors can
     * restyle them; rebuilt from scratch on each bind.
     */
    private val feedbackViews: MutableList<TextView> = mutableListOf()
    /**
     * The setter reapplies every themed color and the background, so assigning the same theme
     * again still repaints.
     */
    var theme: ResolvedTheme = ResolvedTheme.LIGHT
        set(value) {
            field = value
            applyThemeColors()
        }
    /**
     * A plain list: adding the same callback twice notifies it twice, and remove drops only the
     * first match.
     */
    private val statusChangeCallbacks = mutableListOf<StatusChangeCallback>()
    /**
     * The property initializer stores IDLE without running this setter, which is why init assigns
     * status explicitly.
     */
    var status: FeedbackState = IDLE
        set(value) {
            // Everything is hidden first so that exactly one state group, plus the logo outside
            // IDLE, stays visible afterwards.
            adChoicesContainer.visibility = View.GONE
            naverLogo.visibility = View.GONE
            confirmContainer.visibility = View.GONE
            feedbackContainer.visibility = View.GONE
            blockTitleView.visibility = View.GONE

            when (value) {
                IDLE -> {
                    adChoicesContainer.visibility = View.VISIBLE
                }
                CONFIRM -> {
                    naverLogo.visibility = View.VISIBLE
                    confirmContainer.visibility = View.VISIBLE
                    // Sends a focus event so that screen readers move to and announce the title of
                    // the screen just shown.
                    confirmTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
                FEEDBACK -> {
                    naverLogo.visibility = View.VISIBLE
                    feedbackContainer.visibility = View.VISIBLE
                    feedbackTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
                BLOCKED -> {
                    naverLogo.visibility = View.VISIBLE
                    blockTitleView.visibility = View.VISIBLE
                    blockTitleView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                }
            }

            // Callbacks run before the field is stored, so a callback that reads status still sees
            // the previous state.
            statusChangeCallbacks.forEach { it.onStatusChanged(value) }
            field = value
            // Runs after the field is stored, because updateBackgroundColor reads status to decide
            // between transparent and themed.
            updateBackgroundColor()
        }

    init {
        // Inflates the layout into this view; every findViewById below depends on it having run
        // first.
        inflate(context, R.layout.gfp__ad__ad_mute, this)
        confirmContainer = findViewById(R.id.gfp__ad__ad_mute_confirm_container)
        confirmBackButton = findViewById(R.id.gfp__ad__ad_mute_confirm_back_btn)
        confirmTitleView = findViewById(R.id.gfp__ad__ad_mute_confirm_title_view)
        confirmSpaceView = findViewById(R.id.gfp__ad__ad_mute_confirm_space_view)
        confirmButtonsView = findViewById(R.id.gfp__ad__ad_mute_confirm_buttons_view)
        confirmPositiveButton = findViewById(R.id.gfp__ad__ad_mute_confirm_positive_btn)
        confirmNegativeButton = findViewById(R.id.gfp__ad__ad_mute_confirm_negative_btn)
        feedbackContainer = findViewById(R.id.gfp__ad__ad_mute_feedback_container)
        feedbackTitleView = findViewById(R.id.gfp__ad__ad_mute_feedback_title_view)
        feedbackSpaceView = findViewById(R.id.gfp__ad__ad_mute_feedback_space_view)
        feedbackButtonsView = findViewById(R.id.gfp__ad__ad_mute_feedback_buttons_view)
        etcContainer = findViewById(R.id.gfp__ad__ad_mute_etc_container)
        naverLogo = findViewById(R.id.gfp__ad__ad_mute_naver_logo)
        blockTitleView = findViewById(R.id.gfp__ad__ad_mute_block_title_view)

        // The listener returns true outside IDLE, so this overlay takes touch streams that
        // children leave unhandled and they stop at this view.
        setOnTouchListener(::shouldInterceptTouch)
        // Both setters run here on purpose: theme applies the colors, and status sets visibility
        // and background for IDLE.
        theme = ResolvedTheme.LIGHT
        status = IDLE
        // Excludes this view and its descendants from autofill on API 26 and above, where the
        // property exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
        }
    }

    /**
     * We do adaptive layout when measure.
     *
     * *baseHeight* : default view height
     *
     * *baseTitleHeight* & *baseButtonHeight* : default height of title, buttons
     *
     * *baseTitleTextSize* & *baseButtonTextSize* : default text size
     *
     * *smallBaseHeight* : height for keeping ratio
     *
     * |  baseSpaceHeight = baseHeight - baseTitleHeight - baseButtonHeight  |
     *
     * If the measured available height exceed baseHeight, resize the view back to normal.
     *
     * If the measured available height less than smallBaseHeight, resize the view to keep the ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width and height follow the parent's measure specs, with the suggested minimums used
        // when a spec leaves the size open.
        val measuredWidth = View.resolveSize(suggestedMinimumWidth, widthMeasureSpec)
        val measuredHeight = View.resolveSize(suggestedMinimumHeight, heightMeasureSpec)
        var baseExactMeasuredHeight: Int
        var titleHeight: Float
        var buttonHeight: Float
        var buttonTextSize: Float
        var titleTextSize: Float

        // All three heights exclude verticalSpace above and below, so the bands compare only the
        // content area.
        val smallExactMeasureHeight =
            smallBaseHeight - verticalSpace * 2
        val baseExactMeasureHeight =
            baseHeight - verticalSpace * 2
        val originExactMeasureHeight = measuredHeight - verticalSpace * 2

        // Below the small threshold, sizes are derived from the height. With an inner height of
        // 80px, the title is 22.4, the buttons are about 45.33, and about 12.27 is left for the
        // space.
        if (originExactMeasureHeight < smallExactMeasureHeight) {
            val rate = originExactMeasureHeight.toFloat()
            baseExactMeasuredHeight = originExactMeasureHeight
            titleHeight = rate * 0.28f
            buttonHeight = rate * 0.566667f
            titleTextSize = titleHeight - dpToPxFloat(2.0f)
            buttonTextSize = titleTextSize - dpToPxFloat(1.0f)
        } else if (originExactMeasureHeight < baseExactMeasureHeight) {
            baseExactMeasuredHeight = smallExactMeasureHeight
            titleHeight = baseTitleHeight.toFloat()
            buttonHeight = baseButtonHeight.toFloat()
            titleTextSize = baseTitleTextSize.toFloat()
            buttonTextSize = baseButtonTextSize.toFloat()
        } else {
            titleHeight = baseTitleHeight.toFloat()
            buttonHeight = baseButtonHeight.toFloat()
            baseExactMeasuredHeight = baseExactMeasureHeight
            titleTextSize = baseTitleTextSize.toFloat()
            buttonTextSize = baseButtonTextSize.toFloat()
        }

        // The ad choices container is measured at its own layout-param size rather than at the
        // full view size.
        MeasureUtils.measureExactly(
            adChoicesContainer,
            adChoicesContainer.layoutParams.width,
            adChoicesContainer.layoutParams.height,
        )
        MeasureUtils.measureExactly(etcContainer, measuredWidth, measuredHeight)

        // The spacer takes whatever the chosen base height leaves after the title and one button
        // row.
        val feedbackSpaceHeight = baseExactMeasuredHeight - (titleHeight + buttonHeight)
        feedbackTitleView.layoutParams.height = titleHeight.toInt()
        feedbackTitleView.setTextSize(COMPLEX_UNIT_PX, titleTextSize)
        feedbackSpaceView.layoutParams.height = feedbackSpaceHeight.toInt()
        // Overrides the 15dip set in bind with the pixel size chosen for the current band.
        feedbackViews.forEach {
            it.setTextSize(COMPLEX_UNIT_PX, buttonTextSize)
        }

        feedbackButtonsView.apply {
            setExpectRowHeight(buttonHeight)

            // The height left for button rows. It starts from the full measured height, which
            // still includes both vertical spaces.
            val availableHeight = measuredHeight - (titleHeight + feedbackSpaceHeight)
            val requiredVerticalMargin = feedbackListMinVerticalMargin * 2
            val expectOneRowMargin = availableHeight - getExpectTotalHeight(1)
            val expectTwoRowMargin = availableHeight - getExpectTotalHeight(2)
            // Prefers one row, then two, and only when a row count leaves more than twice the
            // minimum margin. Otherwise -1 is passed to the layout as it stands.
            rowCount = when {
                expectOneRowMargin > requiredVerticalMargin -> 1
                expectTwoRowMargin > requiredVerticalMargin -> 2
                else -> -1
            }
        }
        // Measured only after the row count is set, so the container measures its buttons with
        // that value.
        MeasureUtils.measureExactly(feedbackContainer, measuredWidth, measuredHeight)

        // The confirm screen reuses the feedback screen's title and spacer sizes so that both
        // screens line up.
        confirmSpaceView.layoutParams.height = feedbackSpaceHeight.toInt()
        confirmTitleView.layoutParams.height = titleHeight.toInt()
        confirmTitleView.setTextSize(COMPLEX_UNIT_PX, titleTextSize)
        confirmPositiveButton.setTextSize(COMPLEX_UNIT_PX, buttonTextSize)
        confirmNegativeButton.setTextSize(COMPLEX_UNIT_PX, buttonTextSize)
        confirmButtonsView.apply {
            setExpectRowHeight(buttonHeight)
            // Copies the feedback layout's row count, which is why the confirm buttons are set
            // after the feedback buttons.
            rowCount = feedbackButtonsView.rowCount
        }
        MeasureUtils.measureExactly(confirmContainer, measuredWidth, measuredHeight)

        setMeasuredDimension(measuredWidth, measuredHeight)
    }

    /**
     * Transparent in IDLE so the ad shows through; any other state covers the ad with the themed
     * background color.
     */
    private fun updateBackgroundColor() {
        setBackgroundColor(
            if (status == IDLE) {
                Color.TRANSPARENT
            } else {
                if (theme.isDarkMode(context)) {
                    getColor(R.color.gfp__ad__ad_mute_background_color_dark)
                } else {
                    getColor(R.color.gfp__ad__ad_mute_background_color_light)
                }
            }
        )
    }

    /**
     * Restyles only the feedback views that already exist, so bind has to build them before it
     * assigns theme. Feedback views are created in light style and corrected here for dark.
     */
    private fun applyThemeColors() {
        if (theme.isDarkMode(context)) {
            naverLogo.setImageDrawable(getDrawable(R.drawable.gfp__ad__naver_text_logo_dark))
            confirmBackButton.setImageDrawable(getDrawable(R.drawable.gfp__ad__ad_mute_back_dark))
            confirmTitleView.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_dark))
            confirmPositiveButton.background =
                getDrawable(R.drawable.gfp__ad__ad_mute_positive_button_dark)
            confirmNegativeButton.background =
                getDrawable(R.drawable.gfp__ad__ad_mute_negative_button_dark)
            confirmNegativeButton.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_dark))
            feedbackTitleView.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_dark))
            feedbackViews.forEach {
                it.background = getDrawable(R.drawable.gfp__ad__ad_mute_negative_button_dark)
                it.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_dark))
            }
            blockTitleView.setTextColor(getColor(R.color.gfp__ad__ad_mute_block_title_color_dark))
        } else {
            naverLogo.setImageDrawable(getDrawable(R.drawable.gfp__ad__naver_text_logo_light))
            confirmBackButton.setImageDrawable(getDrawable(R.drawable.gfp__ad__ad_mute_back_light))
            confirmTitleView.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_light))
            confirmPositiveButton.background =
                getDrawable(R.drawable.gfp__ad__ad_mute_positive_button_light)
            confirmNegativeButton.background =
                getDrawable(R.drawable.gfp__ad__ad_mute_negative_button_light)
            confirmNegativeButton.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_light))
            feedbackTitleView.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_light))
            feedbackViews.forEach {
                it.background = getDrawable(R.drawable.gfp__ad__ad_mute_negative_button_light)
                it.setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_light))
            }
            blockTitleView.setTextColor(getColor(R.color.gfp__ad__ad_mute_block_title_color_light))
        }
        // The background depends on the theme as well as on status, so it is refreshed after every
        // theme change.
        updateBackgroundColor()
    }

    /**
     * Wired only in bind's OptOut branch, which is what makes the cast hold on this path.
     */
    private fun onPrivacyClicked(adChoicesData: GfpAdChoicesData, view: View) {
        val optOutData = adChoicesData as GfpAdChoicesData.OptOut
        callback?.onPrivacyClicked(optOutData.privacyUrl)
    }

    /**
     * Status is set first, so status callbacks fire before onAdMuted reaches the callback.
     */
    private fun onFeedbackItemClicked(feedback: AdMuteFeedback, view: View) {
        status = BLOCKED

        callback?.onAdMuted(feedback)
    }

    /**
     * Declining the confirmation returns to the icon-only state.
     */
    private fun onNegativeClicked(view: View) {
        status = IDLE
    }

    /**
     * Accepting the confirmation moves on to the list of feedback reasons.
     */
    private fun onPositiveClicked(view: View) {
        status = FEEDBACK
    }

    /**
     * The back button is shown and wired only for OptOut data; it also returns to IDLE.
     */
    private fun onBackClicked(view: View) {
        status = IDLE
    }

    /**
     * Privacy data skips the mute flow and reports its URL at once; the other kinds open the
     * confirmation step.
     */
    private fun onAdChoicesClicked(adChoicesData: GfpAdChoicesData, view: View) {
        if (adChoicesData is GfpAdChoicesData.Privacy) {
            callback?.onPrivacyClicked(adChoicesData.privacyUrl)
        } else {
            status = CONFIRM
        }
    }

    fun addStatusChangeCallback(statusChangeCallback: StatusChangeCallback) {
        statusChangeCallbacks.add(statusChangeCallback)
    }

    fun removeStatusChangeCallback(statusChangeCallback: StatusChangeCallback) {
        statusChangeCallbacks.remove(statusChangeCallback)
    }

    /**
     * Has the OnTouchListener signature so that init can pass it as a method reference.
     */
    private fun shouldInterceptTouch(view: View, event: MotionEvent): Boolean {
        return status != IDLE
    }

    /**
     * Can be called again: feedback views and the icon are rebuilt, and a created ad choices view
     * replaces the container's content.
     */
    fun bind(options: NativeAdOptions) {
        val adChoicesData = options.adChoicesData
        var renderSingleIcon = false

        // For OptOut, the negative button opens the privacy URL instead of dismissing the
        // confirmation, and a back button takes over the dismissing role.
        if (adChoicesData is GfpAdChoicesData.OptOut) {
            confirmBackButton.run {
                visibility = View.VISIBLE
                setOnClickListener(::onBackClicked)
            }

            confirmPositiveButton.apply {
                text = this@DefaultAdMuteView.getString(R.string.gfp__ad__ad_mute_positive_text_with_privacy)
            }

            confirmNegativeButton.run {
                val negativeTextMessage =
                    this@DefaultAdMuteView.getString(R.string.gfp__ad__ad_mute_negative_text_with_privacy)
                val spannableString = SpannableString(negativeTextMessage)
                // The image span covers the last character of the message, so the privacy icon is
                // drawn at the end of the text.
                spannableString.setSpan(
                    CenteredImageSpan(
                        this@DefaultAdMuteView.context,
                        R.drawable.gfp__ad__icon_privacy_beside_text,
                    ), spannableString.length - 1, spannableString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                text = spannableString
                // Gives screen readers a text description, since part of the visible label is an
                // image span.
                contentDescription =
                    this@DefaultAdMuteView.getString(R.string.gfp__ad__ad_mute_negative_text_with_privacy_desc)
                setOnClickListener { onPrivacyClicked(adChoicesData, it) }
            }
        } else {
            confirmNegativeButton.setOnClickListener(::onNegativeClicked)
        }

        confirmPositiveButton.setOnClickListener(::onPositiveClicked)

        // Cleared before rebuilding so that repeated binds do not pile up stale buttons.
        with(feedbackViews) {
            clear()
        }

        with(feedbackButtonsView) {
            removeAllViews()
        }

        // Only data that implements AdMuteFeedbacksProvider gets reason buttons; otherwise the
        // feedback screen has none.
        if (adChoicesData is AdMuteFeedbacksProvider) {
            adChoicesData.adMuteFeedbacks.forEach { feedback ->
                val feedbackView = NasTextView(context).apply {
                    setTextSize(COMPLEX_UNIT_DIP, 15f)
                    setTextColor(getColor(R.color.gfp__ad__ad_mute_font_color_light))
                    setText(feedback.descriptionResId)
                    gravity = Gravity.CENTER
                    background =
                        getDrawable(R.drawable.gfp__ad__ad_mute_negative_button_light)
                    setOnClickListener { onFeedbackItemClicked(feedback, it) }
                    setPadding(
                        buttonHorizontalSpace,
                        0,
                        buttonHorizontalSpace,
                        0,
                    )
                }

                feedbackViews.add(feedbackView)
                feedbackButtonsView.addView(feedbackView)
            }
        }

        // Assigned after the feedback views exist, so applyThemeColors reaches them, and before
        // the icon is chosen, because that choice reads theme.
        theme = options.resolvedTheme

        // Removes the previous icon from wherever it was attached before a new one is made.
        iconView?.let { view ->
            (view.parent as? ViewGroup)?.removeView(view)
        }
        iconView = ImageView(context).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            contentDescription = resources.getString(R.string.gfp__ad__ad_mute_icon_desc)
        }

        // A caller-supplied view is used as it is, while the simple options build a new
        // GfpAdChoicesView inside adChoicesContainer.
        val adChoicesView = when (options) {
            is NativeAdOptions.NativeAdOptionsWithView -> {
                renderSingleIcon = options.renderAdChoicesSingleIcon
                options.adChoicesView
            }
            is NativeAdOptions.SimpleNativeAdOptions -> {
                val adChoicePlacement = options.adChoicePlacement
                GfpAdChoicesView(context).apply {
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        val horizontalSpace =
                            dimensionPixelSize(R.dimen.gfp__ad__ad_choice_right_margin)
                        val verticalSpace =
                            dimensionPixelSize(R.dimen.gfp__ad__ad_choice_top_margin)
                        setMargins(horizontalSpace, verticalSpace, horizontalSpace, verticalSpace)
                    }
                    // Called on the mute view itself, not on the new ad choices view.
                    this@DefaultAdMuteView.setPlaceInAdViewCorner(options.placeInAdViewCorner)
                    (layoutParams as FrameLayout.LayoutParams).gravity = when (adChoicePlacement) {
                        0 -> Gravity.TOP or Gravity.LEFT
                        2 -> Gravity.BOTTOM or Gravity.LEFT
                        3 -> Gravity.BOTTOM or Gravity.RIGHT
                        else -> Gravity.TOP or Gravity.RIGHT
                    }
                    // Clears the container so that only this newly created view remains in it.
                    adChoicesContainer.removeAllViews()
                    adChoicesContainer.addView(this)
                }
            }
        }

        // Needs iconView to exist already, because the resource is set on that view.
        adChoicesView.applyAdChoicesIcon(renderSingleIcon, adChoicesData)

        adChoicesView.addView(iconView)
        // The click handler sits on the whole ad choices view, not on the icon alone.
        adChoicesView.setOnClickListener { onAdChoicesClicked(adChoicesData, it) }
    }

    /**
     * A drawable supplied by the ad choices view for the current theme wins; only when it returns
     * null is the icon picked by data type.
     */
    private fun GfpAdChoicesView.applyAdChoicesIcon(
        renderSingleIcon: Boolean,
        adChoicesData: GfpAdChoicesData
    ) {
        iconView?.setImageResource(
            getAdChoicesDrawableResId(theme.isDarkMode(context))
                ?: when (adChoicesData) {
                    is GfpAdChoicesData.Privacy -> privacyIconResId
                    is GfpAdChoicesData.AdMute -> getAdMuteIconResId(renderSingleIcon)
                    is GfpAdChoicesData.OptOut -> getOptOutIconResId(renderSingleIcon)
                },
        )
    }

    /**
     * A single icon shows only the close drawable; otherwise the combined ad-and-close drawable is
     * used, each in the theme's variant.
     */
    private fun getAdMuteIconResId(renderSingleIcon: Boolean): Int {
        return if (renderSingleIcon) {
            if (theme.isDarkMode(context)) {
                R.drawable.gfp__ad__ad_mute_ad_close_dark
            } else {
                R.drawable.gfp__ad__ad_mute_ad_close_light
            }
        } else {
            if (theme.isDarkMode(context)) {
                R.drawable.gfp__ad__ad_mute_ad_and_close_dark
            } else {
                R.drawable.gfp__ad__ad_mute_ad_and_close_light
            }
        }
    }

    /**
     * A single OptOut icon falls back to the privacy icon; otherwise the themed optout close
     * drawable is used.
     */
    private fun getOptOutIconResId(renderSingleIcon: Boolean): Int {
        return if (renderSingleIcon) {
            privacyIconResId
        } else {
            if (theme.isDarkMode(context)) {
                R.drawable.gfp__ad__optout_close_dark
            } else {
                R.drawable.gfp__ad__optout_close_light
            }
        }
    }

    /**
     * Carries what bind needs in either of two forms, and bind branches on the concrete subtype to
     * find or build the ad choices view.
     */
    sealed class NativeAdOptions(
        open val adChoicesData: GfpAdChoicesData,
        open val resolvedTheme: ResolvedTheme,
    ) {
        data class NativeAdOptionsWithView(
            override val adChoicesData: GfpAdChoicesData,
            override val resolvedTheme: ResolvedTheme,
            val adChoicesView: GfpAdChoicesView,
            val renderAdChoicesSingleIcon: Boolean,
        ) : NativeAdOptions(adChoicesData, resolvedTheme) {
            /**
             * Replaces the generated data-class string so that it is labelled NativeAd instead of
             * the class name.
             */
            override fun toString(): String =
                "NativeAd(adChoicesData=" + adChoicesData + ", resolvedTheme=" + resolvedTheme +
                    ", adChoicesView=" + adChoicesView +
                    ", renderAdChoicesSingleIcon=" + renderAdChoicesSingleIcon + ")"
        }

        data class SimpleNativeAdOptions(
            override val adChoicesData: GfpAdChoicesData,
            override val resolvedTheme: ResolvedTheme,
            val adChoicePlacement: Int,
            val placeInAdViewCorner: Boolean,
        ) : NativeAdOptions(adChoicesData, resolvedTheme) {
            /**
             * Same as above, labelled NativeSimpleAd.
             */
            override fun toString(): String =
                "NativeSimpleAd(adChoicesData=" + adChoicesData + ", resolvedTheme=" + resolvedTheme +
                    ", adChoicePlacement=" + adChoicePlacement +
                    ", placeInAdViewCorner=" + placeInAdViewCorner + ")"
        }
    }

    /**
     * A fun interface, so callers can register a lambda; it is invoked before the new status is
     * stored.
     */
    fun interface StatusChangeCallback {
        fun onStatusChanged(status: FeedbackState)
    }
}
