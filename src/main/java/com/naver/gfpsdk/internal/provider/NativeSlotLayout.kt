/*
 * Computes dp sizes and pixel insets for one slot of a native slot template from the host view
 * group's size. The constructor fixes the slot height, a scale ratio of that height to 80dp and a
 * content width chosen by width breakpoints. The getters then pick default or resized insets and
 * per-slot spacing. All values are computed once in init.
 */
package com.naver.gfpsdk.internal.provider

import android.view.ViewGroup
import com.naver.ads.util.DeviceUtils
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotNativeTemplateView.AspectRatioCase

internal class NativeSlotLayout(viewGroup: ViewGroup, val slotIndex: Int) : AspectRatioCase {
    companion object {
        const val maxHeightDp = 100f
        const val defaultHeightDp = 80f
        const val wideLayoutThresholdDp = 550f

        const val baseSlotWidthDp = 240f

        const val smallPaddingDp = 6f
        const val mediumPaddingDp = 12f

        const val smallGapDp = 6f
        const val tinyGapDp = 3f

        const val subtitleSizeSp = 14f
        const val labelSizeSp = 16f
        const val defaultTitleSizeSp = 19f
        const val largeTitleSizeSp = 20f
        const val bodySizeSp = 16f
        const val footnoteSizeSp = 11.5f
        const val captionSizeSp = 11f
        const val headlineSizeSp = 20f

        const val iconSizeDp = 16f
        const val largeIconSizeDp = 24f
    }

    private val heightDp: Float
    private val contentWidthDp: Float
    private val defaultEndInsetPx: Int
    private val resizedEndInsetPx: Int
    private val defaultStartInsetPx: Int
    private val resizedStartInsetPx: Int
    private val defaultBottomInsetPx: Int
    private val resizedBottomInsetPx: Int
    private val defaultTopInsetPx: Int
    private val resizedTopInsetPx: Int

    val largeSpacingPx: Int
    val mediumSpacingPx: Int
    val wideSpacingPx: Int

    override val widthInDp: Float
        get() = contentWidthDp

    override val heightInDp: Float
        get() = heightDp

    init {
        val context = viewGroup.context
        // Uses the measured height once the view group is measured; otherwise the screen height
        // from DeviceUtils, then 80dp if that is unavailable.
        val measuredHeightInDp = if (viewGroup.measuredHeight > 0) {
            DeviceUtils.pixelsToDpAsFloat(context, viewGroup.measuredHeight)
        } else DeviceUtils.getScreenHeight(context)?.toFloat() ?: NativeSlotLayout.defaultHeightDp

        // Example: a measured 120dp becomes 100dp, giving ratio 1.25 below.
        heightDp = measuredHeightInDp.coerceAtMost(NativeSlotLayout.maxHeightDp)

        // Breakpoints use this ratio through clampToUnitRatio, so only heights under 80dp shrink
        // them. Example: 60dp gives 0.75, turning the 550dp threshold into 412.5dp.
        val ratio = heightDp / NativeSlotLayout.defaultHeightDp

        // A width of 0, the last fallback, picks the smallest thumbnail.
        val measuredWidthInDp = if (viewGroup.measuredWidth > 0) {
            DeviceUtils.pixelsToDpAsFloat(context, viewGroup.measuredWidth)
        } else DeviceUtils.getScreenWidth(context)?.toFloat() ?: 0f

        val thumbnailWidthDp = getThumbnailWidthDp(measuredWidthInDp, ratio)
        // With a thumbnail, content takes the rest of the width: 300dp at ratio 1 picks 100dp,
        // leaving 200dp. At or past the wide threshold no thumbnail is used.
        contentWidthDp = if (thumbnailWidthDp > 0f) {
            measuredWidthInDp - thumbnailWidthDp
        } else {
            // Example: slot 0 at 600dp and ratio 1 gives 240 + 24 = 264dp; slot 1 gets 240dp.
            NativeSlotLayout.baseSlotWidthDp * ratio.clampToUnitRatio() + getSidePaddingDp(measuredWidthInDp, ratio)
        }

        // Converted to pixels once; the get*InsetPx methods choose between each default and
        // resized pair.
        defaultEndInsetPx = DeviceUtils.dpToPixels(context, 21f)
        resizedEndInsetPx = DeviceUtils.dpToPixels(context, 9f)
        defaultStartInsetPx = DeviceUtils.dpToPixels(context, 7f)
        resizedStartInsetPx = DeviceUtils.dpToPixels(context, 5f)
        defaultBottomInsetPx = DeviceUtils.dpToPixels(context, 7f)
        resizedBottomInsetPx = DeviceUtils.dpToPixels(context, 3f)
        defaultTopInsetPx = DeviceUtils.dpToPixels(context, 6f)
        resizedTopInsetPx = DeviceUtils.dpToPixels(context, 0f)

        largeSpacingPx = DeviceUtils.dpToPixels(context, 20f)
        mediumSpacingPx = DeviceUtils.dpToPixels(context, 16f)
        wideSpacingPx = DeviceUtils.dpToPixels(context, 24f)
    }

