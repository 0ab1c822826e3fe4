package com.naver.gfpsdk.internal.provider

import com.naver.gfpsdk.GfpError

/**
 * Receives the errors of an ad while it loads or renders.
 */
internal interface AdLifecycleListener {
    fun onAdError(error: GfpError)
}
