package com.naver.ads.properties

/** The host app as the SDK reports it; null where the device cannot tell. */
interface ApplicationProperties {
    val name: String?
    val version: String?
    val packageName: String?
    val installerPackageName: String?
}
