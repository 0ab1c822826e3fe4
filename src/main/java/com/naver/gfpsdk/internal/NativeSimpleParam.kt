package com.naver.gfpsdk.internal

import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpNativeSimpleAdOptions
import com.naver.gfpsdk.UserShowInterestListener

/** What a native simple ad request hands its adapter: the options, a click handler and an interest listener. */
internal data class NativeSimpleParam @JvmOverloads constructor(
    val options: GfpNativeSimpleAdOptions,
    val handler: ClickHandler? = null,
    val listener: UserShowInterestListener? = null
)
