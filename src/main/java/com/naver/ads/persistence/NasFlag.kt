package com.naver.ads.persistence

import androidx.annotation.IntDef
import com.naver.ads.internal.InternalFlags

/**
 * A setting of the SDK under [key], read from the sources its get type names (bits: the host
 * manifest's application meta-data, the SDK's preferences, extras the SDK received), else
 * [defaultValue]. A put type of [PUT_TYPE_PREFERENCES] keeps a default once read, so it lasts.
 */
interface NasFlag<T> {

    val key: String

    val defaultValue: T

    val value: T

    @IntDef(flag = true, value = [GET_TYPE_METADATA, GET_TYPE_PREFERENCES, GET_TYPE_EXTRAS])
    @Retention(AnnotationRetention.SOURCE)
    annotation class GetType

    @IntDef(PUT_TYPE_NONE, PUT_TYPE_PREFERENCES)
    @Retention(AnnotationRetention.SOURCE)
    annotation class PutType

    companion object {
        const val GET_TYPE_METADATA = 1
        const val GET_TYPE_PREFERENCES = 2
        const val GET_TYPE_EXTRAS = 4
        const val PUT_TYPE_NONE = -1
        const val PUT_TYPE_PREFERENCES = 1

        @JvmStatic
        fun of(key: String, defaultValue: Boolean, @GetType getType: Int, @PutType putType: Int): NasFlag<Boolean> =
            InternalFlags.BooleanFlag(key, defaultValue, getType, putType)

        @JvmStatic
        fun of(key: String, defaultValue: String, @GetType getType: Int, @PutType putType: Int): NasFlag<String> =
            InternalFlags.StringFlag(key, defaultValue, getType, putType)

        @JvmStatic
        fun of(key: String, defaultValue: Int, @GetType getType: Int, @PutType putType: Int): NasFlag<Int> =
            com.naver.ads.internal.IntPersistentFlag(key, defaultValue, getType, putType)
    }
}
