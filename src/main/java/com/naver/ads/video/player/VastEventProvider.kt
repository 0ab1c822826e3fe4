package com.naver.ads.video.player

/** An event of a VAST creative, such as a NonLinearEvent. */
interface VastEventProvider
