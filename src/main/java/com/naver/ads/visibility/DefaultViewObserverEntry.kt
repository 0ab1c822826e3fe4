/*
 * Immutable snapshot of one visibility measurement of a view. BASE is the all-empty entry: no
 * rect, zero area, detached, not flagged background.
 */
package com.naver.ads.visibility

import android.graphics.Rect

data class DefaultViewObserverEntry(
    override val intersectingRect: Rect?,
    override val intersectingRatio: Double,
    override val intersectingPx: Int,
    override val attached: Boolean,
    override val isFullyIntersectingCenterHorizontal: Boolean,
    override val isFullyIntersectingCenterVertical: Boolean,
    override val inBackground: Boolean
) : ViewObserverEntry {

    companion object {
        internal val BASE = DefaultViewObserverEntry(
            null,
            0.0,
            0,
            attached = false,
            isFullyIntersectingCenterHorizontal = false,
            isFullyIntersectingCenterVertical = false,
            false
        )
    }

    /**
     * Derived from the pixel area rather than the ratio, so any visible pixel counts: a 1x1
     * visible rect makes the entry intersecting.
     */
    override val isIntersecting: Boolean
        get() = intersectingPx > 0
}
