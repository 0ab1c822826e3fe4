/*
 * Supplies the dp values for the small native ad layout, and each value is below its counterpart
 * in the large variant. Only the advertiser size varies with hasCta: 227 with a call-to-action
 * button, 194 without.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context

internal class NativeAdDimensionsSmall(
    context: Context,
    hasCta: Boolean
) : NativeAdDimensions(context, hasCta) {

    override val baseSpacingDp: Float = 201f
    override val iconSizeDp: Float = 18f
    override val titleSizeDp: Float = 18f
    override val bodySizeDp: Float = 13f
    override val advertiserSizeDp: Float = when {
        hasCta -> 227f
        else -> 194f
    }
    override val buttonSizeDp: Float = 375f
    override val starSizeDp: Float = 165f
    override val priceSizeDp: Float = 15f
    override val spacingSmallDp: Float = 57f
    override val spacingLargeDp: Float = 157f
    override val spacingMediumDp: Float = 46f
    override val marginDp: Float = 90f
    override val paddingDp: Float = 57f
    override val radiusDp: Float = 201f
}
