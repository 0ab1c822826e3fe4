/*
 * Lays its children out as a grid of equal cells. When rowCount is positive, the grid has rowCount
 * rows, capped at the child count. Otherwise it has one row per child. setExpectRowHeight must be
 * called before measuring: rowHeight starts at 0 and sets both the children's height and this
 * view's height, and the setter requests no new layout.
 */
package com.naver.gfpsdk.internal.provider.admute

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.MeasureUtils
import kotlin.math.ceil

/**
 * The ad-mute view's buttons in [rowCount] rows of equal width (one button a row when rowCount is
 * not positive), each row [setExpectRowHeight] high, a small space apart.
 */
internal class AdMuteButtonsLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ViewGroup(context, attrs, defStyleAttr) {
    private val space = DeviceUtils.dpToPixels(context, 6f)
    private var rowHeight = 0f

    var rowCount: Int = 1
        set(value) {
            field = value
            requestLayout()
        }

    fun setExpectRowHeight(height: Float) {
        rowHeight = height
    }

    /**
     * Adds the rows and the gaps between them. For example, 3 rows of 40 px with an 18 px space
     * give 3*40 + 2*18 = 156.
     */
    fun getExpectTotalHeight(rows: Int): Float = rows * rowHeight + (rows - 1) * space

    private val rows: Int get() = if (rowCount > 0) rowCount.coerceAtMost(childCount.coerceAtLeast(1)) else childCount
    /**
     * Cells per row, rounded up. For example, 5 children in 2 rows give ceil(2.5) = 3, so the
     * second row holds 2 and one cell stays empty.
     */
    private val perRow: Int get() = ceil(childCount / rows.coerceAtLeast(1).toFloat()).toInt().coerceAtLeast(1)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Subtracts the gaps between cells first, then splits the rest of the width evenly among
        // the cells of a row.
        val childWidth = (width - (perRow - 1) * space) / perRow
        for (i in 0 until childCount) MeasureUtils.measureExactly(getChildAt(i), childWidth, rowHeight.toInt())
        setMeasuredDimension(width, getExpectTotalHeight(rows).toInt().coerceAtLeast(0))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val x = (i % perRow) * (child.measuredWidth + space)
            val y = (i / perRow) * (rowHeight.toInt() + space)
            child.layout(x, y, x + child.measuredWidth, y + child.measuredHeight)
        }
    }
}
