package com.naver.gfpsdk.provider

/** How a native ad was resolved: as a premium (rich) ad, as a plain one, or premium that fell back. */
enum class NativeAdResolveResult { PREMIUM, NOT_PREMIUM, PREMIUM_BUT_FAILED }
