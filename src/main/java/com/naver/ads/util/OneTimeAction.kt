package com.naver.ads.util

import android.os.Handler

/** Runs an action once after a delay on [handler]'s thread, unless stopped first. */
class OneTimeAction(private val handler: Handler) {

    private var pending: Runnable? = null

    /** Replaces any action still waiting. */
    fun start(delayMillis: Long, action: Runnable) {
        stop()
        val runnable = Runnable {
            pending = null
            action.run()
        }
        pending = runnable
        handler.postDelayed(runnable, delayMillis)
    }

    fun stop() {
        pending?.let(handler::removeCallbacks)
        pending = null
    }
}
