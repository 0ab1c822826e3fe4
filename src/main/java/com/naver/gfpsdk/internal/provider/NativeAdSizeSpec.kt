/*
 * Supplies fixed dp values for a native ad layout by overriding the dimension properties of
 * NativeAdDimensions. Every override returns one of the constant fields declared above, except
 * advertiserSizeDp, which returns 211 when hasCta is true and 178 otherwise. The context and
 * hasCta are passed on to the parent.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context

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

    override val spacingSmallDp: Float get() = buttonHeight
    override val spacingMediumDp: Float get() = iconSize
    override val spacingLargeDp: Float get() = imageHeight
    override val baseSpacingDp: Float get() = maxHeight
    override val radiusDp: Float get() = mediaHeight
    override val bodySizeDp: Float get() = paddingTop
    override val titleSizeDp: Float get() = paddingStart
    /**
     * This is the only override that depends on hasCta, for example hasCta = false gives 178f.
     */
    override val advertiserSizeDp: Float get() = if (hasCta) 211f else 178f
    override val iconSizeDp: Float get() = paddingEnd
    override val starSizeDp: Float get() = imageWidth
    override val priceSizeDp: Float get() = textSize
    override val buttonSizeDp: Float get() = width
    override val marginDp: Float get() = ctaWidth
    override val paddingDp: Float get() = ctaHeight
}
