/*
 * Tracks whether the app counts as foreground: activity start and stop events keep a count of
 * started activities, and the screen state is set from outside. The app is foreground only while
 * the screen is on and an activity has started. Callbacks receive the background flag only when
 * this combined state flips, and the initial state counts as background.
 */
package com.naver.ads.internal

import android.app.Activity
import com.naver.ads.visibility.BackgroundDetector.BackgroundStateChangeCallback
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Background state detector for global visibility detection.
 */
internal object BackgroundStateDetector {
    private var activityCount = 0
    private var hasStartedActivity = false
    private var screenOn = true
    private var isForeground = false

    private val callbacks = CopyOnWriteArrayList<BackgroundStateChangeCallback>()
    fun addCallback(callback: BackgroundStateChangeCallback) {
        callbacks.add(callback)
    }

    fun removeCallback(callback: BackgroundStateChangeCallback) {
        callbacks.remove(callback)
    }

    val isBackground: Boolean
        get() = !isForeground

    fun setScreenOn(screenOn: Boolean) {
        this.screenOn = screenOn
        updateBackgroundState()
    }

    private fun notifyCallbacks(isBackground: Boolean) {
        for (callback in callbacks) {
            callback.onBackgroundStateChanged(isBackground)
        }
    }

    /**
     * A stop during a configuration change leaves hasStartedActivity true, so the restart that
     * follows (count back to 1) causes no flip and no callback.
     */
    fun onActivityStopped(activity: Activity) {
        if (activityCount > 0) {
            activityCount--
        }

        if (hasStartedActivity && activityCount == 0 && !activity.isChangingConfigurations) {
            hasStartedActivity = false
            updateBackgroundState()
        }
    }

    fun onActivityStarted(activity: Activity) {
        activityCount++
        if (!hasStartedActivity && activityCount == 1) {
            hasStartedActivity = true
            updateBackgroundState()
        }
    }

    private fun updateBackgroundState() {
        val isForeground = screenOn && hasStartedActivity
        if (isForeground != this.isForeground) {
            this.isForeground = isForeground
            notifyCallbacks(!isForeground)
        }
    }
}
