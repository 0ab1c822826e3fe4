package com.naver.gfpsdk.internal.provider

import android.content.Context

/**
 * These are fixed dp values for one layout. The context is only passed on to the base class and
 * does not scale them.
 */
internal class NativeAdSizeSpec(context: Context, hasCta: Boolean) : NativeAdDimensions(context, hasCta) {
    // region Layout dimensions from size spec
    internal val width = 320f
    internal val paddingStart = 16f
    internal val paddingEnd = 16f
    internal val paddingTop = 12f
    internal val iconSize = 44f
    internal val ctaWidth = 76f
    internal val ctaHeight = 55f
    internal val textSize = 13f
    internal val imageWidth = 144f
    internal val buttonHeight = 55f
    internal val imageHeight = 141f
    internal val mediaHeight = 185f
    internal val maxHeight = 185f
    // endregion

    override fun getSpacingSmallDp(): Float = buttonHeight
    override fun getSpacingMediumDp(): Float = iconSize
    override fun getSpacingLargeDp(): Float = imageHeight
    override fun getBaseSpacingDp(): Float = maxHeight
    override fun getRadiusDp(): Float = mediaHeight
    override fun getBodySizeDp(): Float = paddingTop
    override fun getTitleSizeDp(): Float = paddingStart
    /**
     * This gives 211 dp when the CTA is enabled and 178 dp otherwise. The flag comes from hasCta,
     * which is passed to the base class.
     */
    override fun getAdvertiserSizeDp(): Float = if (isCtaEnabled) 211f else 178f
    override fun getIconSizeDp(): Float = paddingEnd
    override fun getStarSizeDp(): Float = imageWidth
    override fun getPriceSizeDp(): Float = textSize
    override fun getButtonSizeDp(): Float = width
    override fun getMarginDp(): Float = ctaWidth
    override fun getPaddingDp(): Float = ctaHeight
}
