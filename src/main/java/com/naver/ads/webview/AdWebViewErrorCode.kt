package com.naver.ads.webview

/** Why an ad's web content could not be shown. */
enum class AdWebViewErrorCode(val message: String) {
    FAILED_TO_LOAD("Failed to load the ad's web content."),
    WEBVIEW_NOT_AVAILABLE("WebView is not available."),
    RENDER_PROCESS_GONE_WITH_CRASH("The WebView's render process crashed."),
    RENDER_PROCESS_GONE_UNSPECIFIED("The WebView's render process is gone."),
}
