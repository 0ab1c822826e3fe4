package com.naver.gfpsdk.internal

import android.content.Context
import android.os.Bundle
import com.naver.ads.NasLogger
import com.naver.gfpsdk.provider.ProviderConfiguration
import com.naver.gfpsdk.provider.ProviderType
import com.naver.gfpsdk.provider.RtbProviderConfiguration

/**
 * The providers this app has: the configurations of ProviderConfiguration2 whose classes are
 * present, loaded by class name. The initialization response gives each its data (initPlaceId ...)
 * and names the provider types that must not serve (invalidProviderTypes).
 */
internal object ProviderRegistry {
    private val LOG_TAG = ProviderRegistry::class.java.simpleName

    val providerConfigurations: List<ProviderConfiguration> by lazy {
        ProviderConfiguration2.getClassNames().mapNotNull { className ->
            runCatching {
                Class.forName(className).getDeclaredConstructor().newInstance() as ProviderConfiguration
            }.getOrNull()
        }
    }

    @Volatile
    var invalidProviderTypes: Set<ProviderType> = emptySet()
        private set

    fun registerProviderTypes(providerTypes: List<ProviderType>) {
        invalidProviderTypes = providerTypes.toSet()
    }

    /** Gives each configuration the response's data of its provider type (none when it has none). */
    fun registerProviders(providers: List<InitializationResponse.Provider>) {
        providerConfigurations.forEach { configuration ->
            configuration.providerData = providers.firstOrNull { it.providerType == configuration.providerType }
        }
    }

    /** Starts each provider that got data from the initialization response. */
    fun initialize(context: Context) {
        providerConfigurations.filter { it.providerData != null }.forEach { configuration ->
            configuration.initialize(context, object : ProviderConfiguration.InitializationListener {
                override fun onInitializationSucceeded() {
                    NasLogger.i(LOG_TAG, "%s initialized.", configuration.providerType)
                }

                override fun onInitializationFailed(error: String) {
                    NasLogger.w(LOG_TAG, "%s failed to initialize: %s", configuration.providerType, error)
                }
            })
        }
    }

    /** The bidding signals of the given providers, under each provider type's name. */
    fun requestRTBSignal(context: Context, configurations: List<RtbProviderConfiguration>): Bundle = Bundle().apply {
        configurations.forEach { configuration ->
            configuration.getSignals(context)?.let { putString(configuration.providerType.name, it) }
        }
    }
}
