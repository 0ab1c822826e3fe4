package rewarded

import androidx.media3.common.C
import androidx.media3.common.Player
import app.webview.AdWebViews
import io.adrop.ads.rewardedAd.AdropRewardedAdActivity
import java.util.TimerTask

/**
 * Once a second: the video's position and duration (ms) go to the creative, on the main thread,
 * as a call of its `window.onAdropProgress(position, duration)` when it has one.
 */
internal class ProgressTask(
    private val player: Player,
    private val activity: AdropRewardedAdActivity,
) : TimerTask() {
    override fun run() {
        activity.runOnUiThread {
            val duration = player.duration
            if (duration == C.TIME_UNSET) return@runOnUiThread
            AdWebViews.getWebView(activity.txId)?.evaluateJavascript(
                "window.onAdropProgress && window.onAdropProgress(${player.currentPosition}, $duration)", null
            )
        }
    }
}
