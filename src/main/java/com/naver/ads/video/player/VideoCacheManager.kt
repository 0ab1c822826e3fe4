package com.naver.ads.video.player

import android.content.Context
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/** The disk cache the SDK's player reads media files through while [VideoPlayer.cacheEnabled]. */
class VideoCacheManager private constructor() {
    private var cache: Cache? = null

    /** One cache per process: a cache folder takes a single [SimpleCache]. */
    @Synchronized
    internal fun getCache(context: Context): Cache = cache ?: SimpleCache(
        File(context.cacheDir, CACHE_DIR),
        LeastRecentlyUsedCacheEvictor(MAX_CACHE_BYTES),
        StandaloneDatabaseProvider(context)
    ).also { cache = it }

    companion object {
        private const val CACHE_DIR = "naver_ads_video"
        private const val MAX_CACHE_BYTES = 100L * 1024 * 1024

        @JvmStatic
        val instance = VideoCacheManager()
    }
}
