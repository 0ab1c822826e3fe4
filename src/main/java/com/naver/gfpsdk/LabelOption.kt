package com.naver.gfpsdk

import android.content.Context
import com.naver.gfpsdk.internal.Labels.LabelSpan

/**
 * The look of an ad's label: each style for the light theme, for the dark theme, and as resolved
 * for a context (null where the option leaves it to the view).
 */
interface LabelOption {
    fun getText(): String
    fun getTextColor(context: Context): Int?
    fun getTextColor(): Int?
    fun getTextColorInDarkTheme(): Int?
    fun isBold(context: Context): Boolean?
    fun isBold(): Boolean
    fun isBoldInDarkTheme(): Boolean
    fun getBgColor(context: Context): Int?
    fun getBgColor(): Int?
    fun getBgColorInDarkTheme(): Int?
    fun getHighlightedBgColor(context: Context): Int?
    fun getHighlightedBgColor(): Int?
    fun getHighlightedBgColorInDarkTheme(): Int?
    fun getBorderColor(context: Context): Int?
    fun getBorderColor(): Int?
    fun getBorderColorInDarkTheme(): Int?
    fun getLabelSpans(context: Context): List<LabelSpan>?
    fun getLabelSpans(): List<LabelSpan>?
    fun getLabelSpansInDarkTheme(): List<LabelSpan>?
}
