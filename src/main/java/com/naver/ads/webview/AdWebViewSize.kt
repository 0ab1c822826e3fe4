package com.naver.ads.webview

/** The size of an ad's web content, in dp. */
data class AdWebViewSize(val width: Int, val height: Int)
