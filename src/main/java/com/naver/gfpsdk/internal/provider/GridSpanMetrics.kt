package com.naver.gfpsdk.internal.provider

/**
 * Spacing and size metrics of a span-based grid.
 */
internal interface GridSpanMetrics {
    /**
     * The horizontal spacing between spans of grid cells.
     */
    fun getCellLength(): Float

    /**
     * The horizontal spacing for the given span size.
     *
     * @param spanSize number of spans.
     */
    fun getSpanLength(spanSize: Int): Float

    /**
     * The vertical spacing between span groups of grid cells.
     */
    fun getTotalSpan(): Float

    /**
     * The vertical spacing for the given span group.
     *
     * @param spanGroupIndex the index of span group.
     */
    fun getGroupSize(spanGroupIndex: Int): Float

    /**
     * The horizontal width of `spanSize` grid cells.
     *
     * @param spanSize number of spans.
     */
    fun getSpanFraction(spanSize: Int): Float

    /**
     * The offset of the span group at `spanGroupIndex`.
     *
     * @param spanGroupIndex the index of span group.
     */
    fun getGroupFraction(spanGroupIndex: Int): Float
}
