/*
 * Keeps the popup's page counter and auto-close timing in step with the carousel. Once a scroll
 * settles, it reads the first visible position, shows it as a one-based page number and asks the
 * activity to schedule auto-close for that index.
 */
package adrop.popup

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R
import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupAdScrollListener(
    private val activity: AdropPopupAdActivity,
    private val items: ArrayList<PopupCreative>
) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Only react once scrolling has settled (SCROLL_STATE_IDLE)
        if (newState != 0) {
            return
        }
        // With 3 items, position 4 gives index 1, which the counter shows as page 2.
        val position = activity.getFirstVisiblePosition() % items.size
        activity.findViewById<TextView>(R.id.adrop_popup_ad_current).text = (position + 1).toString()
        activity.scheduleAutoClose(position)
    }
}
