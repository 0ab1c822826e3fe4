/*
 * Converts a JSONObject into a non-null T, given an optional parent AdLink.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.util.json.JSONHelper

import org.json.JSONObject

internal interface JsonParser<T : Any> : JSONHelper {

    fun parse(jsonObject: JSONObject, parentLink: AdLink?): T
}
