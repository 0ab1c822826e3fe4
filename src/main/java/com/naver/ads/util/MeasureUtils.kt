/*
 * Measures a view with both specs in one mode: EXACTLY forces the given size, and AT_MOST only
 * caps it.
 */
package com.naver.ads.util

import android.view.View
import android.view.View.MeasureSpec

object MeasureUtils {

    @JvmStatic
    fun measureExactly(view: View, width: Int, height: Int) = view.measure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
    )

    /**
     * The view may measure smaller than either bound.
     */
    @JvmStatic
    fun measureAtMost(view: View, width: Int, height: Int) = view.measure(
        MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
    )
}
