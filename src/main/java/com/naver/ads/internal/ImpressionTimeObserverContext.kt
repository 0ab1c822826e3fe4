/*
 * Measures how long an observed view stays continuously visible past a ratio or pixel threshold,
 * and fires once for each configured duration it reaches. Each internalCheck samples uptime,
 * decides visibility, and adds elapsed time only across consecutive visible checks. Reached
 * durations leave the pending set, so the context reports invalidated once all have fired.
 */
package com.naver.ads.internal

import android.os.SystemClock
import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ImpressionObserverCallback
import com.naver.ads.visibility.ViewObserverCallback

class ImpressionTimeObserverContext : AbstractViewObserverContext<DefaultViewObserverEntry> {

    private val visibilityRatio: Double
    private val visibilityPx: Int
    /**
     * Pending durations; entries are removed as they are reached.
     */
    private val visibilityTimesMillis: MutableSet<Long>
    private var wasVisible = false
    private var accumulatedVisibleMillis = 0L

    override var oldObserverEntry: DefaultViewObserverEntry = DefaultViewObserverEntry.BASE

    constructor(
        visibilityRatio: Double,
        visibilityTimeMillis: Set<Long>,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ) : super(callback) {
        this.visibilityRatio = visibilityRatio
        this.visibilityPx = Int.MIN_VALUE
        this.visibilityTimesMillis = visibilityTimeMillis.toNonNegativeMutableSet()
    }

    constructor(
        visibilityPx: Int,
        visibilityTimeMillis: Set<Long>,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ) : super(callback) {
        // Unused in this mode, because internalCheck branches on visibilityPx alone.
        this.visibilityRatio = Double.MIN_VALUE
        this.visibilityPx = visibilityPx
        this.visibilityTimesMillis = visibilityTimeMillis.toNonNegativeMutableSet()
    }

    private fun Set<Long>.toNonNegativeMutableSet(): MutableSet<Long> {
        // Negative durations are dropped, so input with none left starts out invalidated.
        return filter { visibilityTime ->
            visibilityTime >= 0L
        }.toMutableSet()
    }

    override fun isInvalidated(): Boolean {
        return visibilityTimesMillis.isEmpty()
    }

    override fun reset(inBackground: Boolean) {
        super.reset(inBackground)
        oldObserverEntry = DefaultViewObserverEntry.BASE
        accumulatedVisibleMillis = 0L
        // Long.MIN_VALUE marks that there is no previous sample, so the next visible check adds no
        // time.
        previousTimeMillis = Long.MIN_VALUE
        wasVisible = false
    }

    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        val currentTimeMillis = SystemClock.uptimeMillis()
        // Int.MIN_VALUE as visibilityPx means the ratio threshold is used instead of pixels
        val isVisible = if (visibilityPx == Int.MIN_VALUE) {
            observerEntry.intersectingRatio >= visibilityRatio
        } else {
            observerEntry.intersectingPx >= visibilityPx
        }

        // Unless 0 is pending, the first visible check after a hidden one only sets wasVisible,
        // and counting starts at the next check.
        if ((wasVisible || (0L in visibilityTimesMillis)) && isVisible) {
            if (previousTimeMillis != Long.MIN_VALUE) {
                accumulatedVisibleMillis += (currentTimeMillis - previousTimeMillis)
            }
            // With {0, 1000} pending, the first visible check fires {0}, and checks 600 and 500 ms
            // later reach 1100, firing {1000}.
            val waterfallVisibilityTimesMillis = visibilityTimesMillis.filter { visibilityMillis ->
                accumulatedVisibleMillis >= visibilityMillis
            }.toSet()
            if (waterfallVisibilityTimesMillis.isNotEmpty()) {
                visibilityTimesMillis.removeAll(waterfallVisibilityTimesMillis)
                fire(observerEntry)
                (observerContextCallback as? ImpressionObserverCallback<DefaultViewObserverEntry>)?.onFulfilled(
                    waterfallVisibilityTimesMillis
                )
            }
            previousTimeMillis = currentTimeMillis
        } else {
            // Any hidden check discards the progress, so durations must be reached in one unbroken
            // visible run.
            accumulatedVisibleMillis = 0L
            previousTimeMillis = Long.MIN_VALUE
        }
        wasVisible = isVisible
    }
}
