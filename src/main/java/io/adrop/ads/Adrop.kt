package io.adrop.ads

import android.app.Application
import android.util.Log
import ads.config.ConfigFetchTask
import app.core.AdropSdk

/**
 * Holds SDK-wide switches that are read back through static getters.
 */
object Adrop {
    private var _production: Boolean = false

    /** Check if Adrop is in production mode. */
    @JvmStatic
    val isProduction: Boolean get() = _production

    /**
     * Initializes the Adrop SDK.
     * @param context The application context. **Important:** Use the application context to avoid memory leaks.
     */
    fun initialize(context: Application, production: Boolean = false) {
        // Shorthand for the full overload with no target countries.
        initialize(context, production, arrayOf())
    }

    fun initialize(context: Application, production: Boolean, targetCountries: Array<String> = arrayOf()) {
        // Stored before the check so isProduction already reflects this call when the warning is
        // decided.
        _production = production
        if (!isProduction) {
            Log.w("Adrop::Adrop", "\u26a0\ufe0f !!ATTENTION!! \u26a0\ufe0f\nAdrop is not in production mode.\nPlease make sure that the Adrop SDK is set to production mode before deployment.\nLearn more: https://docs.sdk.example/fundamentals/get-started/add-sdk-to-android#initialize")
        }
        val sdk = AdropSdk
        sdk.targetsValid = AdropSdk.validateTargets(targetCountries)
        // Invalid targets skip everything below, leaving the context unset and no config fetch
        // submitted.
        if (sdk.targetsValid) {
            sdk.context = context
            val config = sdk.config
            val current = AdropSdk
            // The fetch runs on the task executor, so initialize returns before any config
            // arrives.
            current.launch { ConfigFetchTask(current, config).run() }
            sdk.config
        }
    }

    /// Get the current SDK version.
    @JvmStatic
    val sdkVersion: String
        get() = "0.6.2"
}
