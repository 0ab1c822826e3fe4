/*
 * Defines the entry point for turning a VAST source into a ResolvedVast, either through a listener
 * callback or a direct call that throws VideoAdLoadError. create() builds a DefaultVastParser.
 * Optional pre-optimization options can be given, and PreOptimizationOptions provides a ready-made
 * implementation with defaults.
 */
package com.naver.ads.video.vast

import com.naver.ads.internal.video.DefaultVastParser
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdMimeType
import com.naver.ads.video.VideoAdsOptimizationOptions
import com.naver.ads.video.VideoAdsRenderingOptions

interface VastParser {
    /**
     * Parses VAST information from [source] and reports the result to [listener].
     *
     * @param [options] Configuration for VastParser
     * @param [listener] Listener that will notify operation success and failure.
     * @param [source] VAST information
     * @see VastRequestSource
     */
    fun parse(
        source: VastRequestSource,
        options: VastParserOptions,
        listener: VastParserListener
    )

    /**
     * Same as [parse], but returns the result directly.
     *
     * @param [source] VAST information
     * @see [parse]
     * @throws VideoAdLoadError parsing fail
     */
    @Throws(VideoAdLoadError::class)
    fun parseAsync(source: VastRequestSource, options: VastParserOptions): ResolvedVast

    /**
     * Defaults are a maxBitrateKbps of -1 and the default MIME types from
     * VideoAdsRenderingOptions.
     */
    data class PreOptimizationOptions(
        override val maxBitrateKbps: Int = -1,
        override val mimeTypes: List<VideoAdMimeType> = VideoAdsRenderingOptions.DEFAULT_MIME_TYPES
    ) : VideoAdsOptimizationOptions

    companion object {
        /**
         * JvmStatic allows Java callers to use VastParser.create() directly. The no-argument form
         * passes null pre-optimization options.
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            preOptimizationOptions: VideoAdsOptimizationOptions? = null
        ): VastParser {
            return DefaultVastParser(
                preOptimizationOptions = preOptimizationOptions
            )
        }
    }
}
