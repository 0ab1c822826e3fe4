/*
 * Wraps a private SharedPreferences file of SDK settings. Each getter reads its key again on every
 * access and falls back to a default. Each setter writes one key with commit, so the value is
 * stored before the setter returns.
 */
package app.prefs

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

internal class AdropPreferences(context: Application) {

    val prefs: SharedPreferences =
        context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)

    val appKey: String? get() = prefs.getString("adrop_appKey", null)
    val displayTag: String? get() = prefs.getString("adrop_displayTag", null)
    val displayTagMacro: String? get() = prefs.getString("adrop_displayTagMacro", null)
    /**
     * A uid that was never stored reads as an empty string, not null.
     */
    val uid: String get() = prefs.getString("adrop_uid", null) ?: ""
    val lastConfigAt: Long get() = prefs.getLong("adrop_lastConfigAt", 0L)
    /**
     * The SDK counts as active until setActive(false) has been stored.
     */
    val isActive: Boolean get() = prefs.getBoolean("adrop_active", true)

    fun setAppKey(value: String?) {
        // Passing null removes the key, so appKey reads null again afterwards.
        prefs.edit(commit = true) { putString("adrop_appKey", value) }
    }

    fun setDisplayTag(value: String) = prefs.edit(commit = true) { putString("adrop_displayTag", value) }

    fun setDisplayTagMacro(value: String) = prefs.edit(commit = true) { putString("adrop_displayTagMacro", value) }

    fun setUid(value: String) = prefs.edit(commit = true) { putString("adrop_uid", value) }

    fun setLastConfigAt(value: Long) = prefs.edit(commit = true) { putLong("adrop_lastConfigAt", value) }

    fun setActive(value: Boolean) = prefs.edit(commit = true) { putBoolean("adrop_active", value) }
}
