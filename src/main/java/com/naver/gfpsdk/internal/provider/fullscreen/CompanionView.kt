/*
 * Builds the end card: an image that fills the view, with a close button in the top end corner.
 * Both report their taps through dispatchEvent. initialize loads the first companion static
 * resource it finds into the image. The close button carries the id that FullScreenActivity
 * searches for on Back, so Back produces the same Close event.
 */
package com.naver.gfpsdk.internal.provider.fullscreen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.ImageRequest
import com.naver.ads.image.enqueue
import com.naver.ads.video.VideoAdState
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.video.player.PlayerEvent
import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.gfpsdk.ext.nda.R

/**
 * The end card shown after the video: the companion's image (a click opens its click-through) and
 * a close button, since the overlay's close button is gone by then.
 */
internal class CompanionView(context: Context) : ResolvedAdViewGroup(context) {

    private val image = ImageView(context).apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        // A tap anywhere on the image view is reported as a click, including any margin left
        // around a fitted picture.
        setOnClickListener { dispatchEvent(PlayerEvent.Click) }
    }

    init {
        // The image is added first, so the close button added next is drawn above it.
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(TextView(context).apply {
            id = R.id.gfp__ad__reward_video_close_button
            setText(R.string.gfp__ad__reward_video_close)
            setTextColor(context.getColor(R.color.gfp__ad__reward_video_text))
            setBackgroundResource(R.drawable.naver_gfp_reward_button)
            gravity = Gravity.CENTER
            setOnClickListener { dispatchEvent(PlayerEvent.Close) }
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    override fun initialize(trackingProvider: ResolvedAd, adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions) {
        // Scans every companion in creative order and takes the first non-null content, trimmed.
        // If there is none, initialize returns without loading anything.
        val url = trackingProvider.creatives.filterIsInstance<ResolvedCompanion>()
            .flatMap { it.staticResources }.firstNotNullOfOrNull { it.content?.trim() } ?: return
        ImageRequest(Uri.parse(url)).enqueue(object : ImageCallback {
            override fun onResponse(request: ImageRequest, response: Bitmap) = image.setImageBitmap(response)

            // A failed load leaves the image empty; the close button stays usable.
            override fun onFailure(request: ImageRequest, e: Exception) = Unit
        })
    }

    /**
     * Progress is ignored, so the card does not change while it is shown.
     */
    override fun internalUpdate(state: VideoAdState, adProgress: VideoProgressUpdate, muted: Boolean) = Unit

    class CompanionViewFactory : Factory {
        override fun create(context: Context): ResolvedAdViewGroup = CompanionView(context)
    }
}
