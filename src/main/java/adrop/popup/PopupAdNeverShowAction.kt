/*
 * Hides the popup for the current transaction by saving the current time under a per-transaction
 * key in the activity's shared preferences, then dismisses the activity.
 */
package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupAdNeverShowAction(
    private val activity: AdropPopupAdActivity
) : () -> Unit {
    override fun invoke() {
        val txId = activity.txId
        if (txId != null) {
            // Stores when the user chose to hide this popup ad for the rest of the day
            val prefs = activity.getSharedPreferences("io.adrop.ads", 0)
            val now: Long? = System.currentTimeMillis()
            // The key is a fixed prefix followed by the transaction id, so each id gets its own
            // entry.
            val key = "adrop_popup_ad_never_show_again_today$txId"
            if (now != null) {
                prefs.edit().let {
                    it.putLong(key, now)
                    // commit writes synchronously, so the entry is stored before dismiss runs.
                    it.commit()
                }
            } else {
                prefs.edit().let {
                    it.remove(key)
                    it.commit()
                }
            }
        }
        // Dismissal runs even when txId is null and nothing was stored.
        activity.dismiss()
    }
}
