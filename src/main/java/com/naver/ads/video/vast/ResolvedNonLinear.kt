package com.naver.ads.video.vast

/** A non-linear creative of a resolved ad: what a NonLinearEvent concerns. */
interface ResolvedNonLinear
