/*
 * Bundles rewarded ad options with an optional click handler.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpRewardedAdOptions

data class RewardedAdMutableParam(
    val options: GfpRewardedAdOptions,
    val handler: ClickHandler? = null
)
