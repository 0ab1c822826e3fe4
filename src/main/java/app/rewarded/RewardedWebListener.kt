package app.rewarded

import app.core.AdropSdk
import app.mraid.MraidController
import java.lang.ref.WeakReference

/**
 * The rewarded creative's bridge: open(url) and close() as for an interstitial, reward(type,
 * amount) and mute(muted) to the view's listeners, on the main thread.
 */
internal class RewardedWebListener(private val viewRef: WeakReference<RewardedWebView>) : MraidController() {
    override fun open(url: String) {
        viewRef.get()?.requestClick(url)
    }

    override fun close() {
        viewRef.get()?.requestClose()
    }

    override fun reward(type: Int, amount: Int) {
        AdropSdk.mainExecutor.execute { viewRef.get()?.onRewardRequestedListener?.invoke(type, amount) }
    }

    override fun mute(muted: Boolean) {
        AdropSdk.mainExecutor.execute { viewRef.get()?.onMuteRequestedListener?.invoke(muted) }
    }
}
