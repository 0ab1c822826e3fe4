/*
 * Holds the options for rendering media extensions: the resolved theme, optional rich media
 * options and a max height provider.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.gfpsdk.GfpNativeSimpleAdOptions
import com.naver.gfpsdk.ResolvedTheme

internal data class MediaExtensionRenderingOptions(
    val resolvedTheme: ResolvedTheme,
    val richMediaRenderingOptions: RichMediaOptions? = null,
    val maxHeightProvider: GfpNativeSimpleAdOptions.MaxHeightProvider = defaultMaxHeightProvider,
) {

    companion object {
        /**
         * Shared provider used when none is passed; it returns Integer.MAX_VALUE whatever it is
         * asked.
         */
        val defaultMaxHeightProvider: GfpNativeSimpleAdOptions.MaxHeightProvider =
            GfpNativeSimpleAdOptions.MaxHeightProvider { Integer.MAX_VALUE }
    }
}
