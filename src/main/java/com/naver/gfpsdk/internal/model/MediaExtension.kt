package com.naver.gfpsdk.internal.model

import org.json.JSONObject

/** A premium media extension: its type (ExtensionType) and its pages of assets. */
internal data class MediaExtension(val extensionType: Int, val pages: List<JSONObject>) {
    enum class MediaExtensionAssetType(val key: String) { ELECTION("election") }

    companion object {
        fun from(json: JSONObject) = MediaExtension(
            json.optInt("type"),
            json.optJSONArray("pages")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }.orEmpty()
        )
    }
}
