/*
 * One measurement of what is seen of an observed target. Each member has a default for an entry
 * that knows nothing of it: no rect, nothing seen, detached, foreground.
 */
package com.naver.ads.visibility

import android.graphics.Rect

interface ViewObserverEntry {
    val intersectingRect: Rect? get() = null
    val intersectingRatio: Double get() = 0.0
    val intersectingPx: Int get() = 0
    val attached: Boolean get() = false
    val isFullyIntersectingCenterHorizontal: Boolean get() = false
    val isFullyIntersectingCenterVertical: Boolean get() = false
    val inBackground: Boolean get() = false
    val isIntersecting: Boolean get() = false
}
