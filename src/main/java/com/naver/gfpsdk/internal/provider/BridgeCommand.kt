/*
 * Maps a command key from the web bridge to its enum entry, ignoring case; null or unknown keys
 * become NOT_SUPPORTED.
 */
package com.naver.gfpsdk.internal.provider

internal enum class BridgeCommand(val key: String) {
    RESIZE("resize"),
    EXPOSURE_CHANGE_SETTING("exposureChangeSetting"),
    AD_META_CHANGED("adMetaChanged"),
    NOT_SUPPORTED("notSupported");
    companion object {
        @JvmStatic
        fun fromKey(key: String?): BridgeCommand =
            BridgeCommand.entries.firstOrNull { it.key.equals(key, ignoreCase = true) } ?: NOT_SUPPORTED
    }
}
