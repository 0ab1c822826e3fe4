/*
 * Turns the full-screen activity's broadcasts into calls on the listener. Any broadcast whose
 * channel extra differs from channelId is dropped before its action is read. That includes one
 * with no channel extra at all, since channelId is never null. Because of this, receivers for
 * different ads can register for the same actions side by side.
 */
package com.naver.gfpsdk.internal.provider

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import com.naver.gfpsdk.internal.provider.fullscreen.FullScreenActivity

/**
 * Carries the full-screen activity's events (the [FullscreenEvent] actions) to [listener]; only
 * the broadcasts sent on [channelId] are taken, so each loaded ad hears its own activity alone.
 */
internal class PopupAdState(
    private val listener: FullScreenAdListener,
    private val channelId: String,
) : BroadcastReceiver() {

    /**
     * These are the five actions that onReceive handles. A registration with this filter delivers
     * only these actions, so a new action needs an entry here as well as a branch below.
     */
    val intentFilter = IntentFilter().apply {
        addAction(FullscreenEvent.READY_TO_SHOW)
        addAction(FullscreenEvent.SHOWN)
        addAction(FullscreenEvent.HIDDEN)
        addAction(FullscreenEvent.DESTROY)
        addAction(FullscreenEvent.CONFIG_CHANGE)
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getStringExtra(FullScreenActivity.KEY_CHANNEL_ID) != channelId) return
        when (intent.action) {
            FullscreenEvent.READY_TO_SHOW -> listener.onAdReadyToStart()
            FullscreenEvent.SHOWN -> listener.onAdShown()
            FullscreenEvent.HIDDEN -> listener.onAdHidden()
            FullscreenEvent.DESTROY -> listener.onAdDestroyed()
            // If the broadcast has no configuration extra, the cast yields null and the listener
            // gets null.
            FullscreenEvent.CONFIG_CHANGE -> listener.onConfigurationChanged(
                @Suppress("DEPRECATION")
                intent.getParcelableExtra(FullScreenActivity.KEY_CONFIGURATION) as Configuration?
            )
        }
    }
}
