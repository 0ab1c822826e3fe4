/*
 * Names the impression, click, error and video playback events as plain enum constants with no
 * extra data.
 */
package com.naver.gfpsdk.internal

internal enum class AdEvent2 {
    // Impression, Click
    IMPRESSION, CLICK,
    // VIDEO
    VD_FULLSCREEN, VD_NORMAL,
    // ERROR
    ERROR,
    // VIDEO
    VD_START, VD_1Q, VD_MID, VD_3Q, VD_COMPLETE, VD_PAUSE, VD_RESUME, VD_BUFFER_START, VD_BUFFER_END, VD_VOLUME_CHANGE, VD_SKIP;
}
