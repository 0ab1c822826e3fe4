/*
 * Supplies an ad's background color from a theme style: the default style's RGBA color, replaced
 * by the dark style's color when the theme resolves to dark mode.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.ads.util.ColorUtils
import com.naver.gfpsdk.AdStyleOption
import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.internal.ThemeStyle
import com.naver.gfpsdk.isDarkMode

internal class GfpAdStyleOption(
    private val theme: GfpTheme?,
    private val style: ThemeStyle?
) : AdStyleOption {
    override fun getBackgroundColor(context: Context): Int? {
        // A parse failure in either color turns the whole result into null, with no fallback to
        // the other color.
        return runCatching {
            var bgColor = style?.default?.bgColor?.let { ColorUtils.parseRGBAColor(it) }
            theme?.resolvedTheme?.takeIf { it.isDarkMode(context) }?.let {
                style?.dark?.bgColor?.let { bgColor = ColorUtils.parseRGBAColor(it) }
            }
            bgColor
        }.getOrNull()
    }
}
