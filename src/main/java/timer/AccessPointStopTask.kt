/*
 * TimerTask that, when run, posts AdropAccessPoint.revealProfile for its access point onto
 * mainExecutor.
 */
package timer

import app.core.AdropSdk
import io.adrop.ads.access.AdropAccessPoint
import java.util.TimerTask

class AccessPointStopTask(val accessPoint: AdropAccessPoint) : TimerTask() {

    override fun run() {
        AdropSdk.mainExecutor.execute {
            AdropAccessPoint.revealProfile(accessPoint)
        }
    }
}
