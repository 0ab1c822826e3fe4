/*
 * Fires a visibility callback once a view has stayed at or above a ratio for a cumulative span of
 * uptime, and fires once more when the view then stops intersecting. Each check runs
 * internalCheck, which adds the time elapsed between consecutive visible checks and clears the
 * total on any non-visible check. reset returns every field to its starting state.
 */
package com.naver.ads.internal

import android.os.SystemClock
import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserverCallback
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Context for setting visibility callback.
 */
internal class TimedVisibilityObserverContext(
    private val visibilityRatio: Double,
    private val visibilityTimeMillis: Long,
    callback: ViewObserverCallback<DefaultViewObserverEntry>
) : AbstractViewObserverContext<DefaultViewObserverEntry>(callback) {

    override val fired: AtomicBoolean = AtomicBoolean(false)

    @JvmField
    var accumulatedVisibleMillis: Long = 0

    @JvmField
    var wasVisible: Boolean = false

    @JvmField
    var visibilityFired: Boolean = false

    override var oldObserverEntry: DefaultViewObserverEntry = DefaultViewObserverEntry.BASE

    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        val currentTimeMillis = SystemClock.uptimeMillis()
        val isVisible = observerEntry.intersectingRatio >= visibilityRatio
        val previousTimeMillis = previousTimeMillis

        // Timing starts one check late unless the required time is zero. With ratio 0.5 and 1000
        // ms, visible checks at t=0, 100, 600 and 1100 go as follows: reset at 0, timestamp at
        // 100, 500 ms accumulated at 600, and firing at 1100.
        val percentPasses = wasVisible || visibilityTimeMillis == 0L

        if (percentPasses && isVisible) {
            if (previousTimeMillis != Long.MIN_VALUE) {
                accumulatedVisibleMillis += currentTimeMillis - previousTimeMillis
            }

            val timeChecks = !visibilityFired && accumulatedVisibleMillis >= visibilityTimeMillis

            if (timeChecks) {
                visibilityFired = true
                fire(observerEntry)
                fired.set(true)
            }

            this.previousTimeMillis = currentTimeMillis
        } else {
            // Restart the timer; after firing, notify once more when the view stops intersecting.
            if (visibilityFired && !observerEntry.isIntersecting) {
                visibilityFired = false
                fire(observerEntry)
                fired.set(true)
            }

            // Dropping below the ratio while still intersecting clears the timer but leaves
            // visibilityFired set. No second callback follows until the view stops intersecting
            // entirely.
            accumulatedVisibleMillis = 0
            this.previousTimeMillis = Long.MIN_VALUE
        }

        this.wasVisible = isVisible
    }

    override fun isInvalidated(): Boolean = false

    override fun reset(inBackground: Boolean) {
        super.reset(inBackground)

        oldObserverEntry = DefaultViewObserverEntry.BASE

        accumulatedVisibleMillis = 0
        previousTimeMillis = Long.MIN_VALUE

        wasVisible = false
        visibilityFired = false
    }
}
