package banner.impl

import app.core.AdropSdk
import app.mraid.MraidController
import util.UrlLauncher

/** The banner creative's bridge: open(url) opens the link and counts the click. */
internal class BaseTemplateView(private val view: AdropBannerView) : MraidController() {
    override fun open(url: String) {
        AdropSdk.mainExecutor.execute {
            UrlLauncher.launch(view.context, url)
            view.onClick()
        }
    }
}
