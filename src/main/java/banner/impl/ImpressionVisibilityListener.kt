/*
 * Measures what percentage of banner._host is visible on screen and starts the banner's impression
 * timer above 50%; detaching stops it.
 */
package banner.impl

import android.graphics.Rect
import app.view.ViewListener
import io.adrop.ads.banner.AdropBanner

class ImpressionVisibilityListener(private val banner: AdropBanner) : ViewListener {
    override fun checkVisibility() {
        val v = banner._host
        // Percentage of the host view that is visible on screen, or -1 if unknown
        val visibility =
            if (v.isShown) Rect().let {
                v.getGlobalVisibleRect(it)
                val total = v.width * v.height
                if (total != 0) it.width() * it.height() * 100 / total else -1
            }
            else -1
        // Exactly 50% does not start it; an unknown result (-1) never does.
        if (visibility > 50) banner.startImpressionTimer()
    }

    override fun onDetached() {
        banner.stopImpressionTimer()
    }
}
