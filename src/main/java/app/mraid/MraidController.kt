package app.mraid

import android.webkit.JavascriptInterface

/**
 * The bridge a creative calls as `window.adrop`: open(url) and close(); the rewarded one adds
 * reward(type, amount) and mute(muted). WebView calls these on a background thread.
 */
open class MraidController {

    @JavascriptInterface
    open fun open(url: String) {
    }

    @JavascriptInterface
    open fun close() {
    }

    @JavascriptInterface
    open fun reward(type: Int, amount: Int) {
    }

    @JavascriptInterface
    open fun mute(muted: Boolean) {
    }

    companion object {
        /** The name of the bridge in the creative's window. */
        const val NAME = "adrop"
    }
}
