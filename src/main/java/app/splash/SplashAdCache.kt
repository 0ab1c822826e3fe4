/*
 * Holds the saved splash ad for one unit id: transaction id, its suffix, creative and an
 * impression flag, filled by loadSavedAd from a private preferences file. Each of the three check
 * properties launches a background clear of those prefs in the case it reports. getCacheFile and
 * clearImageCache share one images folder under the app's external pictures directory.
 */
package app.splash

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import app.core.AdropSdk
import io.adrop.ads.Adrop
import java.io.File
import java.util.zip.CRC32

internal class SplashAdCache(val context: Context, val unitId: String) {

    var txId: String = ""
    var txSuffix: String = ""
    var creative: String = ""
    var impressionSent: Boolean = false

    val isLoadable: Boolean
        get() {
            // True only in production, while the fetched config is inactive, for a non-test unit
            // id; the saved prefs are cleared in exactly that case.
            val result = Adrop.isProduction && !AdropSdk.config
                .active && !unitId.contains("PUBLIC_TEST_UNIT_ID")
            if (result) {
                AdropSdk.launch {
                    ClearSplashPrefsTask(this@SplashAdCache).run()
                }
            }
            return result
        }

    val isUnitIdEmpty: Boolean
        get() {
            val result = unitId.isEmpty()
            if (result) {
                AdropSdk.launch {
                    ClearSplashPrefsTask(this@SplashAdCache).run()
                }
            }
            return result
        }

    val isSdkReady: Boolean
        get() {
            val sdkReady = AdropSdk.isInitialized
            if (!sdkReady) {
                AdropSdk.launch {
                    ClearSplashPrefsTask(this@SplashAdCache).run()
                }
            }
            // Returns true when the SDK is not initialized, the same case in which the saved prefs
            // are cleared.
            return !sdkReady
        }

    fun loadSavedAd() {
        // A saved ad for another unit, or none (read as ""), is discarded and the fields keep
        // their current values.
        if ((prefs.getString("adrop_splash_ad_unit_id", "") ?: "") != unitId) {
            AdropSdk.launch { ClearSplashPrefsTask(this@SplashAdCache).run() }
            return
        }
        txId = prefs.getString("adrop_splash_ad_tx_id", "") ?: ""
        // Example: txId "a:b:c_d" gives "c_d" here and txSuffix "d"; with no underscore after the
        // last colon, txSuffix is empty.
        val variableString = txId.substringAfterLast(":")
        txSuffix = variableString.substringAfter("_", "")
        creative = prefs.getString("adrop_splash_ad_creative", "") ?: ""
    }

    val prefs: SharedPreferences
        get() = this.context.getSharedPreferences("io.adrop.ads.splash_ad", Context.MODE_PRIVATE)

    fun getCacheFile(url: String): File? {
        return try {
            File(
                File(
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "images"
                ).also {
                    if (!it.exists()) {
                        it.mkdirs()
                    }
                },
                "adrop_ad_" + CRC32().also { it.update(url.toByteArray()) }.value + ".png"
            )
        } catch (e: Exception) {
            // Any exception while building the path or creating the folder yields null instead of
            // a file.
            null
        }
    }

    companion object {

        fun clearImageCache(cache: SplashAdCache) {
            try {
                val dir = File(
                    cache.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    "images"
                )
                // Only files directly in the folder are deleted, and failed deletes are ignored.
                if (dir.isDirectory) {
                    dir.listFiles()?.forEach { file ->
                        file.delete()
                    }
                }
            } catch (e: Exception) {
                // Clearing the cache is best effort
            }
        }
    }
}
