/*
 * Holds one visibility entry per item of a view group and turns them into sets of item indices. An
 * index counts as fully visible only when its intersecting ratio is exactly 1.0. It counts as
 * intersecting when its entry's isIntersecting flag is set. Both scans cover indices 0 until
 * itemCount and read the list in that order.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserverEntry

internal data class ViewGroupObserverEntry(
    val itemCount: Int,
    val itemObserverEntries: List<DefaultViewObserverEntry>
) : ViewObserverEntry {

    /**
     * A partly shown item, such as one with a ratio of 0.5, is left out here but still appears in
     * getIntersectingIndices.
     */
    fun getFullyVisibleIndices(): Set<Int> {
        val fullyVisibleIndices = mutableSetOf<Int>()

        // With an itemCount of zero, both scans return an empty set.
        for (index in 0 until itemCount) {
            if (isFullyIntersecting(itemObserverEntries[index])) {
                fullyVisibleIndices.add(index)
            }
        }

        return fullyVisibleIndices
    }

    fun getIntersectingIndices(): Set<Int> {
        val intersectingIndices = mutableSetOf<Int>()

        for (index in 0 until itemCount) {
            if (isIntersecting(itemObserverEntries[index])) {
                intersectingIndices.add(index)
            }
        }

        return intersectingIndices
    }

    private fun isFullyIntersecting(viewObserverEntry: DefaultViewObserverEntry): Boolean {
        return viewObserverEntry.intersectingRatio == 1.0
    }

    private fun isIntersecting(viewObserverEntry: DefaultViewObserverEntry): Boolean {
        return viewObserverEntry.isIntersecting
    }
}
