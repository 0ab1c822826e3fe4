/*
 * Declares the callbacks that native, native simple and rewarded adapters use to report back. Each
 * call passes the adapter itself, so a listener serving several adapters can tell which one is
 * reporting.
 */
package com.naver.gfpsdk.provider

import com.naver.gfpsdk.ExpandableAdEvent
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpRewardItem

/** What a native ad adapter reports to the SDK's loader. */
interface NativeAdapterListener {
    fun onAdClicked(adapter: GfpNativeAdAdapter)
    fun onAdImpression(adapter: GfpNativeAdAdapter)
    /**
     * The loaded ad arrives as a NativeNormalApi; trackView on it later binds the ad to the host's
     * view.
     */
    fun onAdLoaded(adapter: GfpNativeAdAdapter, nativeNormalApi: NativeNormalApi)
    fun onLoadError(adapter: GfpNativeAdAdapter, gfpError: GfpError)
    fun onAdMuted(adapter: GfpNativeAdAdapter)
    fun onStartError(adapter: GfpNativeAdAdapter, gfpError: GfpError)
}

/** What a native simple ad adapter reports to the SDK's loader. */
interface NativeSimpleAdapterListener {
    fun onAdClicked(adapter: GfpNativeSimpleAdAdapter)
    fun onAdImpression(adapter: GfpNativeSimpleAdAdapter)
    /**
     * The loaded ad arrives as a NativeSimpleApi; trackView on it later draws the ad in the host's
     * view.
     */
    fun onAdLoaded(adapter: GfpNativeSimpleAdAdapter, nativeSimpleApi: NativeSimpleApi)
    fun onLoadError(adapter: GfpNativeSimpleAdAdapter, gfpError: GfpError)
    fun onAdMuted(adapter: GfpNativeSimpleAdAdapter)
    fun onStartError(adapter: GfpNativeSimpleAdAdapter, gfpError: GfpError)
    fun onExpandableAdEvent(adapter: GfpNativeSimpleAdAdapter, event: ExpandableAdEvent)
}

/** What a rewarded ad adapter reports to the SDK's loader. */
interface RewardedAdapterListener {
    fun onAdClicked(adapter: GfpRewardedAdAdapter)
    fun onAdClosed(adapter: GfpRewardedAdAdapter)
    /**
     * Completion carries the GfpRewardItem along with the adapter.
     */
    fun onAdCompleted(adapter: GfpRewardedAdAdapter, rewardItem: GfpRewardItem)
    /**
     * Failures to load and failures to show come through separate calls.
     */
    fun onAdFailedToLoad(adapter: GfpRewardedAdAdapter, gfpError: GfpError)
    fun onAdFailedToShow(adapter: GfpRewardedAdAdapter, gfpError: GfpError)
    fun onAdLoaded(adapter: GfpRewardedAdAdapter)
    fun onAdStarted(adapter: GfpRewardedAdAdapter)
}
