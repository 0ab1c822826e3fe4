/*
 * Callback that dismisses the popup ad activity when invoked.
 */
package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupAdDismissAction(
    private val activity: AdropPopupAdActivity
) : () -> Unit {
    override fun invoke() {
        activity.dismiss()
    }
}
