package timer

import app.core.AdropSdk
import io.adrop.ads.access.AdropAccessPoint
import java.util.TimerTask

/** Half a second after a tap opened the wallet: the access point takes taps again (on the main thread). */
class WalletTimerTask(val accessPoint: AdropAccessPoint) : TimerTask() {
    override fun run() {
        AdropSdk.mainExecutor.execute {
            accessPoint.navigating = false
        }
    }
}
