/*
 * Holds a TransformOption and reapplies it on each size change, because the option scales by
 * target size over the view's current size and does nothing while the view has no size.
 */
package com.naver.ads.video.player

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

/** The thumbnail shown while the video loads, transformed as the video is. */
class TransformImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {
    private var transformOption: TransformOption? = null

    fun setTransform(transformOption: TransformOption) {
        this.transformOption = transformOption
        transformOption.applyTo(this)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        transformOption?.applyTo(this)
    }
}
