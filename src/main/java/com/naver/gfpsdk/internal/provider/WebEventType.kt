/*
 * Maps web event key strings to enum constants, matching keys case-insensitively. findByKey
 * returns NOT_SUPPORTED for a null or unknown key.
 */
package com.naver.gfpsdk.internal.provider

import kotlin.jvm.JvmStatic

internal enum class WebEventType(val key: String) {
    AD_MUTE_COMPLETED("adMuteCompleted"),
    TOUCH_STARTED("touchStarted"),
    TOUCH_ENDED("touchEnded"),
    NOT_SUPPORTED("notSupported");

    companion object {
        @JvmStatic
        fun findByKey(key: String?): WebEventType {
            return values().firstOrNull { it.key.equals(key, true) } ?: NOT_SUPPORTED
        }
    }
}
