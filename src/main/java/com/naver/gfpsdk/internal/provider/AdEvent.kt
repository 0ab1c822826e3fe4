/*
 * Describes an ad event as an AdEventType plus string key-value data, and the listener interface
 * through which such events are delivered via onAdEvent.
 */
package com.naver.gfpsdk.internal.provider

internal interface AdEvent {

    enum class AdEventType {
        AD_CLICKED,
        AD_MUTED,
        FULL_SCREEN_AD_CLOSED,
        FULL_SCREEN_AD_START,
        FULL_SCREEN_AD_IMPRESSION,
        FULL_SCREEN_AD_COMPLETE,
        MARKUP_AD_LOADED,
        MARKUP_AD_META_CHANGED,
        MARKUP_AD_RESIZED,
        MARKUP_AD_UNLOADED,
        LAZY_RENDER_MEDIA_FAILED
    }

    val type: AdEventType

    val data: Map<String, String>

    interface AdEventListener {

        fun onAdEvent(adEvent: AdEvent)
    }
}
