/*
 * Declares named flags, each pairing a string key with a default value through NasFlag.of, grouped
 * under API and Nelo settings.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.persistence.NasFlag

object SdkFlags {
    // Api
    const val KEY_AUTO_INIT = "com.naver.gfpsdk.AUTO_INIT"
    @JvmField
    val AUTO_INIT = NasFlag.of(KEY_AUTO_INIT, true, 1, -1)

    const val KEY_PUBLISHER_CD = "com.naver.gfpsdk.PUBLISHER_CD"
    @JvmField
    val PUBLISHER_CD = NasFlag.of(KEY_PUBLISHER_CD, "", 1, -1)

    const val KEY_SERVICE_CD = "com.naver.gfpsdk.SERVICE_CD"
    @JvmField
    val SERVICE_CD = NasFlag.of(KEY_SERVICE_CD, "", 1, -1)

    // Nelo
    const val KEY_NELO_TEXT_TOKEN = "com.naver.gfpsdk.NELO_TEXT_TOKEN"
    @JvmField
    val NELO_TEXT_TOKEN = NasFlag.of(KEY_NELO_TEXT_TOKEN, "NELO_TEXT_TOKEN_PLACEHOLDER", 1, -1)

    const val KEY_CRASH_DETECTOR_ENABLED = "com.naver.gfpsdk.CRASH_DETECTOR_ENABLED"
    @JvmField
    val CRASH_DETECTOR_ENABLED = NasFlag.of(KEY_CRASH_DETECTOR_ENABLED, true, 4, -1)
}
