/*
 * Turns the dp sizes a native ad template lays out by into pixel values scaled by a
 * caller-supplied factor. Each getter converts its dp value with the construction Context,
 * multiplies by scaleFactor and, for Int results, truncates toward zero. Per-template sizes come
 * from the abstract dp properties a subclass supplies, while shared sizes are the companion
 * constants. The composite getters add or reuse these results, so truncation happens per term.
 * hasCta decides whether the spacing sums reserve room for the CTA button.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.ads.util.DeviceUtils

/**
 * hasCta is fixed at construction and is read only by getContentSpacingPx and
 * getVerticalSpacingPx.
 */
internal abstract class NativeAdDimensions(
    private val context: Context,
    val hasCta: Boolean
) {
    /**
     * Example at density 2 with iconSizeDp 20 and scaleFactor 1.5: 20 dp becomes 40 px, and times
     * 1.5 gives 60. Fractions are cut off by toInt, so 30.9 px becomes 30.
     */
    fun getIconSizePx(scaleFactor: Float): Int =
        (iconSizeDp.dpToPixels() * scaleFactor).toInt()

    fun getButtonSizePx(scaleFactor: Float): Int =
        (buttonSizeDp.dpToPixels() * scaleFactor).toInt()

    fun getPriceSizePx(scaleFactor: Float): Float =
        priceSizeDp.dpToPixels() * scaleFactor

    fun getStarSizePx(scaleFactor: Float): Int =
        (starSizeDp.dpToPixels() * scaleFactor).toInt()

    fun getSpacingSmallPx(scaleFactor: Float): Int =
        (spacingSmallDp.dpToPixels() * scaleFactor).toInt()

    fun getSpacingLargePx(scaleFactor: Float): Int =
        (spacingLargeDp.dpToPixels() * scaleFactor).toInt()

    fun getMarginPx(scaleFactor: Float): Int =
        (marginDp.dpToPixels() * scaleFactor).toInt()

    fun getRadiusPx(scaleFactor: Float): Int =
        (radiusDp.dpToPixels() * scaleFactor).toInt()

    fun getBaseSpacingGrowthPx(scaleFactor: Float): Int =
        (baseSpacingDp.dpToPixels() * scaleFactor).toInt()

    fun getCornerRadiusPx(scaleFactor: Float): Float =
        bodySizeDp.dpToPixels() * scaleFactor

    // Large spacing plus the CTA height when a CTA is shown, else a 1dp line.
    fun getContentSpacingPx(scaleFactor: Float): Int {
        val ctaSpacing = if (hasCta) getCtaHeightPx(scaleFactor) else getOnePx(scaleFactor)
        // CONTENT_SPACING_DP is 10 dp, and each of the three terms is truncated before summing. At
        // density 2, scale 1, hasCta and spacingLargeDp 12: 24 + 68 + 20 = 112 px; without a CTA
        // the middle term is 2.
        val spacing = (CONTENT_SPACING_DP.dpToPixels() * scaleFactor).toInt()
        return getSpacingLargePx(scaleFactor) + ctaSpacing + spacing
    }

    /**
     * Adds the same terms as getContentSpacingPx but uses VERTICAL_SPACING_DP, which is also 10
     * dp, so both return equal values.
     */
    fun getVerticalSpacingPx(scaleFactor: Float): Int {
        val ctaSpacing = if (hasCta) getCtaHeightPx(scaleFactor) else getOnePx(scaleFactor)
        val spacing = (VERTICAL_SPACING_DP.dpToPixels() * scaleFactor).toInt()
        return getSpacingLargePx(scaleFactor) + ctaSpacing + spacing
    }

    fun getSmallMarginPx(scaleFactor: Float): Int =
        (MARGIN_SMALL_DP.dpToPixels() * scaleFactor).toInt()

    /**
     * Scales the already truncated margin by 1.5 and truncates again, so a 25 px margin gives 37
     * px, not 37.5.
     */
    fun getLargeMarginPx(scaleFactor: Float): Int =
        (getMarginPx(scaleFactor) * MARGIN_LARGE_MULTIPLIER).toInt()

    fun getSmallPaddingPx(scaleFactor: Float): Int =
        (PADDING_SMALL_DP.dpToPixels() * scaleFactor).toInt()

    fun getTinyPaddingPx(scaleFactor: Float): Int =
        (PADDING_TINY_DP.dpToPixels() * scaleFactor).toInt()

    fun getSmallTextSizePx(scaleFactor: Float): Float =
        TEXT_SIZE_SMALL_DP.dpToPixels() * scaleFactor

    fun getMediumTextSizePx(scaleFactor: Float): Float =
        TEXT_SIZE_MEDIUM_DP.dpToPixels() * scaleFactor

    fun getLargeTextSizePx(scaleFactor: Float): Float =
        TEXT_SIZE_LARGE_DP.dpToPixels() * scaleFactor

    fun getBodySizePx(scaleFactor: Float): Int =
        (BODY_SIZE_DP.dpToPixels() * scaleFactor).toInt()

    fun getCtaSizePx(scaleFactor: Float): Float =
        CTA_SIZE_DP.dpToPixels() * scaleFactor

    /**
     * Removes side padding from both edges; at density 2 and scale 1 the padding is 30 px, so a
     * 720 px ad leaves 660. Widths under twice the padding give a negative result.
     */
    fun getContentWidth(adWidth: Int, scaleFactor: Float): Int =
        adWidth - (getSidePaddingPx(scaleFactor) * 2)

    fun getMediumSizePx(scaleFactor: Float): Int =
        (MEDIUM_SIZE_DP.dpToPixels() * scaleFactor).toInt()

    fun getSmallSizePx(scaleFactor: Float): Int =
        (SMALL_SIZE_DP.dpToPixels() * scaleFactor).toInt()

    fun getOnePx(scaleFactor: Float): Int =
        (ONE_PX.dpToPixels() * scaleFactor).toInt()

    fun getLabelPx(scaleFactor: Float): Float =
        LABEL_DP.dpToPixels() * scaleFactor

    fun getTextSizePx(scaleFactor: Float): Float =
        TEXT_SIZE_DP.dpToPixels() * scaleFactor

    fun getCaptionSizePx(scaleFactor: Float): Float =
        CAPTION_SIZE_DP.dpToPixels() * scaleFactor

    fun getButtonPx(scaleFactor: Float): Int =
        (BUTTON_SIZE_DP.dpToPixels() * scaleFactor).toInt()

    fun getBaseSpacingPx(scaleFactor: Float): Int =
        (BASE_SPACING_DP.dpToPixels() * scaleFactor).toInt()

    fun getMediumSpacingPx(scaleFactor: Float): Int =
        (MEDIUM_SPACING_DP.dpToPixels() * scaleFactor).toInt()

    fun getSmallCornerRadiusPx(scaleFactor: Float): Float =
        SMALL_CORNER_RADIUS_DP.dpToPixels() * scaleFactor

    fun getLargePaddingPx(scaleFactor: Float): Int =
        (PADDING_LARGE_DP.dpToPixels() * scaleFactor).toInt()

    fun getSidePaddingPx(scaleFactor: Float): Int =
        (SIDE_PADDING_DP.dpToPixels() * scaleFactor).toInt()

    fun getCtaHeightPx(scaleFactor: Float): Int =
        (CTA_HEIGHT_DP.dpToPixels() * scaleFactor).toInt()

    /**
     * Values returned by these abstract values are treated as dp and converted by the getters
     * above.
     */
    abstract val baseSpacingDp: Float
    abstract val iconSizeDp: Float
    abstract val titleSizeDp: Float
    abstract val bodySizeDp: Float
    abstract val advertiserSizeDp: Float
    abstract val buttonSizeDp: Float
    abstract val starSizeDp: Float
    abstract val priceSizeDp: Float
    abstract val spacingSmallDp: Float
    abstract val spacingLargeDp: Float
    abstract val spacingMediumDp: Float
    abstract val marginDp: Float
    abstract val paddingDp: Float
    abstract val radiusDp: Float

    /* The sizes the shopping-label template lays its views out by (ShoppingLabelView). */
    fun getSpacingPx(scaleFactor: Float): Int = (titleSizeDp.dpToPixels() * scaleFactor).toInt()
    fun getIconRadiusPx(scaleFactor: Float): Float = getMediumTextSizePx(scaleFactor)
    fun getSmallTextPx(scaleFactor: Float): Float = getSmallTextSizePx(scaleFactor)
    fun getPricePx(scaleFactor: Float): Int = getSmallSizePx(scaleFactor)
    /**
     * Twice the title-size-based spacing plus the large margin; for example, 20 px spacing and a
     * 37 px large margin give 77 px.
     */
    fun getCtaMarginPx(scaleFactor: Float): Int = getSpacingPx(scaleFactor) * 2 + getLargeMarginPx(scaleFactor)
    fun getMediumPx(scaleFactor: Float): Int = getMediumSizePx(scaleFactor)
    fun getCaptionPx(scaleFactor: Float): Float = getCaptionSizePx(scaleFactor)
    fun getTinyPx(scaleFactor: Float): Int = getTinyPaddingPx(scaleFactor)
    /**
     * Returns the same value as getPriceSizePx.
     */
    fun getCtaPaddingPx(scaleFactor: Float): Float = priceSizeDp.dpToPixels() * scaleFactor
    fun getTextPx(scaleFactor: Float): Float = getTextSizePx(scaleFactor)
    fun getCtaExtraPx(scaleFactor: Float): Int = getCtaHeightPx(scaleFactor)
    fun getStarPx(scaleFactor: Float): Int = getSmallMarginPx(scaleFactor)
    fun getAdvertiserPx(scaleFactor: Float): Float = getMediumTextSizePx(scaleFactor)
    fun getBodyPx(scaleFactor: Float): Int = getSmallSizePx(scaleFactor)
    fun getBasePx(scaleFactor: Float): Int = getSmallSizePx(scaleFactor)
    fun getTitlePx(scaleFactor: Float): Int = getButtonPx(scaleFactor)
    fun getIconPaddingPx(scaleFactor: Float): Int = getBaseSpacingPx(scaleFactor)
    /**
     * Uses the subclass-provided paddingDp rather than the fixed PADDING constants.
     */
    fun getPaddingPx(scaleFactor: Float): Int = (paddingDp.dpToPixels() * scaleFactor).toInt()
    /**
     * Sum of three separately truncated terms: subclass padding, subclass margin and the fixed 6
     * dp small margin.
     */
    fun getDefaultSpacingPx(scaleFactor: Float): Int =
        getPaddingPx(scaleFactor) + getMarginPx(scaleFactor) + getSmallMarginPx(scaleFactor)














    /**
     * Converts through DeviceUtils with the Context given at construction; every getter passes
     * through here before scaleFactor is applied.
     */
    fun Float.dpToPixels(): Float = DeviceUtils.dpToPixelsAsFloat(context, this)

    /**
     * Shared sizes in dp, except MARGIN_LARGE_MULTIPLIER, which is a plain factor; ONE_PX is also
     * converted as dp, so getOnePx yields 2 px at density 2 and scale 1.
     */
    companion object {
        const val TEXT_SIZE_SMALL_DP = 10f
        const val TEXT_SIZE_MEDIUM_DP = 11f
        const val TEXT_SIZE_LARGE_DP = 14f
        const val BODY_SIZE_DP = 10f
        const val CTA_SIZE_DP = 12f
        const val ONE_PX = 1f
        const val LABEL_DP = 8f
        const val TEXT_SIZE_DP = 14f
        const val CAPTION_SIZE_DP = 11f
        const val BUTTON_SIZE_DP = 18f
        const val SMALL_SIZE_DP = 18f
        const val MEDIUM_SIZE_DP = 22f
        const val BASE_SPACING_DP = 16f
        const val MEDIUM_SPACING_DP = 16f
        const val SMALL_CORNER_RADIUS_DP = 6f
        const val PADDING_LARGE_DP = 20f
        const val SIDE_PADDING_DP = 15f
        const val CTA_HEIGHT_DP = 34f
        const val MARGIN_SMALL_DP = 6f
        const val PADDING_SMALL_DP = 4f
        const val PADDING_TINY_DP = 4f
        const val MARGIN_LARGE_MULTIPLIER = 1.5f
        const val CONTENT_SPACING_DP = 10f
        const val VERTICAL_SPACING_DP = 10f
    }
}
