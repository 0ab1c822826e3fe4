package com.naver.ads.video.vast

import java.io.Serializable

/** A URL a creative names for one of its events (a `<Tracking event="...">`). */
data class Tracking(val event: TrackingEvent, val url: String) : Serializable

/** The creative events a document can name a tracker for, by their VAST names ([key]). */
enum class TrackingEvent(val key: String) {
    CREATIVE_VIEW("creativeView"),
    START("start"),
    FIRST_QUARTILE("firstQuartile"),
    MIDPOINT("midpoint"),
    THIRD_QUARTILE("thirdQuartile"),
    COMPLETE("complete"),
    MUTE("mute"),
    UNMUTE("unmute"),
    PAUSE("pause"),
    RESUME("resume"),
    REWIND("rewind"),
    SKIP("skip"),
    CLOSE_LINEAR("closeLinear"),
    CLOSE("close");

    companion object {
        @JvmStatic
        fun parse(key: String?): TrackingEvent? = values().find { it.key == key }
    }
}
