/*
 * Declares how an image is turned into an ImageView for a ResolvedImage, with a listener that
 * reports a rendered image, a rendered drawable, or a failure message for that view.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.naver.gfpsdk.ResolvedImage

internal interface ImageRenderer {
    interface RenderListener {
        fun onImageRendered(imageView: ImageView)
        fun onDrawableRendered(imageView: ImageView, drawable: Drawable)
        fun onRenderFailed(imageView: ImageView, errorMessage: String)
    }

    fun createImageView(
        context: Context,
        image: ResolvedImage,
        renderListener: RenderListener
    ): ImageView
}
