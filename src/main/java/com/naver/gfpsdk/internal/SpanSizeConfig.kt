/*
 * Grid span lookup in which position 0 spans three cells and every other position spans one. Only
 * span group 1 is treated as full-span.
 */
package com.naver.gfpsdk.internal

class SpanSizeConfig(orientation: Orientation) : GridSpanLookup(orientation, mainRatio = 8f, subRatio = 11f, thresholdForMainSpanVertical = 3, reverseLayout = false) {

    override fun isFullSpanGroup(spanGroupIndex: Int): Boolean {
        return spanGroupIndex == 1
    }

    override fun getSpanSize(position: Int): Int {
        return when (position) {
            0 -> 3
            else -> 1
        }
    }
}
