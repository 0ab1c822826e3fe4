package com.naver.gfpsdk

import android.content.Context
import com.naver.gfpsdk.internal.InternalGfpSdk
import com.naver.gfpsdk.properties.SdkProperties

/**
 * The SDK's public entry: the host app starts it through com.naver.ads.NasInitializer (with the
 * manifest's com.naver.gfpsdk.PUBLISHER_CD), and may ask for initialization and its result here.
 */
object GfpSdk {
    @JvmStatic
    fun getSdkProperties(): SdkProperties = InternalGfpSdk.sdkProperties

    @JvmStatic
    @JvmOverloads
    fun initialize(context: Context, callback: InitializationCallback? = null) {
        InternalGfpSdk.requestInitialization(context, callback)
    }

    fun interface InitializationCallback {
        fun onInitializationComplete(result: InitializationResult)
    }

    interface InitializationResult {
        val success: Boolean
        val message: String
    }
}
