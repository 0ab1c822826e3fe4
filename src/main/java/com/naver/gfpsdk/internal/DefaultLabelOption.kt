/*
 * Holds a label's text plus light and dark theme styling, exposed through LabelOption getters. The
 * Context overloads always return null. The plain getters return the stored fields, which start as
 * null or false.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import com.naver.gfpsdk.LabelOption
import com.naver.gfpsdk.internal.Labels.LabelSpan

/**
 * As a data class, equals, hashCode, toString and copy use only text. Instances that differ only
 * in styling compare equal, and copy resets all styling to its defaults.
 */
data class DefaultLabelOption  constructor(private val text: String) : LabelOption {
    private var textColor: Int? = null
    private var textColorInDarkTheme: Int? = null
    private var bold: Boolean = false
    private var boldInDarkTheme: Boolean = false
    private var bgColor: Int? = null
    private var bgColorInDarkTheme: Int? = null
    private var highlightedBgColor: Int? = null
    private var highlightedBgColorInDarkTheme: Int? = null
    private var borderColor: Int? = null
    private var borderColorInDarkTheme: Int? = null
    /**
     * Light-theme spans, with labelSpansInDarkTheme as their dark-theme counterpart; both start as
     * null.
     */
    private var labelSpans: List<LabelSpan>? = null
    private var labelSpansInDarkTheme: List<LabelSpan>? = null


    override fun getText(): String = text

    override fun getTextColor(context: Context): Int? = null

    override fun getTextColor() = textColor

    override fun getTextColorInDarkTheme() = textColorInDarkTheme

    override fun isBold(context: Context): Boolean? = null

    override fun isBold() = bold

    override fun isBoldInDarkTheme() = boldInDarkTheme

    override fun getBgColor(context: Context): Int? = null

    override fun getBgColor() = bgColor

    override fun getBgColorInDarkTheme() = bgColorInDarkTheme

    override fun getHighlightedBgColor(context: Context): Int? = null

    override fun getHighlightedBgColor() = highlightedBgColor

    override fun getHighlightedBgColorInDarkTheme() = highlightedBgColorInDarkTheme

    override fun getBorderColor(context: Context): Int? = null

    override fun getBorderColor() = borderColor

    override fun getBorderColorInDarkTheme() = borderColorInDarkTheme

    override fun getLabelSpans(context: Context): List<LabelSpan>? = null

    override fun getLabelSpans() = labelSpans

    override fun getLabelSpansInDarkTheme() = labelSpansInDarkTheme

}
