/*
 * Requests a splash ad for the cached unit. When the reply has no error, a non-empty id and a
 * creative that parses as a URL, it starts downloading the creative and commits the unit id,
 * creative and id to preferences. Any other outcome launches ClearSplashPrefsTask so stale values
 * are removed.
 */
package app.splash

import androidx.core.content.edit
import app.core.AdropSdk
import app.graphql.RequestAdQuery
import app.network.ApiRepository
import util.CreativeDownloadTask
import java.net.URL

internal class LoadSplashCreativeTask(
    private val scope: AdropSdk,
    private val splashAd: SplashAdCache,
) {
    suspend fun run() {
        val client = scope.api.api
        val resp = client.executeCall(
            client.client.query(RequestAdQuery(ApiRepository.buildInput(splashAd.unitId)))
        )
        val adData = resp.response?.data?.requestAd
        val txId = adData?.id ?: ""
        val creativeUrl = adData?.creative ?: ""
        val valid = try {
            URL(creativeUrl)
            true
        } catch (e: Exception) {
            false
        }

        if (resp.errorCode == null && txId.isNotEmpty() && valid) {
            val app = scope.context
            // An empty url has nothing to download
            if (creativeUrl.isNotEmpty()) {
                AdropSdk.launch {
                    CreativeDownloadTask(app, creativeUrl, SplashCompleteListener).run()
                }
            }

            // Prefs are written while the download runs in its own coroutine, not after it
            // finishes.
            splashAd.prefs.edit(commit = true) {
                putString("adrop_splash_ad_unit_id", splashAd.unitId)
                putString("adrop_splash_ad_creative", creativeUrl)
                putString("adrop_splash_ad_tx_id", txId)
            }
        } else {
            AdropSdk.launch { ClearSplashPrefsTask(splashAd).run() }
        }
    }
}
