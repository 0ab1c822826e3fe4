/*
 * Bundles the options for banner, native and native-simple ads with one shared click handler and
 * interest listener. Each to*Param call pairs that format's options with the same two shared
 * callbacks, which may be null, so all three formats report clicks and interest through the same
 * objects.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpBannerAdOptions
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.GfpNativeSimpleAdOptions
import com.naver.gfpsdk.UserShowInterestListener

internal data class UnifiedAdMutableParam @JvmOverloads constructor(
    val bannerAdOptions: GfpBannerAdOptions,
    val nativeAdOptions: GfpNativeAdOptions,
    val nativeSimpleAdOptions: GfpNativeSimpleAdOptions,
    val clickHandler: ClickHandler? = null,
    val userShowInterestListener: UserShowInterestListener? = null
) {


    fun toBannerParam() = BannerAdMutableParam(bannerAdOptions, clickHandler, userShowInterestListener)

    fun toNativeParam() = NativeAdMutableParam(nativeAdOptions, clickHandler, userShowInterestListener)

    fun toNativeSimpleParam() = NativeSimpleParam(nativeSimpleAdOptions, clickHandler, userShowInterestListener)

}
