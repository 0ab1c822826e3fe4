/*
 * Converts RGBA hex strings into Android ARGB color ints.
 */
package com.naver.ads.util

import android.graphics.Color

object ColorUtils {

    /** Parses "#RRGGBBAA" (alpha last) or "#RRGGBB"; throws IllegalArgumentException otherwise. */
    @JvmStatic
    fun parseRGBAColor(color: String): Int {
        val hex = color.trim().removePrefix("#")
        require(hex.length == 6 || hex.length == 8) { "Unknown color: $color" }
        // Non-hex characters throw NumberFormatException, which is an IllegalArgumentException.
        val rgb = hex.substring(0, 6).toLong(16).toInt()
        // Example: "#FF000080" gives red with alpha 0x80; a 6-digit string is fully opaque.
        val alpha = if (hex.length == 8) hex.substring(6).toInt(16) else 0xFF
        return Color.argb(alpha, Color.red(rgb), Color.green(rgb), Color.blue(rgb))
    }
}
