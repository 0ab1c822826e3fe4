package com.naver.gfpsdk

/** The reward a rewarded ad grants. */
data class GfpRewardItem(val type: String, val amount: Int)
