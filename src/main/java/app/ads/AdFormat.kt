package app.ads

/** Ad formats; the server's format number is the ordinal (a banner is 1). */
enum class AdFormat {
    NULL,
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE_AD,
    POPUP_BOTTOM,
    POPUP_CENTER,
    SPLASH,
}
