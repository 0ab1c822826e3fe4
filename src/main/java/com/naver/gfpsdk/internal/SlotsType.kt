package com.naver.gfpsdk.internal

import android.content.Context
import android.graphics.Rect
import com.naver.ads.util.DeviceUtils

/** A grid whose cells keep one fixed size and scroll (a RecyclerView); others are laid out to fit. */
internal open class FixedSizeSlots(
    orientation: Orientation, horizontalItemSpaceInDp: Float, verticalItemSpaceInDp: Float, spanCount: Int,
) : GridLayoutConfig(orientation, horizontalItemSpaceInDp, verticalItemSpaceInDp, spanCount, false)

/** A view that shows an ad's rich-media slots. */
internal interface SlotsContainer

/** How an ad's rich-media slots are laid out, named by the ad's media type. */
internal enum class SlotsType(val config: GridLayoutConfig) {
    /** One row of slots scrolled sideways. */
    SLIDE_HORIZONTAL_1(FixedSizeSlots(Orientation.HORIZONTAL, 8f, 0f, 1));

    /** The space between columns, in pixels. */
    fun a(context: Context): Int = DeviceUtils.dpToPixels(context, config.horizontalItemSpaceInDp)

    /** The space between rows, in pixels. */
    fun b(context: Context): Int = DeviceUtils.dpToPixels(context, config.verticalItemSpaceInDp)

    companion object {
        @JvmStatic
        fun fromName(name: String?): SlotsType? = values().find { it.name == name }

        @JvmStatic
        fun defaultPadding() = Rect(0, 0, 0, 0)
    }
}
