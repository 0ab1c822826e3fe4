package com.naver.ads.video

import java.util.Locale

object TimeUtils {
    /** A playback time as "m:ss", or "h:mm:ss" from an hour on; a negative time shows as 0:00. */
    @JvmStatic
    fun convertMillisToString(millis: Long): String {
        val seconds = millis.coerceAtLeast(0L) / 1000
        val (hours, minutes) = seconds / 3600 to seconds / 60 % 60
        return if (hours > 0) {
            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
        } else {
            String.format(Locale.US, "%d:%02d", minutes, seconds % 60)
        }
    }
}
