package com.naver.gfpsdk

import android.net.Uri
import java.io.Serializable

/** The APS (Amazon bidding) parameters a host got for this request, sent in the ad call's aap. */
data class GfpApsAdParam(val parameters: String) : Serializable

/**
 * What the host's page shows (content id and URL), sent in the ad call's cti as
 * "id:<id>,url:<url>" with the non-blank parts encoded.
 */
data class GfpContentInfo(val contentId: String?, val contentUrl: String?) : Serializable {
    fun serialize(): String = listOf("id" to contentId, "url" to contentUrl)
        .filter { !it.second.isNullOrBlank() }
        .joinToString(",") { "${it.first}:${Uri.encode(it.second)}" }
}
