package com.naver.gfpsdk.provider

import com.naver.gfpsdk.internal.AdProvider

/**
 * An ad provider and the render types (AdProvider values) of its ads. c2sRenderType is the render
 * type the initialization request announces the provider by (null: not announced).
 */
enum class ProviderType(val c2sRenderType: AdProvider?, vararg val renderTypes: AdProvider) {
    NDA(
        AdProvider.NDA_BANNER, AdProvider.NDA_BANNER, AdProvider.NDA_BANNER_JS, AdProvider.NDA_BANNER_JS_TAG,
        AdProvider.NDA_VIDEO, AdProvider.NDA_NATIVE_SIMPLE, AdProvider.NDA_NATIVE_NORMAL
    ),
    DFP(AdProvider.DFP, AdProvider.DFP),
    IMA(AdProvider.IMA, AdProvider.IMA),
    FAN(AdProvider.FAN, AdProvider.FAN),
    INMOBI(AdProvider.INMOBI, AdProvider.INMOBI),
    UNITY(AdProvider.UNITY, AdProvider.UNITY),
    APPLOVIN(AdProvider.APPLOVIN, AdProvider.APPLOVIN),
    VUNGLE(AdProvider.VUNGLE, AdProvider.VUNGLE),
    DT(AdProvider.DT, AdProvider.DT),
    IRONSOURCE(AdProvider.IS, AdProvider.IS),
    APS(AdProvider.APS, AdProvider.APS),
    LAN(AdProvider.LAN, AdProvider.LAN);

    companion object {
        /** The provider of a render type value (e.g. "GV" -> NDA), null for a value no provider renders. */
        @JvmStatic
        fun fromRenderType(renderType: String): ProviderType? =
            AdProvider.fromValue(renderType)?.let { type -> values().firstOrNull { type in it.renderTypes } }
    }
}
