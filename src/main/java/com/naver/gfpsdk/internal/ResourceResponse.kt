package com.naver.gfpsdk.internal

import com.naver.ads.video.vast.ResolvedVast
import com.naver.gfpsdk.ResolvedImage

/** What a ResourceRequest loaded, by tag. */
internal data class ResourceResponse(val images: Map<String, ResolvedImage>, val vasts: Map<String, ResolvedVast>)
