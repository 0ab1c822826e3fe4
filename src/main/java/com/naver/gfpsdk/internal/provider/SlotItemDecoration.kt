/*
 * Spaces and sizes slot items in a RecyclerView laid out by SlotLayoutManager. For each child it
 * reads the span position and per-item sizes from the layout manager. It splits the column and row
 * spacing so that neighbours share each gap and the outer edges get none. It then overwrites the
 * child's layout width and height with its stored size.
 */
package com.naver.gfpsdk.internal.provider

import android.graphics.Rect
import android.util.SizeF
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.naver.gfpsdk.internal.Orientation

internal class SlotItemDecoration(
    private val slotGrid: SlotLayoutManager
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Reset first, so every early return leaves the item with zero offsets.
        outRect.setEmpty()

        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        // Without item sizes, no offsets are applied and the layout params stay untouched.
        val spacings = slotGrid.getItemSizes() ?: return
        /**
         * All positions
         */
        val columnSpacing = slotGrid.getColumnSpacing()
        val rowSpacing = slotGrid.getRowSpacing()
        val orientation = slotGrid.orientation
        val spanCount = slotGrid.spanCount
        val spanGroupCount = slotGrid.spanGroupCount

        /**
         * Current position
         */
        val spanIndex = slotGrid.getSpanIndex(position)
        val spanSize = slotGrid.getSpanSizeOf(position)
        val spanGroupIndex = slotGrid.getSpanGroupIndex(position)

        /**
         * Spacing
         */
        val spacing = spacings.getOrElse(position) { SizeF(0f, 0f) }

        /**
         * Offset
         */
        when (orientation) {
            Orientation.HORIZONTAL -> {
                // Horizontal: span groups run across as columns, and spans stack vertically as
                // rows.
                outRect.left = columnSpacing * spanGroupIndex / spanGroupCount
                outRect.right = columnSpacing * (spanGroupCount - (spanGroupIndex + 1)) / spanGroupCount
                outRect.top = rowSpacing * spanIndex / spanCount
                outRect.bottom = rowSpacing * (spanCount - (spanIndex + (spanSize - 1) + 1)) / spanCount
            }
            Orientation.VERTICAL -> {
                // Example: spacing 12 and spanCount 3 give offsets (0,8), (4,4) and (8,0) for span
                // indexes 0, 1 and 2, so each inner gap is 12 px. Integer division truncates any
                // remainder.
                outRect.left = columnSpacing * spanIndex / spanCount
                outRect.right = columnSpacing * (spanCount - (spanIndex + (spanSize - 1) + 1)) / spanCount
                outRect.top = rowSpacing * spanGroupIndex / spanGroupCount
                outRect.bottom = rowSpacing * (spanGroupCount - (spanGroupIndex + 1)) / spanGroupCount
            }
            else -> {}
        }

        // Float sizes truncate toward zero, so 120.9 becomes 120.
        with(view.layoutParams) {
            width = spacing.width.toInt()
            height = spacing.height.toInt()
        }
    }
}
