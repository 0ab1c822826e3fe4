package com.naver.ads.util.json

import org.json.JSONObject

/** Builds a [T] from JSON; null when the object is null or does not fit. */
interface JSONUnmarshallable<T> : JSONHelper {
    fun createFromJSONObject(jsonObject: JSONObject?): T?
}
