package rewarded

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/** The creative's close(): the screen reports the close and finishes. */
internal class CloseRequestedListener(private val activity: AdropRewardedAdActivity) : () -> Unit {
    override fun invoke() {
        activity.closeAndReport()
    }
}
