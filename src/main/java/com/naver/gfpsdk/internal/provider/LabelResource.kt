/*
 * Holds a keyed label's text, link and optional theme and style, and turns them into the
 * LabelOption used for display.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.LabelOption
import com.naver.gfpsdk.internal.DefaultLabelOption
import com.naver.gfpsdk.internal.AdLink
import com.naver.gfpsdk.internal.style.LabelStyle

internal data class LabelResource(
    override val key: String,
    override val link: AdLink?,
    val textValue: String,
    val theme: GfpTheme? = null,
    val style: LabelStyle? = null
) : KeyedLinkResource {

    /**
     * A themed option needs both theme and style; if either is null, the default option is built
     * from the text alone.
     */
    fun toLabelOption(): LabelOption {
        return when {
            theme == null || style == null -> DefaultLabelOption(textValue)
            else -> ThemedLabelOption(textValue, theme, style)
        }
    }
}
