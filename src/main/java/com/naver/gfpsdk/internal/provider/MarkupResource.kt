/*
 * Holds ad markup with its base URL and web view size, keyed as a Resource.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.ads.webview.AdWebViewSize

internal data class MarkupResource(
    override val key: String,
    val markupContent: String,
    val baseUrlString: String,
    val size: AdWebViewSize
) : Resource
