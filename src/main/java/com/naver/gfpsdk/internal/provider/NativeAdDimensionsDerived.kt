package com.naver.gfpsdk.internal.provider

import android.content.Context

internal typealias NativeAdDimensions375 = NativeAdDimensionsSmall
internal typealias NativeAdDimensions414 = NativeAdDimensionsLarge

/** Wider ads keep the 414dp row; their views scale with the ad's height. */
internal typealias NativeAdDimensionsWide = NativeAdDimensionsLarge

/**
 * A row for another ad width, taken on the line through the 320dp row (NativeAdSizeSpec) and the
 * 375dp one (NativeAdDimensionsSmall) at that width.
 */
internal abstract class DerivedNativeAdDimensions(context: Context, hasCta: Boolean, widthDp: Float) :
    NativeAdDimensions(context, hasCta) {
    private val from = NativeAdSizeSpec(context, hasCta)
    private val to = NativeAdDimensionsSmall(context, hasCta)
    private val t = (widthDp - from.buttonSizeDp) / (to.buttonSizeDp - from.buttonSizeDp)
    private fun at(value: NativeAdDimensions.() -> Float) = from.value() + (to.value() - from.value()) * t

    override val baseSpacingDp = at { baseSpacingDp }
    override val iconSizeDp = at { iconSizeDp }
    override val titleSizeDp = at { titleSizeDp }
    override val bodySizeDp = at { bodySizeDp }
    override val advertiserSizeDp = at { advertiserSizeDp }
    override val buttonSizeDp = widthDp
    override val starSizeDp = at { starSizeDp }
    override val priceSizeDp = at { priceSizeDp }
    override val spacingSmallDp = at { spacingSmallDp }
    override val spacingLargeDp = at { spacingLargeDp }
    override val spacingMediumDp = at { spacingMediumDp }
    override val marginDp = at { marginDp }
    override val paddingDp = at { paddingDp }
    override val radiusDp = at { radiusDp }
}

internal class NativeAdDimensions250(context: Context, hasCta: Boolean) : DerivedNativeAdDimensions(context, hasCta, 250f)

internal class NativeAdDimensions360(context: Context, hasCta: Boolean) : DerivedNativeAdDimensions(context, hasCta, 360f)
