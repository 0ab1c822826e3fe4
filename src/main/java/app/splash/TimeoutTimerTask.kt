package app.splash

import app.core.AdropSdk
import io.adrop.ads.splash.AdropSplashAdActivity
import java.util.TimerTask

/** The splash screen's longest wait is over: it closes and starts the next activity (on the main thread). */
internal class TimeoutTimerTask(private val activity: AdropSplashAdActivity) : TimerTask() {
    override fun run() {
        AdropSdk.mainExecutor.execute { activity.closeAndNavigate() }
    }
}
