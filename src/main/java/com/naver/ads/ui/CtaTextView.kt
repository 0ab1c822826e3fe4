/*
 * A TextView that can show a semi-transparent background and swaps the first image placeholder in
 * its text for an arrow drawn by CenteredImageSpan. The arrow resource and margins are read from
 * XML attributes, with defaults, during construction. Text set before that finishes is shown raw,
 * then posted to be applied again.
 */
package com.naver.ads.ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.PaintDrawable
import android.text.SpannableString
import android.text.Spanned
import android.util.AttributeSet
import android.widget.TextView
import com.naver.ads.R
import com.naver.ads.util.DeviceUtils
import java.util.regex.Pattern

/**
 * 부가 속성을 설정하지 않는 경우에 배경색을 `#66000000`로 적용합니다.
 */
open class CtaTextView : NasTextView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Margin defaults are given in dp and converted to pixels: 0 dp on the left and 4 dp on
        // the right.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CtaTextView)
        showBackground = typedArray.getBoolean(R.styleable.CtaTextView_naver__ads__show_background, true)
        arrowDrawableRes = typedArray.getResourceId(R.styleable.CtaTextView_naver__ads__arrow_drawable, R.drawable.naver__ads__cta_arrow)
        arrowMarginLeft = typedArray.getDimension(R.styleable.CtaTextView_naver__ads__arrow_marginLeft, DeviceUtils.dpToPixelsAsFloat(context, DEFAULT_MARGIN_LEFT))
        arrowMarginRight = typedArray.getDimension(R.styleable.CtaTextView_naver__ads__arrow_marginRight, DeviceUtils.dpToPixelsAsFloat(context, DEFAULT_MARGIN_RIGHT))
        typedArray.recycle()

        showBackground(showBackground)
        // Clears the minimum size so the view can shrink to fit its text.
        minWidth = 0
        minHeight = 0

        // From here on setText does the placeholder replacement, because the arrow fields are now
        // set.
        initialized = true
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        // The superclass constructor can call setText before the arrow resource and margins are
        // read, so the raw text is shown now and replacement runs on the next message loop pass.
        if (!initialized) {
            // 생성이 끝나기 전에 호출된 경우, 초기화 이후 다시 적용합니다.
            super.setText(text, type)
            pendingTextUpdate = Runnable { setText(text, type) }
            post(pendingTextUpdate)
        } else {
            // Cancels any deferred update so older text cannot overwrite this call's text.
            removeCallbacks(pendingTextUpdate)
            pendingTextUpdate = null

            // 이미지 자리표시자를 화살표 이미지로 바꿉니다.
            val superText: CharSequence? = text?.let { input ->
                val matcher = IMAGE_PLACEHOLDER_PATTERN.matcher(input)
                // Only the first match gets the span. Text with no placeholder, or null text, is
                // passed through as it is.
                if (matcher.find()) {
                    val placeholder = matcher.group()
                    val spannableString = SpannableString(input)
                    val centeredImageSpan = CenteredImageSpan(context, arrowDrawableRes, marginLeft = arrowMarginLeft, marginRight = arrowMarginRight)
                    // The span covers exactly the placeholder characters, and EXCLUSIVE_EXCLUSIVE
                    // keeps text typed at either edge out of it.
                    spannableString.setSpan(centeredImageSpan, matcher.start(), matcher.start() + placeholder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    spannableString
                } else input
            }
            super.setText(superText, type)
        }
    }

    /**
     * 백그라운드 배경 색상을 보여줍니다.
     */
    fun showBackground(show: Boolean) {
        // Passing false removes the background entirely rather than making it transparent.
        val drawable = if (show) PaintDrawable(Color.parseColor(BACKGROUND_COLOR)) else null
        background = drawable
    }

    private val showBackground: Boolean
    private val arrowDrawableRes: Int
    private val arrowMarginLeft: Float
    private val arrowMarginRight: Float
    private var initialized: Boolean = false
    /**
     * The deferred setText posted while construction is still running, or null once it has run or
     * been replaced.
     */
    private var pendingTextUpdate: Runnable? = null

    companion object {
        private const val DEFAULT_MARGIN_LEFT = 0.0f

        private const val DEFAULT_MARGIN_RIGHT = 4.0f

        private const val BACKGROUND_COLOR = "#66000000"

        /**
         * Matches the literal %%GT_IMG%% with the percent signs escaped.
         */
        private val IMAGE_PLACEHOLDER_PATTERN = Pattern.compile("\\%\\%GT_IMG\\%\\%")
    }
}
