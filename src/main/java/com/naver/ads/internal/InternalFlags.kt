/*
 * Flags resolve through NasFlagBase.value. It checks the run-time extras, then the shared
 * preferences, then the manifest meta-data, each only when its bit is set in getType, and
 * otherwise falls back to the default. BooleanFlag and StringFlag supply the typed reads and the
 * write. The extras arrive through the ad SDK's listener and are guarded by this object's lock.
 */
package com.naver.ads.internal

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import com.naver.ads.persistence.NasFlag

/** The sources [NasFlag]s read from, and the flag kinds. */
internal object InternalFlags {

    private const val PREFERENCES_NAME = "com.naver.ads.flags"

    /**
     * Written by onReceivedExtras and read by value; both lock on InternalFlags, and later extras
     * overwrite earlier ones with the same key.
     */
    private val extras = Bundle()

    /** Takes settings the SDK received at run time (e.g. from its init response). */
    @Synchronized
    fun onReceivedExtras(received: Bundle) = extras.putAll(received)

    private val preferences: SharedPreferences?
        get() = ContextHolder.applicationContext?.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Read anew on each access. A missing package or absent meta-data gives null.
     */
    private val metadata: Bundle?
        get() = ContextHolder.applicationContext?.let { context ->
            runCatching {
                context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            }.getOrNull()
        }

    abstract class NasFlagBase<T>(
        override val key: String,
        override val defaultValue: T,
        @NasFlag.GetType private val getType: Int,
        @NasFlag.PutType private val putType: Int,
    ) : NasFlag<T> {

        override val value: T
            get() {
                // getType is a bit mask. With both the extras and preferences bits set, an extras
                // value wins even when the preferences also hold the key.
                if (getType and NasFlag.GET_TYPE_EXTRAS != 0) {
                    // The return inside let leaves the value getter, not just the block.
                    synchronized(InternalFlags) { extras.takeIf { it.containsKey(key) }?.let { return readFromExtras(it) } }
                }
                val preferences = preferences
                if (getType and NasFlag.GET_TYPE_PREFERENCES != 0 && preferences?.contains(key) == true) {
                    return readFromPreferences(preferences)
                }
                if (getType and NasFlag.GET_TYPE_METADATA != 0) {
                    metadata?.takeIf { it.containsKey(key) }?.let { return readFromMetadata(it) }
                }
                // Reached only when no enabled source had the key. With PUT_TYPE_PREFERENCES the
                // default is stored, so a later read with the preferences bit finds it there.
                if (putType == NasFlag.PUT_TYPE_PREFERENCES && preferences != null) {
                    writeToPreferences(preferences, defaultValue)
                }
                return defaultValue
            }

        abstract fun writeToPreferences(sharedPreferences: SharedPreferences, value: T)

        abstract fun readFromPreferences(sharedPreferences: SharedPreferences): T

        abstract fun readFromMetadata(metadata: Bundle): T

        abstract fun readFromExtras(extras: Bundle): T
    }

    class BooleanFlag(key: String, defaultValue: Boolean, getType: Int, putType: Int) :
        NasFlagBase<Boolean>(key, defaultValue, getType, putType) {

        override fun writeToPreferences(sharedPreferences: SharedPreferences, value: Boolean) =
            sharedPreferences.edit().putBoolean(key, value).apply()

        /**
         * The default matters only if the key was removed between the contains check and this
         * read.
         */
        override fun readFromPreferences(sharedPreferences: SharedPreferences) =
            sharedPreferences.getBoolean(key, defaultValue)

        override fun readFromMetadata(metadata: Bundle) = metadata.getBoolean(key, defaultValue)

        override fun readFromExtras(extras: Bundle) = extras.getBoolean(key, defaultValue)
    }

    /** A manifest value that aapt stored as a number reads as its text. */
    class StringFlag(key: String, defaultValue: String, getType: Int, putType: Int) :
        NasFlagBase<String>(key, defaultValue, getType, putType) {

        override fun writeToPreferences(sharedPreferences: SharedPreferences, value: String) =
            sharedPreferences.edit().putString(key, value).apply()

        override fun readFromPreferences(sharedPreferences: SharedPreferences) =
            sharedPreferences.getString(key, null) ?: defaultValue

        /**
         * Bundle.get returns whatever type aapt stored, so an Integer 123 becomes "123", where
         * getString would have given null.
         */
        @Suppress("DEPRECATION")
        override fun readFromMetadata(metadata: Bundle) = metadata.get(key)?.toString() ?: defaultValue

        /**
         * An extra stored as a non-String type reads as the default.
         */
        override fun readFromExtras(extras: Bundle) = extras.getString(key) ?: defaultValue
    }
}
