package com.naver.gfpsdk.internal

/** An ad provider that cannot serve an ad of this creative and product type. */
internal open class AdProviderException(
    val adProvider: AdProvider,
    val creativeType: CreativeType2,
    val adType: AdType
) : Exception()
