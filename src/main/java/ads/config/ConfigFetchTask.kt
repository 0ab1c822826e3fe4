package ads.config

import app.core.AdropSdk

/** Fetches the remote config (at most once per 30 minutes, AdConfig decides). */
internal class ConfigFetchTask(private val sdk: AdropSdk, private val config: AdConfig) {

    internal suspend fun run() {
        config.fetchRemoteConfig()
    }
}
