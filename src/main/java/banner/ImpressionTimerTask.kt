package banner

import app.core.AdropSdk
import io.adrop.ads.banner.AdropBanner
import java.util.TimerTask

/** 500 ms of a banner more than half on screen: its impression (on the main thread). */
internal class ImpressionTimerTask(private val banner: AdropBanner) : TimerTask() {
    override fun run() {
        AdropSdk.mainExecutor.execute {
            banner.stopImpressionTimer()
            banner.host?.onImpression()
        }
    }
}
