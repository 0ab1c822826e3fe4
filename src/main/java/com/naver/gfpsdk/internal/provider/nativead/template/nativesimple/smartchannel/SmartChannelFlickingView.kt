/*
 * Shows one smart-channel ad slot: a square media image on the left, with a product title, a price
 * line and an optional badge to its right. collectClickableViews fills these views from the
 * resolved ad's labels, registers them with the GfpNativeAdView, and returns them keyed for click
 * handling. All sizes are pixel values for an 80dp-tall design, and they are multiplied by
 * measuredHeight / baseHeight when measuring and laying out. measureAllChildrenWithRatio must run
 * before onLayout, because layoutTextViews reads the children's measured widths to choose where
 * the badge goes.
 */
package com.naver.gfpsdk.internal.provider.nativead.template.nativesimple.smartchannel

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.naver.ads.ui.NasFrameLayout
import com.naver.ads.ui.NasTextView
import com.naver.ads.util.MeasureUtils
import com.naver.gfpsdk.GfpMediaView
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ViewExtensions
import com.naver.gfpsdk.internal.provider.LabelResource
import com.naver.gfpsdk.internal.provider.NativeSlotLayout
import com.naver.gfpsdk.internal.provider.ResolvedAd2
import com.naver.gfpsdk.internal.provider.ResolvedAdForTemplate
import com.naver.gfpsdk.internal.provider.nativead.template.slot.BaseAspectRatioView

