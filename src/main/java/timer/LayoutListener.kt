package timer

import android.view.ViewTreeObserver
import io.adrop.ads.access.AdropAccessPoint

/** Hears the profit text's next layout once (each text update adds one), then stops listening. */
class LayoutListener(val accessPoint: AdropAccessPoint) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        accessPoint.profitView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
