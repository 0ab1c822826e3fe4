package popup

import android.os.Bundle
import io.adrop.ads.popupAd.AdropPopupAdActivity
import java.util.TimerTask

/**
 * Runs 500 ms after a page has settled in view: the page's impression (4000 with its ad id).
 */
internal class PopupAdAutoCloseTask(
    private val activity: AdropPopupAdActivity,
    private val position: Int,
) : TimerTask() {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        val creative = activity.creatives.getOrNull(position) ?: return
        activity.resultReceiver?.send(1004, Bundle().apply {
            putInt("Adrop_popup_Ad_Action", 4000)
            putString("popup_ad_tx_id", creative.creativeId)
        })
    }
}