internal class SmartChannelFlickingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) :
    BaseAspectRatioView<NativeSlotLayout>(context, attrs, defStyleAttr),
    ViewExtensions {

    /**
     * The coupon, discount and label-text keys pick the badge text; badgeKey names the badge both
     * as the extra text view and in the clickable map.
     */
    companion object {
        private const val discountKey = "discount"
        private const val labelTextKey = "labeltext"
        private const val couponKey = "coupon"
        private const val badgeKey = "badge"

        /**
         * Every index yields a NativeSlotLayout built from the group and the index, so this never
         * returns null.
         */
        fun createView(viewGroup: ViewGroup, resolvedAd: ResolvedAd2, indexInSlots: Int): NativeSlotLayout? {
            return when (indexInSlots) {
                else -> NativeSlotLayout(viewGroup, indexInSlots)
            }
        }
    }

    /**
     * These are pixel sizes at the 80dp base height; each use multiplies them by the current scale
     * factor.
     */
    private val mediaPadding = dpToPxInt(11f)
    private val titleMargin = dpToPxFloat(16f)
    private val priceTextSize = dpToPxFloat(16f)
    private val badgeTextSize = dpToPxFloat(11.5f)
    private val titleTextSize = dpToPxFloat(14f)
    private val badgeHeight = dpToPxFloat(20f)
    private val priceHeight = dpToPxFloat(19f)
    private val horizontalGap = dpToPxFloat(6f)
    private val textStartOffset = dpToPxInt(12f)
    private val badgePaddingX = dpToPxFloat(6f)
    private val badgePaddingY = dpToPxFloat(3f)
    private val baseHeight = dpToPxFloat(80f)

    /**
     * The layout must be inflated here, before the findViewById properties below run, because
     * Kotlin initializes members in declaration order.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.gfp__ad__smart_channel_flicking_view, this)
    }

    private val mediaContainer: NasFrameLayout = findViewById(R.id.gfp__ad__media_container)
    private val mediaView: GfpMediaView = findViewById(R.id.gfp__ad__media)
    private val productView: NasTextView = findViewById(R.id.gfp__ad__product)
    private val priceView: NasTextView = findViewById(R.id.gfp__ad__price)
    private val badgeView: NasTextView = findViewById(R.id.gfp__ad__badge)

    override fun collectClickableViews(
        nativeAdView: GfpNativeAdView,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        isDarkMode: Boolean,
    ): Map<String, View> {
        val clickableViews = mutableMapOf<String, View>()
        clickableViews["main_image"] = mediaView
        nativeAdView.setMediaView(mediaView)
        // Each text view is hidden before its label is checked, so a rebind with a missing label
        // does not leave a view shown from an earlier ad.
        productView.isVisible = false
        resolvedAdForTemplate.getLabel("title")?.let {
            productView.isVisible = true
            productView.text = it.textValue
            nativeAdView.setTitleView(productView)
            clickableViews["title"] = productView
        }
        priceView.isVisible = false
        resolvedAdForTemplate.getLabel("body")?.let {
            priceView.isVisible = true
            priceView.text = it.textValue
            nativeAdView.setBodyView(priceView)
            clickableViews["body"] = priceView
        }
        badgeView.isVisible = false
        // The style comes from the label's options; a null color leaves that color as it was on
        // the view.
        getBadgeAsset(resolvedAdForTemplate)?.let { badgeAsset ->
            val badgeOption = badgeAsset.toLabelOption()
            val isBold = badgeOption.isBold()
            val textColor = badgeOption.getTextColor(context)
            val bgColor = badgeOption.getBgColor(context)
            val borderColor = badgeOption.getBorderColor(context)
            badgeView.isVisible = true
            badgeView.text = badgeAsset.textValue
            if (isBold) {
                badgeView.setTypeface(null, Typeface.BOLD)
            } else {
                badgeView.setTypeface(null, Typeface.NORMAL)
            }
            textColor?.let { badgeView.setTextColor(it.toInt()) }
            bgColor?.let { badgeView.setBackgroundColor(it.toInt()) }
            borderColor?.let { badgeView.setBorderColor(it.toInt()) }
            nativeAdView.setExtraTextView(badgeKey, badgeView)
            clickableViews[badgeKey] = badgeView
        }
        return clickableViews
    }

    // The badge text comes from the label text, else the coupon, else the discount.
    private fun getBadgeAsset(resolvedAdForTemplate: ResolvedAdForTemplate): LabelResource? {
        return resolvedAdForTemplate.getLabel(labelTextKey)
            ?: resolvedAdForTemplate.getLabel(couponKey)
            ?: resolvedAdForTemplate.getLabel(discountKey)
    }

    override fun measureAllChildrenWithRatio(width: Int, height: Int) {
        // This reads the already-set measuredHeight, not the height argument. For example, 240px
        // tall with baseHeight 160px (density 2) gives a scale of 1.5.
        val scaleFactor = measuredHeight / baseHeight

        // The image is square and inset by the padding above and below. In the example, 240 - 22 *
        // 1.5 * 2 = 174px.
        val scaledMediaSize = (measuredHeight - mediaPadding * scaleFactor * 2).toInt()
        MeasureUtils.measureExactly(mediaContainer, scaledMediaSize, scaledMediaSize)

        val aspectRatioCase = this.aspectRatioCase

        // With no aspect-ratio case, the leading offset and the gutter count as 0.
        val startOffset = aspectRatioCase?.getLeadingOffsetPx() ?: 0
        val gutter = aspectRatioCase?.getGutterPx(measuredWidthInDp, scaleFactor) ?: 0
        // The text column gets whatever width is left after the image, the text start offset, the
        // leading offset and the gutter, all scaled.
        val remainingWidth = (measuredWidth - scaledMediaSize - (textStartOffset + startOffset + gutter) * scaleFactor)
            .toInt()

        productView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize * scaleFactor)
        // The title's exact height is the scaled titleMargin value; its width is at most the
        // remaining width.
        measureChildAtMost(productView, remainingWidth, (titleMargin * scaleFactor).toInt())

        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, priceTextSize * scaleFactor)
        measureChildAtMost(priceView, remainingWidth, (priceHeight * scaleFactor).toInt())

        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeTextSize * scaleFactor)
        badgeView.setPadding(
            (badgePaddingX * scaleFactor).toInt(),
            (badgePaddingY * scaleFactor).toInt(),
            (badgePaddingX * scaleFactor).toInt(),
            (badgePaddingY * scaleFactor).toInt()
        )
        measureChildAtMost(badgeView, remainingWidth, (badgeHeight * scaleFactor).toInt())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // This is the same scale as in measuring, so positions match the measured sizes.
        val scaleFactor = measuredHeight / baseHeight

        val aspectRatioCase = this.aspectRatioCase
        val id = aspectRatioCase?.getLeadingOffsetPx() ?: 0

        // The image sits at the scaled leading offset horizontally and the scaled padding
        // vertically, which centres it next to the text column.
        mediaContainer.layoutAt((id * scaleFactor).toInt(), (mediaPadding * scaleFactor).toInt())
        layoutTextViews(mediaContainer.right, 0, scaleFactor)
    }

    // Gone children are measured with zero size; others get an at-most width and an exact height.
    private fun measureChildAtMost(child: View, width: Int, height: Int) {
        // A gone child gets zero-size specs, so its measured size is zero.
        val visibleWidth = if (child.isGone) 0 else width
        val visibleHeight = if (child.isGone) 0 else height
        child.measure(
            View.MeasureSpec.makeMeasureSpec(visibleWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(visibleHeight, View.MeasureSpec.EXACTLY),
        )
    }

    /**
     * Joins the visible texts of title, price and badge with single spaces, dropping null or blank
     * ones, so "Shoes", "" and "Sale" give "Shoes Sale".
     */
    override fun getDescription(): CharSequence {
        return listOf(
            getVisibleText(productView),
            getVisibleText(priceView),
            getVisibleText(badgeView),
        ).filterNot { it.isNullOrBlank() }
            .joinToString(separator = " ")
    }

    private fun layoutTextViews(left: Int, top: Int, scaleFactor: Float) {
        // With no aspect-ratio case, no text view is positioned.
        val aspectRatioCase = this.aspectRatioCase ?: return
        // All three text views share this left edge: the image's right edge plus the scaled text
        // start offset.
        val id = (left + textStartOffset * scaleFactor).toInt()

        val combinedWidth = priceView.measuredWidth + horizontalGap * scaleFactor + badgeView.measuredWidth
        // For example, a price of 100px, a gap of 12px and a badge of 60px give 172px. A 150px
        // title is then at most that width and counts as single-line, while a 200px title does
        // not.
        val isProductViewSingleLine = productView.measuredWidth <= combinedWidth

        // The vertical insets come from the aspect-ratio case and depend on the single-line
        // result, scaled like every other size.
        productView.layoutAt(id, top + (aspectRatioCase.getEndInsetPx(isProductViewSingleLine) * scaleFactor).toInt())
        priceView.layoutAt(
            id,
            productView.bottom + (aspectRatioCase.getStartInsetPx(isProductViewSingleLine) * scaleFactor).toInt(),
        )
        // The bottom inset is the badge's vertical gap below the price or below the title; the top
        // inset is its horizontal gap after the price in the side-by-side case.
        val bottomId = (aspectRatioCase.getBottomInsetPx(isProductViewSingleLine) * scaleFactor).toInt()
        val topId = (aspectRatioCase.getTopInsetPx(isProductViewSingleLine) * scaleFactor).toInt()
        // The badge goes under the price when the product text is no wider than price and badge together,
        // otherwise it goes beside the price.
        if (isProductViewSingleLine) {
            badgeView.layoutAt(
                id,
                priceView.bottom + bottomId,
            )
        } else {
            // Beside the price, the badge's top lines up at the title's bottom plus the bottom
            // inset, not at the price's own top.
            badgeView.layoutAt(
                priceView.right + topId,
                productView.bottom + bottomId,
            )
        }
    }
}
