/*
 * Maps true to 1 and false to 0.
 */
package com.naver.ads.util

object BooleanUtils {

    @JvmStatic
    fun toZeroOrOneInt(value: Boolean): Int = if (value) 1 else 0
}
