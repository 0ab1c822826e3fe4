/*
 * Remeasures on each change of aspect ratio or resize mode. onMeasure starts from the size the
 * parent allows and sets one side from the ratio. A set transform is reapplied on each size
 * change, because TransformOption scales relative to the current size.
 */
package com.naver.ads.video.player

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode

/** The video's surface: sized to the video's aspect ratio by a resize mode, with an optional transform. */
class ResizableTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextureView(context, attrs) {
    /**
     * 0 means unknown; onMeasure then keeps the parent's size.
     */
    private var aspectRatio = 0f
    private var resizeMode = ResizeMode.FIT
    private var transformOption: TransformOption? = null

    fun setAspectRatio(aspectRatio: Float) {
        // Only a changed ratio triggers a layout pass.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio
            requestLayout()
        }
    }

    /** A [ResizeMode] key; an unknown one fits. */
    fun setResizeType(resizeType: Int) {
        resizeMode = ResizeMode.parse(resizeType) ?: ResizeMode.FIT
        requestLayout()
    }

    fun setTransformOption(transformOption: TransformOption) {
        this.transformOption = transformOption
        transformOption.applyTo(this)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (aspectRatio <= 0f) return
        var width = measuredWidth
        var height = measuredHeight
        // Wider than the view: FIT shrinks the height, ZOOM widens; taller: the other way round.
        val wider = height == 0 || aspectRatio > width.toFloat() / height
        // A zero height counts as wider. For example, 1080x1080 with ratio 16/9 is wider, so FIT
        // gives 1080x607 and ZOOM gives 1920x1080.
        when (resizeMode) {
            ResizeMode.FIXED_WIDTH -> height = (width / aspectRatio).toInt()
            ResizeMode.FIXED_HEIGHT -> width = (height * aspectRatio).toInt()
            ResizeMode.FIT -> if (wider) height = (width / aspectRatio).toInt() else width = (height * aspectRatio).toInt()
            ResizeMode.ZOOM -> if (wider) width = (height * aspectRatio).toInt() else height = (width / aspectRatio).toInt()
            // FILL keeps the parent's size and stretches the video to it.
            ResizeMode.FILL -> Unit
        }
        setMeasuredDimension(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Before the first layout the size is zero and applyTo does nothing, so this call is what
        // first applies the transform.
        transformOption?.applyTo(this)
    }
}
