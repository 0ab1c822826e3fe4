package com.naver.gfpsdk.provider

import android.content.Context
import com.naver.gfpsdk.internal.InitializationResponse

/**
 * Base class for configuring a provider.
 */
abstract class ProviderConfiguration {
    internal var providerData: InitializationResponse.Provider? = null
        set(provider) {
            field = provider
        }

    /**
     * Null when there is no provider data or the value is missing. A blank value is also turned
     * into null.
     */
    val initPlaceId: String?
        get() {
            return providerData?.initPlaceId?.takeIf { it.isNotBlank() }
        }

    /**
     * Get the type of the provider.
     * @return the type of the provider.
     */
    abstract val providerType: ProviderType

    /**
     * Get the version string.
     * @return the version string.
     */
    abstract val sdkVersion: String

    /**
     * Get the startup status of the provider.
     * @return the startup status of the provider.
     */
    abstract val currentInitializationStatus: InitializationStatus

    /**
     * Each of these getters returns the adapter class for one ad type of this provider.
     */
    abstract fun getBannerAdAdapter(): Class<out GfpBannerAdAdapter>

    abstract fun getInterstitialAdAdapter(): Class<out GfpInterstitialAdAdapter>

    abstract fun getNativeAdAdapter(): Class<out GfpNativeAdAdapter>

    abstract fun getNativeSimpleAdAdapter(): Class<out GfpNativeSimpleAdAdapter>

    abstract fun getRewardedAdAdapter(): Class<out GfpRewardedAdAdapter>

    abstract fun getVideoAdAdapter(): Class<out GfpVideoAdAdapter>

    abstract fun getCombinedAdAdapter(): Class<out GfpCombinedAdAdapter>

    /**
     * Initialize the provider.
     */
    abstract fun initialize(context: Context?, initializationListener: InitializationListener? = null)

    /**
     * The listener that is called when the provider has been initialized.
     */
    interface InitializationListener {
        /**
         * This method is called when the initialization is successful.
         */
        fun onInitializationSucceeded()

        /**
         * This method is called if the initialization fails.
         * @param error string name
         */
        fun onInitializationFailed(error: String)
    }

    /**
     * Adapter initialization status
     */
    enum class InitializationStatus {
        NOT_INITIALIZE_YET, INITIALIZING, INITIALIZED, NOT_SUPPORT_INITIALIZATION
    }
}
