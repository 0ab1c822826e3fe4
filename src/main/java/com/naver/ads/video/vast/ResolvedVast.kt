package com.naver.ads.video.vast

/** A VAST document with its wrappers followed: the ads it resolves to, each a [SelectedAd]. */
data class ResolvedVast(val resolvedAds: List<ResolvedAd>)
