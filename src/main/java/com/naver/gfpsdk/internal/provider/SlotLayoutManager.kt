/*
 * Computes pixel sizes for a grid of ad slots laid out in spans, either fitting a given width or a
 * given height, depending on orientation and the available space. calculateItemSizes picks between
 * the width-driven calculateSizesForWidth and the height-driven computeSizesForHeight, and both
 * store their result in itemSizes. measureRequiredHeight predicts the container height for a
 * width. Every path reads per-item aspect ratios through getAspectRatio, which caches slot cases
 * per position and drops them whenever the parent's measured size changes. Span layout facts such
 * as span counts, groups and indices come from the SpanLayoutHelper base.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Rect
import android.util.SizeF
import android.util.SparseArray
import android.view.ViewGroup
import com.naver.ads.util.DeviceUtils
import com.naver.gfpsdk.internal.FixedSizeSlots
import com.naver.gfpsdk.internal.Orientation
import com.naver.gfpsdk.internal.SlotsType
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotNativeTemplateView
import java.lang.ref.WeakReference

/**
 * Holds the parent only through a weak reference, so the manager does not keep the view alive, and
 * aspect-ratio lookups fall back to sizeInfo once the parent is gone.
 */
@Suppress("LargeClass", "LongParameterList", "ReturnCount", "TooManyFunctions")
internal class SlotLayoutManager(
    viewGroup: ViewGroup,
    private val slotsType: SlotsType,
    items: List<ResolvedAdForTemplate>,
) : SpanLayoutHelper<ResolvedAdForTemplate>(slotsType.config, items) {

    /**
     * Doubles as the cache key for cachedSlots: getAspectRatio rewrites it as
     * "measuredWidth-measuredHeight" and clears the cache whenever the two differ.
     */
    var sizeKey: String? = null
        private set

    private val viewGroupRef = WeakReference(viewGroup)
    /**
     * Stays null until computeSizesForHeight or calculateSizesForWidth has run once; after that it
     * holds the most recent result.
     */
    private var itemSizes: List<SizeF>? = null
    private val appContext: Context = viewGroup.context.applicationContext
    private val columnSpacing = slotsType.a(viewGroup.context)
    private val rowSpacing = slotsType.b(viewGroup.context)
    /**
     * When true, calculateItemSizes and measureRequiredHeight ignore the expected/max height
     * comparison and size from the orientation's fixed axis.
     */
    private val fixedSizeMode = renderingOptions is FixedSizeSlots
    /**
     * Keyed by item position; it is only valid for the sizeKey it was filled under.
     */
    private val cachedSlots = SparseArray<SlotNativeTemplateView.AspectRatioCase>(items.size)
    /**
     * Built from each item's slot case in dp, scaled by its span size; items whose case cannot be
     * created get a 0x0 size here.
     */
    private val sizeInfo: SpanSizeCalculator = SpanSizeCalculator(
        renderingOptions,
        items.mapIndexed { index, resolvedAd ->
            val spanSize = getSpanSizeOf(index)
            resolvedAd.createAspectRatioCase(
                viewGroup,
                index
            )?.run {
                SizeF(
                    spanSize * widthInDp,
                    spanSize * heightInDp
                )
            } ?: SizeF(0f, 0f)
        }
    )

    /**
     * Setting a value that differs from the parent's current measured key makes the next
     * getAspectRatio call clear cachedSlots.
     */
    fun setSizeKey(sizeKey: String?) {
        this.sizeKey = sizeKey
    }

    fun getSlotsType(): SlotsType = slotsType

    val orientation: Orientation get() = sizeConfig

    /**
     * Solves for the base cell size that makes all rows or columns fit totalHeight, then derives
     * each item's size from its span size and aspect ratio.
     */
    fun computeSizesForHeight(totalHeight: Int, richMediaPaddingInDp: Rect): List<SizeF> {
        return when (sizeConfig) {
            Orientation.VERTICAL -> {
                // Ratios are scaled by 1000 and truncated to Long, so they can share an integer
                // common multiple; this needs at least one span group and non-zero scaled ratios.
                val lcmValue = lcmOfAll(
                    (0 until spanGroupCount).map { spanGroup ->
                        (getAspectRatio(findPositionBySpanGroup(spanGroup)) * 1000).toLong()
                    }
                )
                var offsetTotal = 0L
                var sumRatios = 0L
                (0 until spanGroupCount).forEach { spanGroup ->
                    val position = findPositionBySpanGroup(spanGroup)
                    val spanSize = getSpanSizeOf(position)
                    // With weight lcm/ratio, each group's contribution becomes a pure integer. For
                    // example, one group with ratio 2.0 gives lcm 2000, scaledRatio 1 and weight
                    // 1000.
                    val scaledRatio = lcmValue / (getAspectRatio(position) * 1000).toLong()
                    val spacing =
                        if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                            val richMediaPaddingDp =
                                richMediaPaddingInDp.left +
                                richMediaPaddingInDp.right
                            // Integer division spreads the rich-media horizontal padding across
                            // the spans of a full-span group.
                            DeviceUtils.dpToPixels(appContext, richMediaPaddingDp) / spanCount
                        } else {
                            0
                        }
                    val weight = 1000 * scaledRatio
                    offsetTotal += ((spanSize - 1) * columnSpacing - spacing * spanSize) * weight
                    sumRatios += weight * spanSize
                }

                // Continuing the single-group example: (2000 * H - 0) / 1000 = 2H is the base
                // width. With ratio 2.0, the item then ends up 2H wide and H tall, exactly filling
                // the height.
                val itemHeightInPx =
                    ((lcmValue * (totalHeight - (spanGroupCount - 1) * rowSpacing) - offsetTotal) / sumRatios.toFloat())

                (0 until itemCount).map { itemPosition ->
                    val spanSize = getSpanSizeOf(itemPosition)
                    val aspectRatio = getAspectRatio(itemPosition)
                    val spanGroup = getSpanGroupIndex(itemPosition)
                    // In full-span groups, the padding is taken out of the base width before it is
                    // multiplied back up by spanSize.
                    val spacing = if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                        val richMediaPaddingDp =
                            richMediaPaddingInDp.left + richMediaPaddingInDp.right
                        (
                                spanCount * itemHeightInPx -
                                        DeviceUtils.dpToPixels(appContext, richMediaPaddingDp)
                                ) / spanCount
                    } else {
                        itemHeightInPx
                    }
                    // Cell width is spanSize base cells plus the column gaps between them.
                    val cellInPx = spanSize * spacing + columnSpacing * (spanSize - 1)
                    SizeF(cellInPx, cellInPx / aspectRatio)
                }
            }

            Orientation.HORIZONTAL -> (0 until itemCount).map { itemPosition ->
                val spanIndex = getSpanIndex(itemPosition)
                val spanSize = getSpanSizeOf(itemPosition)
                val spanGroup = getSpanGroupIndex(itemPosition)
                val aspectRatio = getAspectRatio(itemPosition)
                val richMediaPaddingDp =
                    richMediaPaddingInDp.top + richMediaPaddingInDp.bottom
                val richMediaPadding = if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                    DeviceUtils.dpToPixels(appContext, richMediaPaddingDp)
                } else {
                    0
                }
                // Items covering every span take the whole height with no padding or gap
                // deduction.
                val cellSizeInPx = if (spanSize == spanCount) {
                    totalHeight.toFloat()
                } else {
                    // Boundaries spread leftover pixels across spans. The per-span share of the
                    // row gaps is then subtracted so that all spans in a column sum to the height.
                    val boundaries = computeSpanBoundaries(totalHeight - richMediaPadding)
                    boundaries[spanIndex + spanSize] -
                            boundaries[spanIndex] -
                            ((spanCount - 1) * rowSpacing).toFloat() / spanCount
                }
                SizeF(cellSizeInPx * aspectRatio, cellSizeInPx)
            }
        }.also { itemSizes = it }
    }

    fun getItemSizes() = itemSizes

    fun getSizeInfo(): SpanSizeCalculator = sizeInfo

    /**
     * Maps HORIZONTAL to 0 and VERTICAL to 1.
     */
    fun getOrientationIndex(): Int {
        return when (sizeConfig) {
            Orientation.HORIZONTAL -> 0
            Orientation.VERTICAL -> 1
        }
    }

    fun getColumnSpacing(): Int = columnSpacing

    fun getRowSpacing(): Int = rowSpacing

    /**
     * Returns the parent height needed to show all items at maxWidth, including the parent's
     * vertical padding and the row gaps between lines.
     */
    fun measureRequiredHeight(
        parent: ViewGroup,
        maxWidth: Int,
        maxHeight: Int,
        richMediaPaddingInDp: Rect,
    ): Int {
        val paddingHorizontal = parent.paddingLeft + parent.paddingRight
        val paddingVertical = parent.paddingTop + parent.paddingBottom
        val availableWidth = maxWidth - paddingHorizontal
        val lineCount: Int
        var measuredHeight = when (sizeConfig) {
            Orientation.VERTICAL -> {
                lineCount = spanGroupCount
                // Each span group contributes the height of its first item: the cell width from
                // the span boundaries, divided by that item's aspect ratio.
                val cellSizes = (0 until spanGroupCount).map { spanGroup ->
                    val position = findPositionBySpanGroup(spanGroup)
                    val spanIndex = getSpanIndex(position)
                    val spanSize = getSpanSizeOf(position)
                    val richMediaPadding = if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                        DeviceUtils.dpToPixels(
                            appContext,
                            richMediaPaddingInDp.left + richMediaPaddingInDp.right
                        )
                    } else {
                        0
                    }
                    val boundaries = computeSpanBoundaries(availableWidth - richMediaPadding)
                    if (spanSize == spanCount) {
                        availableWidth.toFloat()
                    } else {
                        boundaries[spanIndex + spanSize] -
                                boundaries[spanIndex] -
                                ((spanCount - 1) * columnSpacing).toFloat() / spanCount
                    }.run {
                        (this / getAspectRatio(position)).toInt()
                    }
                }
                cellSizes.sum()
            }

            Orientation.HORIZONTAL -> {
                lineCount = spanCount
                if (fixedSizeMode) {
                    val cellHeight = DeviceUtils.dpToPixels(appContext, getSizeInfo().getCellLength())
                    // Uses maxHeight only when it is positive and smaller than the fixed cell
                    // height. For example, with a cell height of 300, maxHeight 200 gives 200,
                    // while -1 or 500 gives 300.
                    if (maxHeight !in 1..<cellHeight) {
                        cellHeight
                    } else {
                        maxHeight
                    }
                } else {
                    // This is the same width equation as calculateSizesForWidth. It yields the
                    // height of one span cell, which is then multiplied by spanCount for the full
                    // strip.
                    var sumA = 0f
                    var sumB = 0f
                    (0 until spanGroupCount).forEach { spanGroup ->
                        val position = findPositionBySpanGroup(spanGroup)
                        val size =
                            getSpanSizeOf(position)
                        val weight = getAspectRatio(position)
                        sumA += ((size - 1) * rowSpacing -
                                size *
                                (
                                        if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                                            DeviceUtils.dpToPixels(
                                                appContext,
                                                richMediaPaddingInDp.top + richMediaPaddingInDp.bottom
                                            ) / spanCount
                                        } else {
                                            0
                                        }
                                        )
                                ) *
                                weight
                        sumB += size * weight
                    }
                    ((availableWidth - (spanGroupCount - 1) * columnSpacing - sumA) / sumB * spanCount)
                        .toInt()
                }
            }
        }
        measuredHeight += paddingVertical
        // lineCount is the group count for VERTICAL and the span count for HORIZONTAL, so this
        // adds one gap between each pair of lines.
        measuredHeight += (lineCount - 1) * rowSpacing
        return measuredHeight
    }

    // Splits totalSpace into spanCount parts, spreading the remainder evenly; returns cumulative bounds.
    internal fun computeSpanBoundaries(totalSpace: Int): List<Int> {
        val bounds = MutableList(spanCount + 1) { 0 }
        // Odd totals lose one pixel before splitting, so the last boundary is always even.
        val adjusted = if (totalSpace % 2 == 0) totalSpace else totalSpace - 1
        val base = (adjusted.toFloat() / spanCount).toInt()
        val remainder = adjusted % spanCount
        var errorAccum = 0
        var current = 0

        // Error accumulation gives the remainder pixels to evenly spaced spans. With 10 over 4
        // spans: base 2, remainder 2, bounds [0,2,5,7,10]. With 101 over 3: adjusted 100, bounds
        // [0,33,66,100].
        for (i in 1..spanCount) {
            errorAccum += remainder
            val extra = if (errorAccum > 0 &&
                spanCount - errorAccum < remainder
            ) {
                errorAccum -= spanCount
                1
            } else 0

            current += base + extra
            bounds[i] = current
        }

        return bounds
    }

    /**
     * Divides the calculator's length for the item's span, or for its group, by spanSize to get
     * the length of a single cell.
     */
    fun getCellSizeAt(position: Int): Float {
        val spanSize = getSpanSizeOf(position)
        val spanGroup = getSpanGroupIndex(position)
        return when (sizeConfig) {
            Orientation.HORIZONTAL -> sizeInfo.getSpanLength(
                spanSize
            )

            Orientation.VERTICAL -> sizeInfo.getGroupSize(spanGroup)
        } / spanSize
    }

    /**
     * Synchronized because it mutates sizeKey and cachedSlots. Templates for which f() is false
     * never use the cache and read the ratio from sizeInfo directly.
     */
    @Synchronized
    fun getAspectRatio(position: Int): Float {
        if (items[position].template.f().not()) {
            return sizeInfo.getSpanRatio(position)
        }
        val viewGroup = viewGroupRef.get()
        // If the parent has been collected, the key becomes "null-null" and no new slot cases are
        // created.
        val key = "${viewGroup?.measuredWidth}-${viewGroup?.measuredHeight}"
        if (key != sizeKey) {
            sizeKey = key
            cachedSlots.clear()
        }
        val cachedSlot = if (cachedSlots.indexOfKey(position) >= 0) {
            cachedSlots.get(position)
        } else {
            // A null case is not stored, so that position is retried on the next call instead of
            // being remembered as a failure.
            viewGroup?.let {
                items[position].createAspectRatioCase(it, position)?.also { reserved ->
                    cachedSlots.append(position, reserved)
                }
            }
        }
        return if (cachedSlot != null) {
            // Ratio is width over height, so values above 1 mean a wide slot.
            cachedSlot.widthInDp / cachedSlot.heightInDp
        } else {
            // calculation failed
            sizeInfo.getSpanRatio(position)
        }
    }

    /**
     * Only reads the cache and never creates cases. It returns null for positions not yet filled
     * under the current sizeKey.
     */
    @Synchronized
    fun getCachedSlot(position: Int): SlotNativeTemplateView.AspectRatioCase? {
        return if (cachedSlots.indexOfKey(position) >= 0) {
            cachedSlots.get(position)
        } else {
            null
        }
    }

    fun lcm(a: Long, b: Long): Long {
        // Dividing before multiplying keeps the intermediate product smaller.
        return a * (b / gcd(a, b))
    }

    fun gcd(a: Long, b: Long): Long {
        // Euclid's algorithm, recursing on the remainder until it divides evenly; b must be
        // non-zero.
        return if (a % b != 0L) gcd(b, a % b) else b
    }

    fun lcmOfAll(input: List<Long>): Long {
        // input must be non-empty; a single element is returned unchanged.
        var result = input[0]
        for (i in 1..<input.size) {
            result = lcm(result, input[i])
        }
        return result
    }

    /**
     * Heights of -1 mean unbounded. In non-fixed mode, the width-driven layout is kept while its
     * expected height fits maxHeight; otherwise the layout is recomputed to fit maxHeight.
     */
    fun calculateItemSizes(
        parent: ViewGroup,
        maxWidth: Int,
        maxHeight: Int,
        expectedHeight: Int,
        richMediaPaddingInDp: Rect,
    ): List<SizeF> {
        val paddingHorizontal = parent.paddingLeft + parent.paddingRight
        val paddingVertical = parent.paddingTop + parent.paddingBottom
        return when {
            fixedSizeMode -> {
                when (sizeConfig) {
                    Orientation.HORIZONTAL -> {
                        // In fixed mode, an unbounded maxHeight falls back to expectedHeight; the
                        // parent's vertical padding is then removed from whichever height is used.
                        var effectiveHeight = if (maxHeight == -1) {
                            expectedHeight
                        } else {
                            maxHeight
                        }
                        effectiveHeight -= paddingVertical
                        computeSizesForHeight(effectiveHeight, richMediaPaddingInDp)
                    }

                    Orientation.VERTICAL ->
                        calculateSizesForWidth(maxWidth - paddingHorizontal, richMediaPaddingInDp)
                }
            }

            maxHeight == -1 || expectedHeight <= maxHeight -> {
                calculateSizesForWidth(maxWidth - paddingHorizontal, richMediaPaddingInDp)
            }

            else -> {
                val effectiveHeight = maxHeight - paddingVertical
                computeSizesForHeight(effectiveHeight, richMediaPaddingInDp)
            }
        }
    }

    /**
     * Width-driven counterpart of computeSizesForHeight: HORIZONTAL solves one linear equation for
     * the base cell height, and VERTICAL splits the width across spans directly.
     */
    fun calculateSizesForWidth(totalWidth: Int, richMediaPaddingInDp: Rect): List<SizeF> {
        return when (sizeConfig) {
            Orientation.HORIZONTAL -> {
                var sumA = 0f
                var sumB = 0f
                (0 until spanGroupCount).forEach { spanGroup ->
                    val position = findPositionBySpanGroup(spanGroup)
                    val size = getSpanSizeOf(position)
                    val aspectRatio = getAspectRatio(position)
                    val spacing = if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                        DeviceUtils.dpToPixels(
                            appContext,
                            richMediaPaddingInDp.top + richMediaPaddingInDp.bottom
                        ) / spanCount
                    } else {
                        0
                    }
                    // { A -> (n-1) * S - n * D, B -> n * W }
                    // W = (Content Width - (N - 1) * S - sum(A)) / sum(B)
                    sumA += ((size - 1) * rowSpacing - size * spacing) * aspectRatio
                    sumB += size * aspectRatio
                }
                // For example, with one group, span 1, ratio 2, no gaps and width 400: sumA is 0
                // and sumB is 2, so the cell height is 200 and the item size is 400x200.
                val cellSizeInPx =
                    (totalWidth - (spanGroupCount - 1) * columnSpacing - sumA) / sumB
                (0 until itemCount).map { itemPosition ->
                    val spanSize = getSpanSizeOf(itemPosition)
                    val aspectRatio = getAspectRatio(itemPosition)
                    val spanGroup = getSpanGroupIndex(itemPosition)
                    val spacing = if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                        val richMediaPaddingDp =
                            richMediaPaddingInDp.top + richMediaPaddingInDp.bottom
                        (
                                spanCount * cellSizeInPx -
                                        DeviceUtils.dpToPixels(appContext, richMediaPaddingDp)
                                ) / spanCount
                    } else {
                        cellSizeInPx
                    }
                    // Cell height is spanSize base cells plus the row gaps between them; the width
                    // follows from the aspect ratio.
                    val cellInPx = spanSize * spacing + rowSpacing * (spanSize - 1)
                    SizeF(cellInPx * aspectRatio, cellInPx)
                }
            }

            Orientation.VERTICAL -> {
                (0 until itemCount).map { itemPosition ->
                    val spanIndex = getSpanIndex(itemPosition)
                    val spanSize = getSpanSizeOf(itemPosition)
                    val spanGroup = getSpanGroupIndex(itemPosition)
                    val aspectRatio = getAspectRatio(itemPosition)
                    val richMediaPadding = if (renderingOptions.isFullSpanForGroup(spanGroup)) {
                        DeviceUtils.dpToPixels(
                            appContext,
                            richMediaPaddingInDp.left + richMediaPaddingInDp.right
                        )
                    } else {
                        0
                    }
                    val boundaries = computeSpanBoundaries(totalWidth - richMediaPadding)
                    // A full-width item uses totalWidth as is; narrower items use their share of
                    // the boundaries minus their part of the column gaps.
                    val cellSizeInPx = if (spanSize == spanCount) {
                        totalWidth.toFloat()
                    } else {
                        boundaries[spanIndex + spanSize] -
                                boundaries[spanIndex] -
                                ((spanCount - 1) * columnSpacing).toFloat() / spanCount
                    }
                    SizeF(cellSizeInPx, cellSizeInPx / aspectRatio)
                }
            }
        }.also { itemSizes = it }
    }

    companion object {
        @JvmStatic
        fun doNothing() {}

        @JvmStatic
        fun doNothingAlt() {}
    }
}
