package com.naver.ads.video.vast

import com.naver.ads.video.vast.raw.MediaFile
import java.io.Serializable

/**
 * A linear creative with the trackers of the wrappers that led to it merged in. [duration] and
 * [skipOffset] are milliseconds.
 */
data class ResolvedLinear(
    val duration: Long,
    val skipOffset: Long?,
    val mediaFiles: List<MediaFile>,
    val icons: List<ResolvedIcon>,
    override val trackingEvents: List<Tracking>,
    override val clickThroughUrlTemplate: String?,
    override val clickTrackingUrlTemplates: List<String>,
) : ResolvedCreative, Serializable
