/*
 * Measures how much of a splash ad view is on screen and starts its impression timer once more
 * than half of it shows. On detach it stops the timer and releases the view if it is no longer
 * attached to a window.
 */
package app.splash

import android.graphics.Rect
import android.view.View
import app.view.ViewListener
import io.adrop.ads.splash.AdropSplashAdView

internal class VisibilityListener(val view: AdropSplashAdView) : ViewListener {

    override fun checkVisibility() {
        val visibilityPercentage: Int = if (view.isShown) {
            val rect = Rect()
            view.getGlobalVisibleRect(rect)
            val possibleVisibleArea = rect.width() * rect.height()
            val viewArea = view.width * view.height
            if (viewArea != 0) {
                // Integer percent of the view's area. Example: a 1000x2000 view with 1000x1200
                // visible gives 60, so the timer starts.
                possibleVisibleArea * 100 / viewArea
            } else {
                -1
            }
        } else {
            -1
        }
        // Start the impression timer once more than half of the view is visible
        if (visibilityPercentage > 50) {
            view.startTimer()
        }
    }

    override fun onDetached() {
        view.stopTimer()
        if (!view.isAttachedToWindow) {
            view.release()
        }
    }
}
