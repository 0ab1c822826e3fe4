/*
 * Lists provider configuration classes by their fully qualified names, one per enum constant,
 * stored as plain strings rather than class references. getClassNames gathers every constant's
 * className into a set of strings.
 */
package com.naver.gfpsdk.internal

/**
 * className is a fully qualified class name kept as a string, so nothing here refers to the class
 * itself.
 */
enum class ProviderConfiguration2(val className: String) {

    FAN_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.FanProviderConfiguration"),
    DFP_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.DfpProviderConfiguration"),
    IMA_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.ImaProviderConfiguration"),
    INMOBI_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.InMobiProviderConfiguration"),
    NDA_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.NdaProviderConfiguration"),
    NDA_VIDEO_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.NdaVideoProviderConfiguration"),
    UNITY_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.UnityProviderConfiguration"),
    APPLOVIN_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.AppLovinProviderConfiguration"),
    VUNGLE_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.VungleProviderConfiguration"),
    DT_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.DtProviderConfiguration"),
    IRONSOURCE_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.IronSourceProviderConfiguration"),
    APS_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.ApsProviderConfiguration"),
    LAN_PROVIDER_CONFIGURATION("com.naver.gfpsdk.provider.LanProviderConfiguration")

    /**
     * The semicolon ends the list of constants so that the companion object can follow.
     */
    ;

    companion object {
        @JvmStatic
        fun getClassNames(): Set<String> {
            // values() yields the constants in declaration order, and toSet drops any duplicate
            // names, so the set has at most 13 entries.
            return values().map { it.className }.toSet()
        }
    }
}
