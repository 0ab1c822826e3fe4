/*
 * Measures how text would wrap in a TextView by building a StaticLayout off-screen with the view's
 * text settings. The TextView extensions first capture the view into TextMeasurementParams. They
 * then use the same private builder as the params extensions, so both routes agree when given
 * equal params. Line texts are cut from the built layout by each line's start and end offsets.
 * Settings newer than the running API level fall back to defaults on capture and are not applied
 * on build.
 */
package com.naver.ads.util

import android.os.Build
import android.text.Layout
import android.text.Layout.Alignment.ALIGN_NORMAL
import android.text.StaticLayout
import android.text.StaticLayout.Builder.obtain
import android.text.TextDirectionHeuristic
import android.text.TextPaint
import android.widget.TextView

object TextViewUtils {

    /**
     * A null argument, the default, measures the view's current text instead.
     */
    @JvmStatic
    fun TextView.getStaticLayout(s: CharSequence? = null): StaticLayout =
        getStaticLayout(s ?: text, toTextMeasurementParams())

    @JvmStatic
    fun TextMeasurementParams.getStaticLayout(s: CharSequence): StaticLayout =
        getStaticLayout(s, this)

    @JvmStatic
    fun TextView.getTextLines(s: CharSequence? = null): List<CharSequence> =
        getStaticLayout(s).getTextLines()

    @JvmStatic
    fun TextMeasurementParams.getTextLines(s: CharSequence): List<CharSequence> =
        getStaticLayout(s).getTextLines()

    @JvmStatic
    fun TextView.getTextLineCount(s: CharSequence? = null): Int =
        getStaticLayout(s).lineCount

    @JvmStatic
    fun TextMeasurementParams.getTextLineCount(s: CharSequence): Int =
        getStaticLayout(s).lineCount

    /**
     * Before the view has a layout, a fresh TextPaint and ALIGN_NORMAL are used, so results may
     * differ from what the view later draws.
     */
    @JvmStatic
    fun TextView.toTextMeasurementParams(): TextMeasurementParams {
        val apiLevel = Build.VERSION.SDK_INT
        // Width example: a 300px view with 16px compound padding on each side gives 268. An
        // unmeasured view gives 0 - 32, which is clamped to 0.
        return TextMeasurementParams(
            textPaint = layout?.paint ?: TextPaint(),
            alignment = layout?.alignment ?: ALIGN_NORMAL,
            // Content width: view width minus the left and right compound padding
            width = (width - compoundPaddingLeft - compoundPaddingRight).coerceAtLeast(0),
            lineSpacingExtra = lineSpacingExtra,
            lineSpacingMultiplier = lineSpacingMultiplier,
            includeFontPadding = includeFontPadding,
            breakStrategy = breakStrategy,
            hyphenationFrequency = hyphenationFrequency,
            justificationMode = if (apiLevel >= Build.VERSION_CODES.O) justificationMode else 0,
            useFallbackLineSpacing = if (apiLevel >= Build.VERSION_CODES.P) isFallbackLineSpacing else false,
            textDirectionHeuristic = if (apiLevel >= Build.VERSION_CODES.Q) textDirectionHeuristic else null,
        )
    }

    private fun getStaticLayout(text: CharSequence, params: TextMeasurementParams): StaticLayout {
        val apiLevel = Build.VERSION.SDK_INT
        // The layout spans the whole text, 0 to length, and wraps at params.width.
        val builder = obtain(text, 0, text.length, params.textPaint, params.width)
            .setAlignment(params.alignment)
            .setLineSpacing(params.lineSpacingExtra, params.lineSpacingMultiplier)
            .setIncludePad(params.includeFontPadding)
            .setBreakStrategy(params.breakStrategy)
            .setHyphenationFrequency(params.hyphenationFrequency)
        // Each newer setter is guarded by API level; on older levels the captured values are the
        // defaults anyway.
        if (apiLevel >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(params.justificationMode)
        }
        if (apiLevel >= Build.VERSION_CODES.P) {
            builder.setUseLineSpacingFromFallbacks(params.useFallbackLineSpacing)
        }
        // A null heuristic leaves the builder's own default text direction in place.
        if (apiLevel >= Build.VERSION_CODES.Q &&
            params.textDirectionHeuristic != null
        ) {
            builder.setTextDirection(params.textDirectionHeuristic)
        }
        return builder.build()
    }

    /**
     * Each line keeps the characters that ended it, so "ab\ncd" yields "ab\n" and "cd".
     */
    private fun StaticLayout.getTextLines(): List<CharSequence> =
        (0 until lineCount).map { text.subSequence(getLineStart(it), getLineEnd(it)) }

    /**
     * Can be built by hand to measure text without a view; as a data class, equal settings compare
     * equal.
     */
    data class TextMeasurementParams(
        val textPaint: TextPaint = TextPaint(),
        val alignment: Layout.Alignment = ALIGN_NORMAL,
        val width: Int = 0,
        val lineSpacingExtra: Float = 0F,
        val lineSpacingMultiplier: Float = 1F,
        val includeFontPadding: Boolean = true,
        val breakStrategy: Int = Layout.BREAK_STRATEGY_SIMPLE,
        val hyphenationFrequency: Int = Layout.HYPHENATION_FREQUENCY_NONE,
        val justificationMode: Int = Layout.JUSTIFICATION_MODE_NONE,
        val useFallbackLineSpacing: Boolean = false,
        val textDirectionHeuristic: TextDirectionHeuristic? = null,
    )
}
