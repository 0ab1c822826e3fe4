package com.naver.gfpsdk.provider

/**
 * Optional quality of experience (QOE) tracking structure
 *
 * @property host URL of the QOE tracking methods.
 * @property path Path to QOE tracking methods. For example, "/sid/<service_id>/<creative_id>"
 * @property timeTable Time table at which the tracking event occurred for each quartile. For example, "[1234, 5678, 9876]"
 * @property serviceId Identification key for each sub service
 * @property ownerServiceId Identification key for each upper(GFA) service
 * @property appId AppId
 * @property viewerInfo User information for each use case service
 */
data class QoeTrackingInfo(
    val host: String,
    val path: String,
    val timeTable: List<Int>,
    val serviceId: String,
    val ownerServiceId: String,
    val appId: String,
    val viewerInfo: String
) {
    @Transient
    var creativeId: String? = null

    val hostString: String = if (!host.startsWith("http")) {
        "https://" + host
    } else {
        host
    }
}
