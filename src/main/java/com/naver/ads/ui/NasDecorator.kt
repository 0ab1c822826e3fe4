package com.naver.ads.ui

/** The decorations of the Nas views: rounded corners (one radius or one per corner), a border and an aspect ratio. */
interface NasDecorator : AspectRatioDecorator {
    fun setCornerRadius(cornerRadius: Float)

    fun setCornerRadius(topLeft: Float, topRight: Float, bottomRight: Float, bottomLeft: Float)

    fun setBorderColor(borderColor: Int)

    fun setBorderWidth(borderWidth: Float)
}
