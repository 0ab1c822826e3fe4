package popup

import android.view.animation.Animation
import io.adrop.ads.popupAd.AdropPopupAdActivity

/** The bottom sheet has slid in: from now on the popup can be dismissed. */
internal class PopupAdEnterAnimationListener(
    private val activity: AdropPopupAdActivity,
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        activity.enterAnimationDone = true
    }

    override fun onAnimationRepeat(animation: Animation?) {}
}
