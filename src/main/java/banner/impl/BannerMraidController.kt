package banner.impl

import app.core.AdropSdk
import app.mraid.MraidController
import app.nativead.NativeAdView
import util.UrlLauncher

/** The native creative's bridge: open(url) opens the link and counts the click. */
internal class BannerMraidController(private val view: NativeAdView) : MraidController() {
    override fun open(url: String) {
        AdropSdk.mainExecutor.execute {
            UrlLauncher.launch(view.context, url)
            view.reportClick()
        }
    }
}
