/*
 * Static wrapper over BackgroundStateDetector. It reads whether the app is in the background and adds or
 * removes callbacks told of background changes. BackgroundStateDetector holds all of this state.
 */
package com.naver.ads.visibility

import com.naver.ads.internal.BackgroundStateDetector

object BackgroundDetector {

    fun interface BackgroundStateChangeCallback {
        fun onBackgroundStateChanged(isBackground: Boolean)
    }

    @JvmStatic
    val isInBackground
        get() = BackgroundStateDetector.isBackground

    @JvmStatic
    fun addCallback(callback: BackgroundStateChangeCallback) {
        BackgroundStateDetector.addCallback(callback)
    }

    @JvmStatic
    fun removeCallback(callback: BackgroundStateChangeCallback) {
        BackgroundStateDetector.removeCallback(callback)
    }
}
