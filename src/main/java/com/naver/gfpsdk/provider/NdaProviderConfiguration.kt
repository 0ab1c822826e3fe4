package com.naver.gfpsdk.provider

import android.content.Context
import com.naver.gfpsdk.GfpSdk

/**
 * The SDK's own provider (NDA), loaded by ProviderRegistry by its class name
 * (ProviderConfiguration2). Its adapters are named here by class name too, so that this
 * configuration stands before each format's adapter does; the formats it has no adapter for throw.
 */
class NdaProviderConfiguration : ProviderConfiguration() {
    override val providerType: ProviderType = ProviderType.NDA

    override val sdkVersion: String
        get() = GfpSdk.getSdkProperties().sdkVersion

    override var currentInitializationStatus: InitializationStatus = InitializationStatus.NOT_INITIALIZE_YET
        private set

    override fun getBannerAdAdapter(): Class<out GfpBannerAdAdapter> = unsupported("banner")

    override fun getInterstitialAdAdapter(): Class<out GfpInterstitialAdAdapter> = unsupported("interstitial")

    override fun getNativeAdAdapter(): Class<out GfpNativeAdAdapter> = adapter("NdaNativeAdapter")

    override fun getNativeSimpleAdAdapter(): Class<out GfpNativeSimpleAdAdapter> = adapter("NdaNativeSimpleAdapter")

    override fun getRewardedAdAdapter(): Class<out GfpRewardedAdAdapter> = adapter("NdaRewardedAdapter")

    override fun getVideoAdAdapter(): Class<out GfpVideoAdAdapter> = unsupported("video")

    override fun getCombinedAdAdapter(): Class<out GfpCombinedAdAdapter> = unsupported("combined")

    /** NDA needs no start of its own: it is ready at once. */
    override fun initialize(context: Context?, initializationListener: InitializationListener?) {
        currentInitializationStatus = InitializationStatus.INITIALIZED
        initializationListener?.onInitializationSucceeded()
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : GfpAdAdapter> adapter(simpleName: String): Class<out T> =
        Class.forName("com.naver.gfpsdk.provider.$simpleName") as Class<out T>

    private fun unsupported(format: String): Nothing =
        throw UnsupportedOperationException("NDA has no $format ad adapter.")
}
