/*
 * Static wrapper over PopupAdState. It reads whether the app is in the background and adds or
 * removes callbacks told of background changes. PopupAdState holds all of this state.
 */
package com.naver.ads.visibility

import com.naver.ads.internal.PopupAdState

object BackgroundDetector {

    interface BackgroundStateChangeCallback {
        fun onBackgroundStateChanged(isBackground: Boolean)
    }

    @JvmStatic
    val isInBackground
        get() = PopupAdState.isInBackground()

    @JvmStatic
    fun addCallback(callback: BackgroundStateChangeCallback) {
        PopupAdState.addCallback(callback)
    }

    @JvmStatic
    fun removeCallback(callback: BackgroundStateChangeCallback) {
        PopupAdState.removeCallback(callback)
    }
}
