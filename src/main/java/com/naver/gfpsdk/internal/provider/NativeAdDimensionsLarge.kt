/*
 * Supplies the dp values for the large native ad layout to the NativeAdDimensions base. Only the
 * advertiser size depends on hasCta: 237 with a call-to-action button, 204 without.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context

internal class NativeAdDimensionsLarge(
    context: Context,
    hasCta: Boolean
) : NativeAdDimensions(context, hasCta) {

    override val baseSpacingDp: Float = 211f
    override val iconSizeDp: Float = 19f
    override val titleSizeDp: Float = 19f
    override val bodySizeDp: Float = 14f
    override val advertiserSizeDp: Float = when {
        hasCta -> 237f
        else -> 204f
    }
    override val buttonSizeDp: Float = 414f
    override val starSizeDp: Float = 179f
    override val priceSizeDp: Float = 16f
    override val spacingSmallDp: Float = 58f
    override val spacingLargeDp: Float = 167f
    override val spacingMediumDp: Float = 47f
    override val marginDp: Float = 99f
    override val paddingDp: Float = 58f
    override val radiusDp: Float = 211f
}
