/*
 * Sizes an image view from two size pairs that it inherits, a required size and a display size. It
 * picks a landscape or portrait rule by comparing the display width with the display height. When
 * any of the four values is not positive, the normal ImageView measurement is used instead. The
 * nested factory builds the view for the image renderer and gives it the render listener and the
 * resolved image.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.naver.gfpsdk.ResolvedImage
import com.naver.gfpsdk.internal.ImageRenderer

internal class AspectRatioImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ResolvedImageView(context, attrs, defStyleAttr) {

    init {
        // Center crop fills the measured box and trims whatever overflows. This matters because
        // onMeasure can return a box whose ratio differs from the image's.
        scaleType = ImageView.ScaleType.CENTER_CROP
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (requiredWidthPx <= 0 || requiredHeightPx <= 0
            || displayWidth <= 0 || displayHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val initialWidth = requiredWidthPx
        val initialHeight = requiredHeightPx
        val initialDisplayWidth = displayWidth
        val initialDisplayHeight = displayHeight

        var currentWidth = initialWidth
        var currentHeight = initialHeight
        var currentDisplayWidth = initialDisplayWidth
        var currentDisplayHeight = initialDisplayHeight

        // Landscape example: required 300x100, display 600x100, height 50 and width 120 give scale
        // 0.5, a current size of 150x50 and a display width of 300. Since 120 is below 150, the
        // height becomes 120 / 3 = 40, so the result is 120x40.
        if (initialDisplayWidth >= initialDisplayHeight) { // Landscape
            if (heightSize in 1 until initialHeight) {
                // scale down both axis
                val scale = heightSize.toFloat() / initialHeight
                currentWidth = (initialWidth * scale).toInt()
                currentHeight = heightSize
                currentDisplayWidth = (initialDisplayWidth * scale).toInt()
            } else {
                // A height of zero, or one at least as large as the required height, is replaced
                // by the required height.
                heightSize = initialHeight
            }

            if (widthSize < currentWidth) {
                val aspectRatio = currentWidth.toFloat() / currentHeight
                heightSize = (widthSize / aspectRatio).toInt()
            } else if (widthSize > currentDisplayWidth) {
                widthSize = currentDisplayWidth
            }
        } else { // Portrait
            // In portrait the width spec drives the scale. An unspecified height becomes the
            // display height times that scale: width 50 over a required width of 100, with display
            // height 400, gives a height of 200.
            val scale = widthSize.toFloat() / initialWidth

            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                heightSize = (initialDisplayHeight * scale).toInt()
            } else {
                if (heightSize >= initialHeight || widthSize in 1 until initialWidth) {
                    currentWidth = widthSize
                    currentHeight = (initialHeight * scale).toInt()
                    currentDisplayHeight = (initialDisplayHeight * scale).toInt()
                }

                if (heightSize < currentHeight) {
                    val aspectRatio = currentWidth.toFloat() / currentHeight
                    widthSize = (heightSize * aspectRatio).toInt()
                } else if (heightSize > currentDisplayHeight) {
                    heightSize = currentDisplayHeight
                }
            }
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    class Factory : ImageRenderer {
        override fun createImageView(
            context: Context,
            image: ResolvedImage,
            renderListener: ImageRenderer.RenderListener
        ): ImageView {
            val view = AspectRatioImageView(context)
            view.setRenderListener(renderListener)
            view.resolvedImage = image
            return view
        }
    }
}
