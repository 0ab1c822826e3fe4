/*
 * Maps a theme to dark or light: every ResolvedTheme resolves to itself, and isDarkMode reads the
 * device's night mode only for SYSTEM.
 */
package com.naver.gfpsdk

import android.content.Context
import android.content.res.Configuration

/** The colour theme an ad is drawn in; SYSTEM follows the device's night mode. */
interface GfpTheme {
    val resolvedTheme: ResolvedTheme
}

enum class ResolvedTheme : GfpTheme {
    LIGHT, DARK, SYSTEM;

    override val resolvedTheme: ResolvedTheme get() = this
}

fun ResolvedTheme.isDarkMode(context: Context): Boolean = when (this) {
    ResolvedTheme.DARK -> true
    ResolvedTheme.LIGHT -> false
    // The night bits of uiMode are masked out first, so an undefined or NO night mode counts as
    // light.
    ResolvedTheme.SYSTEM -> context.resources.configuration.uiMode and
        Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
}

@JvmName("isDarkModeOf")
fun isDarkMode(resolvedTheme: ResolvedTheme, context: Context): Boolean = resolvedTheme.isDarkMode(context)
