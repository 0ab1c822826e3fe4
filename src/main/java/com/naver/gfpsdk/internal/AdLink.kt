package com.naver.gfpsdk.internal

import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONArray
import org.json.JSONObject

/** Where a click on an ad (or a part of it) goes, and the URLs told of the click. */
data class AdLink(val clickThroughs: List<String>, val clickTrackers: List<String>) {
    fun toJSONObject(): JSONObject =
        JSONObject().put(KEY_CLICK_THROUGHS, JSONArray(clickThroughs)).put(KEY_CLICK_TRACKERS, JSONArray(clickTrackers))

    companion object : JSONUnmarshallable<AdLink> {
        const val KEY_CLICK_THROUGHS = "clickThroughs"
        const val KEY_CLICK_TRACKERS = "clickTrackers"

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): AdLink? = jsonObject?.let {
            AdLink(toStringList(it.optJSONArray(KEY_CLICK_THROUGHS)), toStringList(it.optJSONArray(KEY_CLICK_TRACKERS)))
        }
    }
}
