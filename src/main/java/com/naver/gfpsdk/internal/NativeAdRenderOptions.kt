package com.naver.gfpsdk.internal

import android.graphics.Rect
import com.naver.gfpsdk.GfpTheme

/**
 * Render settings a native ad view reads. isAvailable is a property, while the other settings are
 * read through getters.
 */
internal interface NativeAdRenderOptions {
    val isAvailable: Boolean

    fun hasMediaView(): Boolean
    fun isMediaBackgroundBlurEnabled(): Boolean

    /**
     * Returns layout options.
     */
    fun getLayoutConfig(): GfpNativeVideoOptions

    /**
     * Returns the placement of the AdChoices icon.
     */
    fun getAdChoicesPlacement(): Int

    fun isInteractive(): Boolean

    /**
     * Returns padding of Rich Media View.
     */
    fun getRichMediaPaddingInDp(): Rect

    /**
     * Returns the theme for the ad view.
     */
    fun getTheme(): GfpTheme
}
