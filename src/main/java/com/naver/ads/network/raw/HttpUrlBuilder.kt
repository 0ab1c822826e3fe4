package com.naver.ads.network.raw

import android.net.Uri

/** Builds a URL from a base, path segments and query parameters; a null value adds nothing. */
class HttpUrlBuilder private constructor(private val builder: Uri.Builder) {

    /** Appends each '/'-separated segment of [pathSegments]. */
    fun addPathSegments(pathSegments: String) = apply {
        pathSegments.split('/').filter { it.isNotEmpty() }.forEach { builder.appendPath(it) }
    }

    fun addQueryParam(name: String, value: Any?) = apply {
        if (value != null) builder.appendQueryParameter(name, value.toString())
    }

    fun addAllQueryParams(params: Map<String, Any?>) = apply {
        params.forEach { (name, value) -> addQueryParam(name, value) }
    }

    fun toUri(): Uri? = builder.build()

    companion object {
        @JvmStatic
        fun from(url: String) = HttpUrlBuilder(Uri.parse(url).buildUpon())
    }
}
