/*
 * An image view that renders a ResolvedImage through a RenderListener and reports sizes scaled to
 * its displayed height. Assigning resolvedImage bumps a token. If the image already has a drawable
 * and a listener is set, the drawable goes to the listener directly. Otherwise the listener, if
 * any, gets onImageRendered and the URI is loaded asynchronously, with results dropped once a
 * newer assignment has happened. The listener must be set before the image for the direct path to
 * be taken.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.enqueue
import com.naver.ads.image.ImageRequest
import com.naver.gfpsdk.ResolvedImage
import com.naver.gfpsdk.internal.ImageRenderer.RenderListener
import kotlin.math.roundToInt

internal open class ResolvedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {
    private var renderListener: RenderListener? = null

    /**
     * Counter stamped on each assignment, so asynchronous callbacks can detect that they are
     * stale.
     */
    private var requestToken = 0

    var resolvedImage: ResolvedImage? = null
        set(value) {
            // Example: image A is set (token 1), then B (token 2). A's late response sees 1 != 2
            // and is ignored.
            val token = ++requestToken
            if (value != null) {
                val drawable = value.drawable
                val listener = renderListener
                if (drawable == null || listener == null) {
                    listener?.onImageRendered(this)
                    val imageRequest = ImageRequest(value.uri, value.densityFactor)
                    imageRequest.enqueue(object : ImageCallback {
                        override fun onResponse(imageRequest: ImageRequest, bitmap: Bitmap) {
                            if (token != requestToken) return
                            // Reads the listener at response time rather than the one captured
                            // when the request started.
                            renderListener?.onDrawableRendered(
                                this@ResolvedImageView, BitmapDrawable(context.resources, bitmap)
                            )
                        }

                        override fun onFailure(imageRequest: ImageRequest, throwable: Exception) {
                            if (token != requestToken) return
                            renderListener?.onRenderFailed(
                                this@ResolvedImageView,
                                "${throwable.message ?: "Failed to request image."}"
                            )
                        }
                    })
                } else {
                    listener.onDrawableRendered(this, drawable)
                }
            }
            // The field is stored after the listener calls above, so those synchronous callbacks
            // still see the previous image.
            field = value
        }

    /**
     * Uses the drawable's intrinsic width if there is a drawable, then the image's width, then 0.
     */
    val displayWidth: Int
        get() = drawable?.intrinsicWidth ?: resolvedImage?.width ?: 0

    val displayHeight: Int
        get() = drawable?.intrinsicHeight ?: resolvedImage?.height ?: 0

    /**
     * Example: image 100x50 shown 75 high gives a displayScale of 1.5, so the required width is
     * 150.
     */
    val requiredWidthPx: Int
        get() = resolvedImage?.let { image -> (image.width * displayScale).roundToInt() } ?: 0

    val requiredHeightPx: Int
        get() = resolvedImage?.let { image -> (image.height * displayScale).roundToInt() } ?: 0

    // ratio of the display height to the resolved image's height, or 0 without an image or height
    val displayScale: Float
        get() = resolvedImage?.let { image ->
            if (image.height == 0) 0f else displayHeight.toFloat() / image.height
        } ?: 0f

    fun setRenderListener(listener: RenderListener) {
        renderListener = listener
    }
}
