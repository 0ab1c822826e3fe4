package timer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import io.adrop.ads.access.AdropAccessPoint

/** The end of the profile's reveal: the profile stays at full size in the logo's place. */
class RevealListener(val accessPoint: AdropAccessPoint) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        accessPoint.profileView.scaleX = 1f
        accessPoint.profileView.scaleY = 1f
    }
}
