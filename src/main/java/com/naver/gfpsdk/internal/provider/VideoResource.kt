/*
 * Carries a resolved VAST alongside the key and optional link required by KeyedLinkResource.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.ads.video.vast.ResolvedVast
import com.naver.gfpsdk.internal.AdLink

internal data class VideoResource(
    override val key: String,
    override val link: AdLink?,
    val vastResource: ResolvedVast,
) : KeyedLinkResource
