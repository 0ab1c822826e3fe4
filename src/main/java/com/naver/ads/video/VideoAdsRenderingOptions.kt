package com.naver.ads.video

import android.content.Intent
import android.net.Uri
import com.naver.ads.util.ClickHandler
import com.naver.ads.video.player.DefaultResolvedAdViewGroup
import com.naver.ads.video.player.ResolvedAdViewGroup

/**
 * How the ads manager shows an ad: the overlay over the video, the companion view for the
 * companion slot (none: no companion is shown), what opens click-throughs and how long the video
 * may take to load (0 or less: no limit).
 */
class VideoAdsRenderingOptions private constructor(
    val adOverlayViewFactory: ResolvedAdViewGroup.Factory,
    val companionAdViewFactory: ResolvedAdViewGroup.Factory?,
    val clickHandler: ClickHandler,
    val loadVideoTimeout: Long,
) {
    class Builder {
        private var adOverlayViewFactory: ResolvedAdViewGroup.Factory = DefaultResolvedAdViewGroup.Factory()
        private var companionAdViewFactory: ResolvedAdViewGroup.Factory? = null
        private var clickHandler: ClickHandler = DEFAULT_CLICK_HANDLER
        private var loadVideoTimeout: Long = DEFAULT_LOAD_VIDEO_TIMEOUT

        fun adOverlayViewFactory(factory: ResolvedAdViewGroup.Factory) = apply { adOverlayViewFactory = factory }

        fun companionAdViewFactory(factory: ResolvedAdViewGroup.Factory) = apply { companionAdViewFactory = factory }

        fun clickHandler(clickHandler: ClickHandler) = apply { this.clickHandler = clickHandler }

        fun loadVideoTimeout(loadVideoTimeout: Long) = apply { this.loadVideoTimeout = loadVideoTimeout }

        fun build() = VideoAdsRenderingOptions(adOverlayViewFactory, companionAdViewFactory, clickHandler, loadVideoTimeout)
    }

    companion object {
        /** The types the SDK's player (ExoPlayer's progressive formats) plays, in order of preference. */
        @JvmField
        val DEFAULT_MIME_TYPES: List<VideoAdMimeType> =
            listOf(VideoAdMimeType.MP4, VideoAdMimeType.WEBM, VideoAdMimeType.THREE_GPP)

        const val DEFAULT_LOAD_VIDEO_TIMEOUT: Long = 10_000L

        /** Opens the first URL in the app that views it. */
        private val DEFAULT_CLICK_HANDLER = ClickHandler { context, uris ->
            runCatching {
                context.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse(uris.first())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }.isSuccess
        }
    }
}
