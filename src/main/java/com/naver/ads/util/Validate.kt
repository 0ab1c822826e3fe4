/*
 * Precondition checks that throw by kind: NullPointerException for null, IllegalStateException for
 * state, IllegalArgumentException for blank or empty input. The value-checking methods return
 * their argument once it passes.
 */
package com.naver.ads.util

import android.os.Looper

object Validate {

    @JvmStatic
    @JvmOverloads
    fun <T> checkNotNull(value: T?, message: String = "Value is null."): T =
        value ?: throw NullPointerException(message)

    @JvmStatic
    @JvmOverloads
    fun checkState(expression: Boolean, message: String = "Illegal state.") {
        if (!expression) throw IllegalStateException(message)
    }

    @JvmStatic
    fun checkStringNotBlank(value: String?, message: String): String {
        // A whitespace-only string fails just like null or an empty one.
        if (value.isNullOrBlank()) throw IllegalArgumentException(message)
        return value
    }

    @JvmStatic
    fun <T : Collection<*>> checkCollectionNotEmpty(collection: T?, name: String): T {
        if (collection.isNullOrEmpty()) throw IllegalArgumentException("$name is null or empty.")
        return collection
    }

    @JvmStatic
    fun checkNotMainThread() {
        // Throws only on the main looper's thread; a thread without a looper passes.
        checkState(Looper.myLooper() != Looper.getMainLooper(), "Must not be called on the main thread.")
    }
}
