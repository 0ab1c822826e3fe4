package com.naver.ads.video.vast

import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.vast.raw.Extension

/** Hears how a [VastParser.parse] ended: the resolved document, or the error with the extensions read until then. */
interface VastParserListener {
    fun onParsedResolvedVast(resolvedVast: ResolvedVast)

    fun onFailedToParse(error: VideoAdLoadError, extensions: List<Extension>)
}
