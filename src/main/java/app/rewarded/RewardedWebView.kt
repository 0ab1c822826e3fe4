/*
 * Rewarded variant of the interstitial web view that installs a RewardedWebListener as its MRAID
 * controller at construction and carries reward and mute callbacks.
 */
package app.rewarded

import android.content.Context
import android.util.AttributeSet
import app.mraid.MraidController
import app.interstitial.InterstitialAdView
import java.lang.ref.WeakReference

/**
 * [InterstitialAdView] specialization for rewarded ads.
 */
class RewardedWebView(
    context: Context,
    attrs: AttributeSet?,
) : InterstitialAdView(context, attrs) {

    var onRewardRequestedListener: ((Int, Int) -> Unit)? = null
    var onMuteRequestedListener: ((Boolean) -> Unit)? = null

    init {
        _mraidController = RewardedWebListener(WeakReference(this))
    }

    /**
     * If the field was cleared, a fresh listener is returned without being stored.
     */
    override fun getController(): MraidController =
        _mraidController ?: RewardedWebListener(WeakReference(this))

    override fun reset() {
        // Callbacks are cleared before the base reset runs.
        onRewardRequestedListener = null
        onMuteRequestedListener = null
        super.reset()
    }
}
