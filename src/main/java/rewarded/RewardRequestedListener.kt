package rewarded

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/** The creative's reward(type, amount): the ad is complete and the reward goes to the host. */
internal class RewardRequestedListener(private val activity: AdropRewardedAdActivity) : (Int, Int) -> Unit {
    override fun invoke(type: Int, amount: Int) {
        activity.isCompleted = true
        AdropRewardedAdActivity.sendEarnReward(activity, type, amount)
    }
}
