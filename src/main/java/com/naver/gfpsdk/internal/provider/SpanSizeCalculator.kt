/*
 * Works out grid cell geometry from item sizes. During construction, computeMaxSize takes the item
 * with the largest cross-axis size and divides it by its span count to get one span unit.
 * computeOffsets then builds running offsets of span groups along the main axis from each group's
 * largest item. The getters turn these into lengths and fractions. sizeConfig chooses which
 * dimension of each item is used.
 */
package com.naver.gfpsdk.internal.provider

import android.util.SizeF
import com.naver.gfpsdk.internal.GridLayoutConfig
import com.naver.gfpsdk.internal.Orientation

internal class SpanSizeCalculator(
    renderingOptions: GridLayoutConfig,
    items: List<SizeF>,
) : SpanLayoutHelper<SizeF>(renderingOptions, items), GridSpanMetrics {

    private var maxItemSize: Float = 0F
    /**
     * Holds spanGroupCount + 1 entries. offsets[0] stays 0, and group i runs from offsets[i] to
     * offsets[i + 1].
     */
    private val offsets: MutableList<Float> = MutableList(spanGroupCount + 1) { 0F }

    init {
        computeMaxSize()
        computeOffsets()
    }

    override fun getSpanFraction(spanSize: Int): Float {
        // Reduces to spanSize / spanCount, e.g. 2 / 4 = 0.5, as long as maxItemSize is non-zero.
        return getSpanLength(spanSize) / getCellLength()
    }

    override fun getCellLength(): Float {
        return maxItemSize * spanCount
    }

    override fun getSpanLength(spanSize: Int): Float {
        return maxItemSize * spanSize
    }

    override fun getGroupSize(spanGroupIndex: Int): Float {
        return offsets[spanGroupIndex + 1] - offsets[spanGroupIndex]
    }

    override fun getGroupFraction(spanGroupIndex: Int): Float {
        return getGroupSize(spanGroupIndex) / getTotalSpan()
    }

    override fun getTotalSpan(): Float {
        return offsets[spanGroupCount] - offsets[0]
    }

    /**
     * Example: VERTICAL with widths 300 and 200, and item 0 spanning 2, gives maxItemSize = 300 /
     * 2 = 150.
     */
    private fun computeMaxSize() {
        var maxSize = 0F
        var maxIndex = 0

        items.forEachIndexed { index, item ->
            val size = when (sizeConfig) {
                Orientation.HORIZONTAL -> item.height
                Orientation.VERTICAL -> item.width
            }
            // The strict comparison keeps the first item among ties.
            if (maxSize < size) {
                maxSize = size
                maxIndex = index
            }
        }
        // size of a single span unit, taken from the largest item
        maxItemSize = maxSize / getSpanSizeOf(maxIndex)
    }

    private fun computeOffsets() {
        val maxSizes = MutableList(spanGroupCount) { 0F }
        items.forEachIndexed { index, item ->
            val spanGroupIndex = getSpanGroupIndex(index)
            val maxSize = maxSizes[spanGroupIndex]
            val size = when (sizeConfig) {
                Orientation.HORIZONTAL -> item.width
                Orientation.VERTICAL -> item.height
            }
            // Each group's length is its largest item along the main axis. Groups with no items
            // stay 0.
            if (size > maxSize) {
                maxSizes[spanGroupIndex] = size
            }
        }

        var offset = 0F
        if (maxSizes.isNotEmpty()) {
            val runningOffsets = mutableListOf(offset)
            // Example: maxSizes [100, 60] gives offsets [0, 100, 160], and getTotalSpan returns
            // 160.
            maxSizes.forEachIndexed { index, size ->
                offsets[index + 1] = offset + size
                offset += size
                runningOffsets.add(offset)
            }
        }
    }

    fun getSpanRatio(position: Int): Float {
        val spanSize = getSpanSizeOf(position)
        val spanGroupIndex = getSpanGroupIndex(position)
        return when (sizeConfig) {
            // Both branches give width over height, e.g. VERTICAL with span length 300 and group
            // height 100 gives 3.
            Orientation.HORIZONTAL -> getGroupSize(spanGroupIndex) / getSpanLength(spanSize)
            Orientation.VERTICAL -> getSpanLength(spanSize) / getGroupSize(spanGroupIndex)
        }
    }
}
