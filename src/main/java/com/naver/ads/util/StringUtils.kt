package com.naver.ads.util

object StringUtils {

    /** true only for "true" in any case. */
    @JvmStatic
    fun toTrueOrFalseBoolean(value: String?): Boolean = value.toBoolean()
}
