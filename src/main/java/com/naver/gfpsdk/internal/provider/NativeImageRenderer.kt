/*
 * Renders an image-type native ad's main image into an NdaMediaView, with an optional blurred
 * drawable for the backdrop. render clears the media view, asks the ImageRenderer for an ImageView
 * and attaches it, while ImageLoadCallback reacts to load progress by showing a placeholder,
 * swapping in the drawable, or reporting a failure event. renderedView is shared between the
 * callback and destroy.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.naver.ads.util.Validate
import com.naver.gfpsdk.GfpMediaType
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ImageRenderer
import com.naver.gfpsdk.internal.NativeAdModels.MediaType
import com.naver.gfpsdk.internal.provider.AdEvent.AdEventType
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener

internal class NativeImageRenderer(
    resolvedAd: ResolvedAd2,
    private val imageViewFactory: ImageRenderer
) : NdaMediaRenderer(resolvedAd) {
    /**
     * Construction requires a main_image asset; the blurred variant is optional.
     */
    private val mainImage: ResolvedAdImage = Validate.checkNotNull(
        resolvedAd.getImageAsset("main_image"),
        "Main image is required."
    )

    private val mainBlurImage: ResolvedAdImage? =
        resolvedAd.getImageAsset("main_blur_image")
    private var renderedView: AdPlaceholderView? = null

    init {
        val mediaType = resolvedAd.mediaType
        // Only ads whose resolved media type is IMAGE are accepted.
        Validate.checkState(mediaType === MediaType.IMAGE, "Invalid media type. $mediaType")
    }

    override val mediaType: GfpMediaType
        get() = GfpMediaType.IMAGE

    override val playbackRatio: Float
        get() = mainImage.image.run { width.toFloat() / height.toFloat() }

    override fun getBlurDrawable(): Drawable? =
        mainBlurImage?.image?.drawable

    override fun render(
        context: Context,
        renderingOptions: RenderingOptions2,
        callback: RenderingEventListener,
    ) {
        super.render(context, renderingOptions, callback)
        val view = renderingOptions.mediaView
        // NdaMediaView keeps its inner blur layer through this call, so only earlier media views
        // are dropped.
        view.removeAllViews()
        val imageView = imageViewFactory.createImageView(
            context,
            mainImage.image,
            ImageLoadCallback(context, renderingOptions, view, callback)
        )
        imageView.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        imageView.contentDescription = imageView.resources.getString(
            R.string.gfp__ad__native_image_ad_desc
        )
        view.addView(imageView)
    }

    override fun destroy() {
        super.destroy()
        renderedView = null
    }

    inner class ImageLoadCallback(
        private val context: Context,
        private val renderingOptions: RenderingOptions2,
        private val view: NdaMediaView,
        private val callback: RenderingEventListener,
    ) : ImageRenderer.RenderListener {
        /**
         * Once the view exists, a placeholder is layered over it and remembered so the drawable
         * callback can remove it.
         */
        override fun onImageRendered(imageView: ImageView) {
            val placeholderView = AdPlaceholderView(context, renderingOptions.resolvedTheme)
            renderedView = placeholderView
            view.addView(placeholderView)
        }

        override fun onDrawableRendered(imageView: ImageView, drawable: Drawable) {
            // The placeholder is removed only if one was recorded; the drawable is then shown.
            renderedView?.let { view.removeView(it) }
            imageView.setImageDrawable(drawable)
        }

        override fun onRenderFailed(imageView: ImageView, errorMessage: String) {
            // A failed load is reported as LAZY_RENDER_MEDIA_FAILED; any placeholder already added
            // stays in place.
            callback.onAdEvent(createAdEvent(AdEventType.LAZY_RENDER_MEDIA_FAILED))
        }
    }
}
