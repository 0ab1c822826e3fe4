package com.naver.ads.util.json

import org.json.JSONArray
import org.json.JSONObject

/** Reads lists out of JSON arrays; a null array reads as an empty list. */
interface JSONHelper {

    /** Maps each object of [array]; elements that are no objects, or map to null, are left out. */
    fun <T> toList(array: JSONArray?, transform: (JSONObject) -> T?): List<T> =
        (0 until (array?.length() ?: 0)).mapNotNull { i -> array?.optJSONObject(i)?.let(transform) }

    fun toStringList(array: JSONArray?): List<String> =
        (0 until (array?.length() ?: 0)).mapNotNull { i -> array?.optString(i) }
}
