package com.naver.gfpsdk.internal.style

import android.graphics.Color
import org.json.JSONObject

/** The colours of a label in the light and dark theme ("#RRGGBB" in the ad's JSON). */
internal data class LabelStyle(
    val textColor: Int?, val textColorDark: Int?, val bgColor: Int?, val bgColorDark: Int?, val bold: Boolean,
) {
    companion object {
        private fun JSONObject.color(key: String) = optString(key).takeIf { it.isNotBlank() }?.let(Color::parseColor)

        fun from(json: JSONObject) = LabelStyle(
            json.color("textColor"), json.color("textColorDark"), json.color("bgColor"), json.color("bgColorDark"),
            json.optBoolean("bold"),
        )
    }
}
