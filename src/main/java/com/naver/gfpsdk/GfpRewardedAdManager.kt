package com.naver.gfpsdk

import android.app.Activity
import android.content.Context
import com.naver.gfpsdk.internal.RewardedAdMutableParam
import com.naver.gfpsdk.internal.createAdapter
import com.naver.gfpsdk.internal.requestFirstAd
import com.naver.gfpsdk.provider.GfpRewardedAdAdapter
import com.naver.gfpsdk.provider.ProviderConfiguration
import com.naver.gfpsdk.provider.RewardedAdapterListener

/**
 * Loads and shows a rewarded ad of the host's ad unit: [loadAd] makes the ad call, creates the
 * adapter that the registered providers give for the ad's render type and has it load the ad;
 * [showAd] shows it on the host's activity. The adapter's calls reach the host's listener.
 */
class GfpRewardedAdManager @JvmOverloads constructor(
    private val context: Context,
    private val adParam: AdParam,
    private val options: GfpRewardedAdOptions = GfpRewardedAdOptions.Builder().build(),
) : RewardedAdapterListener {
    private var adListener: RewardedAdListener? = null
    private var adapter: GfpRewardedAdAdapter? = null

    fun setAdListener(listener: RewardedAdListener?) {
        adListener = listener
    }

    fun loadAd() {
        requestFirstAd(adParam, { ad, responseTimeMillis ->
            runCatching { createAdapter(context, adParam, ad, responseTimeMillis, ProviderConfiguration::getRewardedAdAdapter) }
                .onSuccess {
                    adapter?.destroy()
                    adapter = it
                    val clickHandler = options.clickHandler ?: GfpSdk.getSdkProperties().clickHandler
                    it.requestAd(RewardedAdMutableParam(options, clickHandler), this)
                }
                .onFailure { fail(GfpError(GfpErrorType.LOAD_ERROR, "GFP_NO_ADAPTER", it.message)) }
        }, ::fail)
    }

    /** Shows the loaded ad on [activity]; false (and an error to the listener) when there is none. */
    fun showAd(activity: Activity): Boolean = adapter?.takeIf { isLoaded() }?.showAd(activity)
        ?: false.also {
            fail(GfpError(GfpErrorType.REWARDED_RENDERING_ERROR, "GFP_NOT_LOADED", "No rewarded ad is loaded."))
        }

    fun isLoaded(): Boolean = adapter?.let { it.isLoaded && !it.isAdInvalidated } == true

    fun destroy() {
        adapter?.destroy()
        adapter = null
    }

    private fun fail(error: GfpError) {
        adListener?.onError(this, error)
    }

    override fun onAdLoaded(adapter: GfpRewardedAdAdapter) {
        adListener?.onAdLoaded(this)
    }

    override fun onAdStarted(adapter: GfpRewardedAdAdapter) {
        adListener?.onAdStarted(this)
    }

    override fun onAdClicked(adapter: GfpRewardedAdAdapter) {
        adListener?.onAdClicked(this)
    }

    override fun onAdCompleted(adapter: GfpRewardedAdAdapter, rewardItem: GfpRewardItem) {
        adListener?.onAdCompleted(this, rewardItem)
    }

    override fun onAdClosed(adapter: GfpRewardedAdAdapter) {
        adListener?.onAdClosed(this)
    }

    override fun onAdFailedToLoad(adapter: GfpRewardedAdAdapter, gfpError: GfpError) = fail(gfpError)

    override fun onAdFailedToShow(adapter: GfpRewardedAdAdapter, gfpError: GfpError) = fail(gfpError)
}
