/*
 * Removes the stored splash unit id, transaction id and creative with a synchronous commit, then
 * clears the splash image cache.
 */
package app.splash

import androidx.core.content.edit

internal class ClearSplashPrefsTask(
    private val splashAd: SplashAdCache,
) {
    suspend fun run() {
        splashAd.prefs.edit(commit = true) {
            remove("adrop_splash_ad_unit_id")
            remove("adrop_splash_ad_tx_id")
            remove("adrop_splash_ad_creative")
        }
        SplashAdCache.clearImageCache(splashAd)
    }
}
