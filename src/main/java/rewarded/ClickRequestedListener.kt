package rewarded

import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/** The creative's open(url): the screen reports the click with its url. */
internal class ClickRequestedListener(private val activity: AdropRewardedAdActivity) : (String) -> Unit {
    override fun invoke(url: String) {
        AdropRewardedAdActivity.sendOpenUrl(activity, url)
    }
}
