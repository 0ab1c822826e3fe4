package app.ads

/**
 * What happened to an ad. The name goes on the wire (AD_TRY, AD_IMPR, AD_CLICK); the receivers of
 * the full-screen formats switch on the order of the first eight.
 */
enum class AdEvent {
    VALID,
    INVALID,
    AD_TRY,
    CLOSE,
    OPEN,
    OPEN_INVALID,
    AD_IMPR,
    AD_CLICK,
    LOAD,
    SUCCESS,
    IMPRESSION,
}
