/*
 * Draws one slot of a shopping template: a square media image with, in every slot except the
 * first, a product title under it. createView measures the title's line count offscreen to pick a
 * ProductLayout, which then serves as this view's aspect-ratio case. The case sets the slot's base
 * height, the title's top margin and height, and the image's corner radius. Measuring scales the
 * title text and its height by the slot's width against the base width; layout stacks the title
 * under the image.
 */
package com.naver.gfpsdk.internal.provider.nativead.template.slot

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.naver.ads.ui.NasFrameLayout
import com.naver.ads.ui.NasTextView
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.MeasureUtils
import com.naver.ads.util.TextViewUtils
import com.naver.gfpsdk.GfpMediaView
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ViewExtensions
import com.naver.gfpsdk.internal.provider.ResolvedAd2
import com.naver.gfpsdk.internal.provider.ResolvedAdForTemplate

internal class Shopping1Plus3View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    SlotNativeTemplateView<Shopping1Plus3View.ProductLayout>(context, attrs, defStyleAttr),
    ViewExtensions {
    companion object {
        // The first slot shows no product text; the others pick a layout by the title's line count.
        @JvmStatic
        fun createView(viewGroup: ViewGroup, resolvedAd: ResolvedAd2, indexInSlots: Int): ProductLayout? {
            // The line count uses a 15dp text size, a 115dp width and this class's line spacing,
            // so it does not depend on any view on screen.
            val context = viewGroup.context
            val textViewParams = with(TextViewUtils) { NasTextView(context).toTextMeasurementParams() }
            val textPaint = TextPaint().apply {
                textSize = DeviceUtils.dpToPixelsAsFloat(context, TEXT_SIZE_DP)
            }
            val textMeasurementParams = textViewParams.copy(
                textPaint = textPaint,
                width = DeviceUtils.dpToPixels(context, TEXT_MEASURE_WIDTH_DP),
                lineSpacingMultiplier = LINE_SPACING_MULTIPLIER
            )
            val title = resolvedAd.getLabel("title")?.textValue
            // A missing title gives a null count, and for any index but 0 that falls to PRODUCT2,
            // the same as two or more lines.
            val lines = title?.let { with(TextViewUtils) { textMeasurementParams.getTextLineCount(it) } }
            val productType = when {
                indexInSlots == 0 -> NO_PRODUCT_KEY
                lines == 1 -> PRODUCT1_KEY
                else -> PRODUCT2_KEY
            }
            // The keys 1, 4 and 8 each match one enum case, so every key chosen above resolves.
            return ProductLayout.fromKey(productType)
        }

        private const val TEXT_SIZE_DP = 15f
        private const val LINE_SPACING_MULTIPLIER = 1.2666666666666666f
        private const val TEXT_MEASURE_WIDTH_DP = 115f
        private const val DEFAULT_HEIGHT_DP = 115f
        private const val PRODUCT1_KEY = 1
        private const val PRODUCT2_KEY = 4
        private const val NO_PRODUCT_KEY = 8
    }

    /**
     * This keeps the last radius given to the image container, in pixels.
     */
    private var cornerRadius = 0f
    private val baseTextSize = DeviceUtils.dpToPixelsAsFloat(context, TEXT_SIZE_DP)

    init {
        LayoutInflater.from(context).inflate(R.layout.gfp__ad__shopping_1plus3_view, this)
    }

    private val mediaContainer: NasFrameLayout = findViewById(R.id.media_container)
    private val mediaView: GfpMediaView = findViewById(R.id.media)
    private val productView: TextView = findViewById(R.id.product)

    override fun getDescription(): CharSequence {
        return "${mediaView.contentDescription} ${productView.text}".trim()
    }

    override fun measureAllChildrenWithRatio(width: Int, height: Int) {
        // If the slot is twice baseWidthInPixels wide, the scale is 2 and the title text is drawn
        // at 30dp-equivalent pixels.
        val scaleFactor = width.toFloat() / baseWidthInPixels

        // The image is a square as wide as the slot.
        MeasureUtils.measureExactly(mediaContainer, width, width)

        productView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextSize * scaleFactor)
        // The title height is the case's dp height times the scale, in pixels; for PRODUCT2 at
        // scale 1 that is 44dp. With no case it is 0.
        val productHeight = aspectRatioCase?.getProductHeight()?.let { dpToPxInt(it * scaleFactor) } ?: 0
        MeasureUtils.measureExactly(
            productView,
            width,
            productHeight
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // This scale uses dp values, unlike the pixel ratio used in measuring.
        val scaleFactor = measuredWidthInDp / baseWidthInDp

        layoutAt(mediaContainer, 0, 0)

        // The case's dp margin is turned into pixels, then scaled. PRODUCT1 at scale 1 gives 8dp
        // below the image; with no case it is 0.
        val productTop = aspectRatioCase?.let { dpToPxInt(it.getProductTopMargin()) }?.toFloat() ?: 0f
        val offset = mediaContainer.measuredHeight + (productTop * scaleFactor).toInt()
        layoutAt(productView, 0, offset)
    }

    /**
     * Only the media container is rounded; the title view is not.
     */
    private fun applyCornerRadius(radius: Float) {
        cornerRadius = radius
        mediaContainer.setCornerRadius(radius)
    }

    override fun collectClickableViews(
        nativeAdView: GfpNativeAdView,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        isDarkMode: Boolean,
    ): Map<String, View> {
        // The radius is applied when binding, from the current case; NO_PRODUCT gives square
        // corners.
        aspectRatioCase?.let {
            applyCornerRadius(dpToPxFloat(it.getCornerRadius()))
        }

        nativeAdView.setMediaView(mediaView)
        mediaView.contentDescription = resolveImageDescription(resolvedAdForTemplate)
        val clickableViews = mutableMapOf<String, View>()
        clickableViews["main_image"] = mediaView
        val titleLabelTextColor = when {
            isDarkMode -> ContextCompat.getColor(context, R.color.gfp__ad__shopping_nda_common_text_color_dark)
            else -> ContextCompat.getColor(context, R.color.gfp__ad__shopping_nda_common_text_color_light)
        }
        val titleAsset = resolvedAdForTemplate.getLabel("title")
        // The title stays gone for the NO_PRODUCT case or when there is no title label, so its
        // zero-height measure matches.
        productView.isGone = true
        if (aspectRatioCase != ProductLayout.NO_PRODUCT && titleAsset != null) {
            productView.isVisible = true
            productView.text = titleAsset.textValue
            productView.setTextColor(titleLabelTextColor)
            nativeAdView.setTitleView(productView)
            clickableViews["title"] = productView
        }
        return clickableViews
    }

    /**
     * Each case pairs a createView key with its dp sizes; heightInDp over widthInDp gives the
     * slot's aspect ratio, for example 145/115 for PRODUCT1.
     */
    internal enum class ProductLayout(
        private val key: Int,
        private val baseHeightInDp: Float,
        private val productTopMarginInDp: Float,
        private val cornerRadius: Float,
        private val productHeightInDp: Float,
    ) : SlotNativeTemplateView.AspectRatioCase {
        PRODUCT1(
            PRODUCT1_KEY,
            baseHeightInDp = 145f,
            productTopMarginInDp = 8f,
            cornerRadius = 4f,
            productHeightInDp = 22f
        ),
        PRODUCT2(
            PRODUCT2_KEY,
            baseHeightInDp = 167f,
            productTopMarginInDp = 8f,
            cornerRadius = 4f,
            productHeightInDp = 44f
        ),
        NO_PRODUCT(
            NO_PRODUCT_KEY,
            baseHeightInDp = DEFAULT_HEIGHT_DP,
            productTopMarginInDp = 0f,
            cornerRadius = 0f,
            productHeightInDp = 0f
        );

        /**
         * Every case shares the 115dp width that the title was measured against in createView.
         */
        val maxTextWidthDp: Float = TEXT_MEASURE_WIDTH_DP

        fun getKey(): Int = key

        fun getProductTopMargin() = productTopMarginInDp

        fun getProductHeight() = productHeightInDp

        fun getCornerRadius() = cornerRadius

        override val heightInDp: Float get() = baseHeightInDp

        override val widthInDp: Float get() = maxTextWidthDp

        companion object {
            @JvmStatic
            fun fromKey(key: Int): ProductLayout? {
                // Returns null for a key that matches no case.
                return values().firstOrNull { it.key == key }
            }
        }
    }
}
