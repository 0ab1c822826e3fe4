/*
 * Subclasses supply initialize and internalUpdate. The ads manager sets playerEventListener, calls
 * initialize once, then calls update on each progress tick and on state changes. update walks the
 * view tree depth-first.
 */
package com.naver.ads.video.player

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.vast.ResolvedAd

/**
 * A view the ads manager lays over (or beside) the playing ad. [update] runs [internalUpdate] and
 * then updates every [Updatable] inside, so [lastState] still holds the previous state during
 * [internalUpdate]; the controls' requests go out through [dispatchEvent].
 */
abstract class ResolvedAdViewGroup(context: Context) : FrameLayout(context), Updatable {
    var lastState: VideoAdState = VideoAdState.STATE_NONE
        private set

    /**
     * Internal, so only the ads manager wires it; with none set, dispatchEvent drops the event.
     */
    internal var playerEventListener: ((PlayerEvent) -> Unit)? = null

    abstract fun initialize(
        trackingProvider: ResolvedAd,
        adsRequest: VideoAdsRequest,
        adsRenderingOptions: VideoAdsRenderingOptions
    )

    protected abstract fun internalUpdate(state: VideoAdState, adProgress: VideoProgressUpdate, muted: Boolean)

    final override fun update(state: VideoAdState, progressUpdate: VideoProgressUpdate, muted: Boolean) {
        internalUpdate(state, progressUpdate, muted)
        updateChildren(this, state, progressUpdate, muted)
        // Set last, so internalUpdate and children can compare the new state with lastState to
        // spot a transition such as PLAYING to ENDED.
        lastState = state
    }

    private fun updateChildren(group: ViewGroup, state: VideoAdState, progress: VideoProgressUpdate, muted: Boolean) {
        for (i in 0 until group.childCount) {
            val child: View = group.getChildAt(i)
            // The walk does not descend into an Updatable child, so an Updatable ViewGroup must
            // update its own Updatable children.
            if (child is Updatable) {
                child.update(state, progress, muted)
            } else if (child is ViewGroup) {
                updateChildren(child, state, progress, muted)
            }
        }
    }

    fun dispatchEvent(event: PlayerEvent) {
        playerEventListener?.invoke(event)
    }

    fun interface Factory {
        fun create(context: Context): ResolvedAdViewGroup
    }
}
