/*
 * Precomputes, for each item, its column (span index) and row (span group) in a grid whose row
 * width and per-item span sizes come from GridLayoutConfig. The init block fills three sparse
 * arrays by running both compute methods for every position, and the getters and find methods read
 * those arrays. Both compute methods replay the same rule from position 0. A row closes when its
 * spans reach spanCount exactly, and an item that would overflow starts a new row.
 */
package com.naver.gfpsdk.internal.provider

import android.util.SparseIntArray
import com.naver.ads.util.Validate
import com.naver.gfpsdk.internal.GridLayoutConfig
import com.naver.gfpsdk.internal.Orientation

internal abstract class SpanLayoutHelper<T>(protected val renderingOptions: GridLayoutConfig, val items: List<T>) {
    private val spanIndexes = SparseIntArray()
    private val spanGroupIndexes = SparseIntArray()
    /**
     * Number of items in each span group, keyed by group index.
     */
    private val groupItemCounts = SparseIntArray()

    val itemCount: Int
    val spanGroupCount: Int
    protected val sizeConfig: Orientation
    val spanCount: Int

    init {
        itemCount = items.size
        sizeConfig = renderingOptions.orientation
        spanCount = renderingOptions.spanCount

        // An empty list is rejected here, which also keeps the spanGroupCount read below from
        // using index -1.
        Validate.checkCollectionNotEmpty(items, "items")

        for (i in items.indices) {
            val spanIndex = computeSpanIndex(i)
            val spanGroupIndex = computeSpanGroup(i)
            spanIndexes.put(i, spanIndex)
            spanGroupIndexes.put(i, spanGroupIndex)

            groupItemCounts.put(spanGroupIndex, groupItemCounts.get(spanGroupIndex, 0) + 1)
        }
        // Groups never decrease with position, so the last item's group plus 1 is the row count.
        spanGroupCount = spanGroupIndexes.get(items.size - 1) + 1
    }

    /**
     * Returns the first position with a matching span index, or -1; every row start has index 0,
     * so 0 finds position 0.
     */
    fun findPositionBySpanIndex(spanIndex: Int): Int {
        for (i in 0 until spanIndexes.size()) {
            if (spanIndexes.get(i) == spanIndex) {
                return i
            }
        }

        return -1
    }

    fun findPositionBySpanGroup(spanGroupIndex: Int): Int {
        for (i in 0..spanGroupIndexes.size()) {
            if (spanGroupIndexes.get(i) == spanGroupIndex) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns 0 for a group with no items.
     */
    fun getGroupItemCount(spanGroupIndex: Int): Int {
        return groupItemCounts.get(spanGroupIndex)
    }

    /**
     * Scans backward so the first hit is the group's last position.
     */
    fun findLastPositionOfSpanGroup(spanGroupIndex: Int): Int {
        for (i in spanGroupIndexes.size() - 1 downTo 0) {
            if (spanGroupIndexes.get(i) == spanGroupIndex) {
                return i
            }
        }
        return -1
    }

    /**
     * Returns -1 for a position outside the items.
     */
    fun getSpanGroupIndex(position: Int): Int {
        return spanGroupIndexes.get(position, -1)
    }

    fun computeSpanGroup(position: Int): Int {
        // Counts filled and wrapped rows before this position, using the same row rules as
        // computeSpanIndex. With spanCount 2 and sizes 1, 1, 2 this gives groups 0, 0, 1.
        var group = 0
        var totalSpanSize = 0
        for (i in 0 until position) {
            val spanSize = renderingOptions.getSpanSize(i)
            totalSpanSize += spanSize
            if (totalSpanSize == renderingOptions.spanCount) {
                totalSpanSize = 0
                group++
            } else if (totalSpanSize > renderingOptions.spanCount) {
                totalSpanSize = spanSize
                group++
            }
        }
        if (totalSpanSize + renderingOptions.getSpanSize(position) > renderingOptions.spanCount) {
            group++
        }
        return group
    }

    fun getSpanIndex(position: Int) = spanIndexes.get(position, -1)

    /**
     * Full-width items always sit at index 0. Example: spanCount 3 and sizes 2, 2: the second item
     * finds 2 spans used, 2 + 2 exceeds 3, so it wraps to 0.
     */
    fun computeSpanIndex(position: Int): Int {
        val spanSizeOfPosition = renderingOptions.getSpanSize(position)
        if (spanSizeOfPosition == renderingOptions.spanCount) {
            return 0
        }
        var totalSpanSize = 0
        for (i in 0 until position) {
            val spanSize = renderingOptions.getSpanSize(i)
            totalSpanSize += spanSize

            if (totalSpanSize == renderingOptions.spanCount) {
                totalSpanSize = 0
            } else if (totalSpanSize > renderingOptions.spanCount) {
                totalSpanSize = spanSize
            }
        }

        // fits in the remaining spans of the current row
        if (totalSpanSize + spanSizeOfPosition <= renderingOptions.spanCount) {
            return totalSpanSize
        } else {
            // wraps to the start of the next row
            return 0
        }
    }

    fun getSpanSizeOf(position: Int): Int {
        return renderingOptions.getSpanSize(position)
    }
}
