package com.naver.ads.webview

/** What an ad's web content reports to its renderer. */
interface AdWebViewControllerListener {
    fun onAdClicked()
    fun onAdError(errorCode: AdWebViewErrorCode)
    fun onAdMuted()
    fun onAdLoaded()
    fun onAdUnloaded()
    fun onAdResize()
    fun onAdMetaChanged(params: Map<String, String>)
}
