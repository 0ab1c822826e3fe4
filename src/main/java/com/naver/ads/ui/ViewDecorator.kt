package com.naver.ads.ui

import android.graphics.Canvas

/**
 * What a view hands to its decorator: its draw and measure passes. The dispatchers call the view
 * class's super implementations, so the decorator can run them without recursing.
 */
interface ViewDecorator {
    fun draw(canvas: Canvas)

    fun dispatchDraw(canvas: Canvas)

    fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)

    fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)

    fun interface SuperOnMeasureDispatcher {
        fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    }

    fun interface SuperDrawDispatcher {
        fun draw(canvas: Canvas)
    }
}
