package com.naver.gfpsdk

/**
 * What a host hears of its rewarded ad ([GfpRewardedAdManager]); override the calls it needs.
 */
abstract class RewardedAdListener {
    open fun onAdLoaded(ad: GfpRewardedAdManager) {}

    /** The ad started playing in its full-screen activity. */
    open fun onAdStarted(ad: GfpRewardedAdManager) {}

    open fun onAdClicked(ad: GfpRewardedAdManager) {}

    /** The user earned the reward. */
    open fun onAdCompleted(ad: GfpRewardedAdManager, reward: GfpRewardItem) {}

    open fun onAdClosed(ad: GfpRewardedAdManager) {}

    /** The ad failed to load or to show. */
    open fun onError(ad: GfpRewardedAdManager, error: GfpError) {}
}
