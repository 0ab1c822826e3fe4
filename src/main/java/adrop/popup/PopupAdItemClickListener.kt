/*
 * Click callback that passes the clicked creative's id to the activity's sendTxId.
 */
package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupAdItemClickListener(
    private val activity: AdropPopupAdActivity
) : (PopupCreative) -> Unit {
    override fun invoke(creative: PopupCreative) {
        activity.sendTxId(creative.creativeId)
    }
}
