/*
 * Stores an integer flag under its key, writing it with putInt and apply, and reading it from
 * SharedPreferences, a metadata Bundle or an extras Bundle, each with defaultValue as the
 * fallback.
 */
package com.naver.ads.internal

import android.content.SharedPreferences
import android.os.Bundle
import com.naver.ads.persistence.NasFlag

internal class IntPersistentFlag(
    key: String,
    defaultValue: Int,
    @NasFlag.GetType getType: Int,
    @NasFlag.PutType putType: Int
) : InternalFlags.NasFlagBase<Int>(
    key = key,
    defaultValue = defaultValue,
    getType = getType,
    putType = putType
) {
    override fun writeToPreferences(sharedPreferences: SharedPreferences, value: Int) {
        sharedPreferences.edit().putInt(key, value).apply()
    }

    override fun readFromPreferences(sharedPreferences: SharedPreferences): Int {
        // SharedPreferences.getInt throws ClassCastException if the key holds a non-int value,
        // while Bundle.getInt returns the default.
        return sharedPreferences.getInt(key, defaultValue)
    }

    override fun readFromMetadata(metadata: Bundle): Int {
        return metadata.getInt(key, defaultValue)
    }

    override fun readFromExtras(extras: Bundle): Int {
        return extras.getInt(key, defaultValue)
    }
}
