/*
 * Application-wide lifecycle callbacks that attach a splash ad to its activity when one is created
 * and detach it when destroyed. On creation they copy unit id and creative from the activity's ad
 * request and route the activity's events to the ad through SplashCloseListener. They then ask the
 * optional callback whether to close right away. Activities of other types are ignored, and a
 * missing request leaves empty unit and creative ids.
 */
package app.splash

import android.app.Activity
import android.app.Application
import android.os.Bundle
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdActivity

/**
 * Tracks the [AdropSplashAdActivity] of an [AdropSplashAd] through the activity lifecycle.
 */
class SplashLifecycleCallbacks(
    private val ad: AdropSplashAd,
    private val callback: ((AdropSplashAd) -> Boolean)?,
) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is AdropSplashAdActivity) {
            ad.activity = activity
            ad.unitId = ad.activity?.adRequest?.unitId ?: ""
            ad.creativeId = ad.activity?.adRequest?.creative ?: ""
            ad.activity?.eventCallback = SplashCloseListener(ad)

            // A missing callback counts as false, so the ad stays open.
            val shouldClose = callback?.invoke(ad) ?: false
            if (shouldClose) {
                ad.close()
            }
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is AdropSplashAdActivity) {
            // Clearing the reference keeps the ad from holding a destroyed activity.
            ad.activity = null
        }
    }

    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
}
