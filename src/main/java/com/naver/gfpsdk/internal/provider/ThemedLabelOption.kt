/*
 * Answers the LabelOption queries from a fixed text, theme and LabelStyle. The getters that take a
 * context pick the dark colour when the theme resolves to dark mode for that context. They fall
 * back to the light colour when the style has no dark one. The getters without a context return
 * the stored light or dark value unchanged. Highlight, border and span queries always answer null.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.LabelOption
import com.naver.gfpsdk.internal.Labels.LabelSpan
import com.naver.gfpsdk.internal.style.LabelStyle
import com.naver.gfpsdk.isDarkMode

/** A label whose colours come from the ad's style, picked for the theme the ad is drawn in. */
internal class ThemedLabelOption(private val text: String, private val theme: GfpTheme, private val style: LabelStyle) :
    LabelOption {
    private fun dark(context: Context) = theme.resolvedTheme.isDarkMode(context)

    override fun getText() = text
    /**
     * Example: in dark mode, with textColorDark null and textColor set, the light textColor is
     * returned. If both are null, the result is null.
     */
    override fun getTextColor(context: Context) = if (dark(context)) style.textColorDark ?: style.textColor else style.textColor
    override fun getTextColor() = style.textColor
    override fun getTextColorInDarkTheme() = style.textColorDark
    override fun isBold(context: Context): Boolean? = style.bold
    override fun isBold() = style.bold
    /**
     * LabelStyle holds a single bold flag, so the same value serves both themes.
     */
    override fun isBoldInDarkTheme() = style.bold
    override fun getBgColor(context: Context) = if (dark(context)) style.bgColorDark ?: style.bgColor else style.bgColor
    override fun getBgColor() = style.bgColor
    override fun getBgColorInDarkTheme() = style.bgColorDark
    override fun getHighlightedBgColor(context: Context): Int? = null
    override fun getHighlightedBgColor(): Int? = null
    override fun getHighlightedBgColorInDarkTheme(): Int? = null
    override fun getBorderColor(context: Context): Int? = null
    override fun getBorderColor(): Int? = null
    override fun getBorderColorInDarkTheme(): Int? = null
    override fun getLabelSpans(context: Context): List<LabelSpan>? = null
    override fun getLabelSpans(): List<LabelSpan>? = null
    override fun getLabelSpansInDarkTheme(): List<LabelSpan>? = null
}
