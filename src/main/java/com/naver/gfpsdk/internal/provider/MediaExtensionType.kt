/*
 * Gives each rich media extension a key and maps incoming keys back to entries.
 */
package com.naver.gfpsdk.internal.provider

/**
 * Rich Media type
 */
internal enum class MediaExtensionType(val key: String) {
    MRAID("mraid"),

    GFP_TAG("gfptag"),

    GLAD_MEDIATOR("glad"),

    GLAD_AD_MUTE("gladAdMute"),

    DATA_URL("data"),

    NOT_SUPPORTED("");

    companion object {
        /**
         * Matching ignores case, so "MRAID" gives MRAID; a key that matches no entry gives
         * NOT_SUPPORTED.
         */
        @JvmStatic
        fun fromKey(mediaExtension: String): MediaExtensionType =
            values().find { it.key.equals(mediaExtension, true) } ?: NOT_SUPPORTED
    }
}
