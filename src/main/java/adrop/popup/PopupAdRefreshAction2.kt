/*
 * Callback that calls the activity's sendCloseAndFinish when invoked, the same as
 * PopupAdRefreshAction.
 */
package adrop.popup

import io.adrop.ads.popupAd.AdropPopupAdActivity

internal class PopupAdRefreshAction2(
    private val activity: AdropPopupAdActivity
) : () -> Unit {
    override fun invoke() {
        activity.sendCloseAndFinish()
    }
}
