package rewarded

import androidx.media3.common.Player
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity

/** The video played to its end: the ad is complete, so Back closes it. */
internal class PlayerStateListener(private val activity: AdropRewardedAdActivity) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            activity.isCompleted = true
        }
    }
}
