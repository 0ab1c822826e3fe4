/*
 * Bundles native ad options with an optional click handler and user-interest listener.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.UserShowInterestListener

internal data class NativeAdMutableParam @JvmOverloads constructor(
    val options: GfpNativeAdOptions,
    val handler: ClickHandler? = null,
    val listener: UserShowInterestListener? = null
)
