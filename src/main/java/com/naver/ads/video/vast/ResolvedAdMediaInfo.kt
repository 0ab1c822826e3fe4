package com.naver.ads.video.vast

import java.io.Serializable

/** The media file a player loads: its URL and the bitrate cap for adaptive streams (-1: none). */
data class ResolvedAdMediaInfo(val mediaUrl: String, val maxBitrateKbps: Int) : Serializable
