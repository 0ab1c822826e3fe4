/*
 * Timer task that moves the popup ad carousel forward by one page each time it runs. Once the
 * activity is finishing or destroyed, it cancels and clears the activity's timer instead.
 */
package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity
import java.util.TimerTask

internal class PopupAdAutoScrollTask(
    private val activity: AdropPopupAdActivity
) : TimerTask() {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) {
            val timer = activity.autoScrollTimer
            if (timer != null) {
                timer.cancel()
            }
            activity.autoScrollTimer = null
            return
        }
        activity.recyclerView.post { scrollToNext(activity) }
    }

    companion object {
        fun scrollToNext(activity: AdropPopupAdActivity) {
            val count = activity.creatives.size
            val next = maxOf(activity.getFirstVisiblePosition() + 1, 0)
            // With 3 creatives and page 2 first visible, next is 3, which wraps to page 0.
            activity.recyclerView.smoothScrollToPosition(next % count)
        }
    }
}
