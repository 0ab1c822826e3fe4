package com.naver.ads.video.vast

import java.io.Serializable

/** Where an ad stands among the ads of its document: [adPosition] counts from 1. */
data class ResolvedAdPodInfo(val adPosition: Int, val totalAds: Int) : Serializable