    /**
     * Only the first slot gets a leading offset.
     */
    fun getLeadingOffsetPx(): Int {
        return if (slotIndex == 0) largeSpacingPx else 0
    }

    fun getTopInsetPx(isResized: Boolean): Int {
        return if (isResized) {
            resizedTopInsetPx
        } else defaultTopInsetPx
    }

    fun getBottomInsetPx(isResized: Boolean): Int {
        return if (isResized) {
            resizedBottomInsetPx
        } else defaultBottomInsetPx
    }

    fun getStartInsetPx(isResized: Boolean): Int {
        return if (isResized) {
            resizedStartInsetPx
        } else defaultStartInsetPx
    }

    fun getEndInsetPx(isResized: Boolean): Int {
        return if (isResized) resizedEndInsetPx else defaultEndInsetPx
    }

    /**
     * Slot 1 gets none; others get 16dp below the scaled wide threshold and 24dp at or above it.
     */
    fun getSidePaddingDp(measuredWidthInDp: Float, ratio: Float): Float {
        return if (slotIndex == 1) {
            0f
        } else if (measuredWidthInDp < NativeSlotLayout.wideLayoutThresholdDp * ratio.clampToUnitRatio()) {
            16f
        } else {
            NativeSlotLayout.smallPaddingDp * 4
        }
    }

    /**
     * Breakpoints at 250, 320 and 550dp, each scaled by the clamped ratio; 0 means no thumbnail.
     * Example: 400dp at ratio 1 gives 126dp.
     */
    fun getThumbnailWidthDp(measuredWidthInDp: Float, ratio: Float): Float {
        val clampedRatio = ratio.clampToUnitRatio()
        return when {
            measuredWidthInDp <= 250 * clampedRatio -> {
                50f
            }

            measuredWidthInDp <= 320 * clampedRatio -> {
                100f
            }

            measuredWidthInDp < NativeSlotLayout.wideLayoutThresholdDp * clampedRatio -> {
                126f
            }

            else -> 0f
        }
    }

    /**
     * Same split as getSidePaddingDp but in pixels: slot 1 gets 20dp, others 16dp or 24dp.
     */
    fun getGutterPx(measuredWidthInDp: Float, ratio: Float): Int =
        measuredWidthInDp.let {
            if (slotIndex == 1) {
                largeSpacingPx
            } else if (it < NativeSlotLayout.wideLayoutThresholdDp * ratio.clampToUnitRatio()) {
                mediumSpacingPx
            } else {
                wideSpacingPx
            }
        }

    /**
     * NaN needs its own check because comparisons with it are false; any ratio outside (0, 1]
     * becomes 1, so breakpoints shrink but never grow.
     */
    fun Float.clampToUnitRatio(): Float {
        return when {
            this <= 0f || this > 1.0f || this.isNaN() -> 1.0f
            else -> this
        }
    }
}
