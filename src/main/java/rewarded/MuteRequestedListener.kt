package rewarded

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/** The creative's mute(muted): the video's sound goes off or back on. */
internal class MuteRequestedListener(private val activity: AdropRewardedAdActivity) : (Boolean) -> Unit {
    override fun invoke(muted: Boolean) {
        activity.setMuted(muted)
    }
}
