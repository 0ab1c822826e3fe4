/*
 * Resolves a style record for a native ad from the ad extension's theme style, the chosen theme
 * and the resolve result.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.internal.StyleRecord
import com.naver.gfpsdk.internal.ThemeStyle
import com.naver.gfpsdk.internal.model.AdExtension
import com.naver.gfpsdk.provider.NativeAdResolveResult

internal class NativeAdBinder(
    private val ext: AdExtension?,
    private val theme: GfpTheme,
    private val resolveResult: NativeAdResolveResult
) {

    fun createBinding(context: Context): StyleRecord? {
        // A missing extension or a missing theme style yields null, so the caller gets no binding.
        val themeStyle = ext?.themeStyle ?: return null
        return with(ThemeStyle) { themeStyle.resolveStyleForResult(context, theme, resolveResult) }
    }
}
