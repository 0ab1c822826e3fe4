package com.naver.ads.video.player.provider

import android.content.Context
import com.naver.ads.internal.video.InternalVideoPlayer
import com.naver.ads.video.player.VideoPlayer
import java.util.concurrent.CopyOnWriteArrayList

/** Makes the [VideoPlayer]s of the SDK's video views ([VideoPlayer.create]). */
interface VideoPlayerProvider {
    val name: String

    fun create(context: Context): VideoPlayer

    companion object {
        private val providers = CopyOnWriteArrayList<VideoPlayerProvider>()

        /** The SDK's own player, over media3 ExoPlayer. */
        private val DEFAULT = object : VideoPlayerProvider {
            override val name = "ExoPlayer"

            override fun create(context: Context): VideoPlayer = InternalVideoPlayer(context)
        }

        @JvmStatic
        fun register(provider: VideoPlayerProvider) {
            providers.add(provider)
        }

        @JvmStatic
        fun unregister(provider: VideoPlayerProvider) {
            providers.remove(provider)
        }

        /** The first registered provider; the ExoPlayer one while none is. */
        @JvmStatic
        val first: VideoPlayerProvider
            get() = providers.firstOrNull() ?: DEFAULT
    }
}
