package com.naver.gfpsdk.provider

import com.naver.gfpsdk.internal.AdProvider
import com.naver.gfpsdk.internal.AdType
import com.naver.gfpsdk.internal.CreativeType2

/** Marks an adapter with the creative, product and render type of the ads it serves. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Provider(
    val creativeType: CreativeType2,
    val productType: AdType,
    val renderType: AdProvider
)
