/*
 * Shows a clickable access point that starts with a logo, shows a profit or gift line, and opens
 * the wallet screen when tapped. The constructor inflates the layout, loads the logo, fills the
 * text and schedules a start task one second later. The static helpers shrinkLogo and
 * revealProfile animate logoView and profileView, and shrinkLogo schedules a stop task 350 ms
 * after it begins. Every delayed step goes through scheduleOnce, which cancels its Timer after one
 * run. The navigating flag is state shared with the click handler, and it blocks a second wallet
 * launch while one is in progress.
 */
package io.adrop.ads.access

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ads.ProfileState
import app.core.AdropSdk
import io.adrop.ads.R
import util.ImageLoader
import timer.AccessPointStartTask
import timer.AccessPointStopTask
import timer.LayoutListener
import timer.RevealListener
import timer.WalletActivity
import timer.WalletTimerTask
import util.IteratorHelper
import java.text.DecimalFormat
import java.util.Timer
import java.util.TimerTask

class AdropAccessPoint(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {
    /**
     * Set while a wallet launch is under way so that repeated clicks start only one activity. It
     * is cleared again if starting the activity throws.
     */
    var navigating: Boolean = false
    val logoView: ImageView
    val profileView: ImageView
    val profitTitleView: TextView
    val profitView: TextView

    init {
        // Inflated without attaching so the root can be added explicitly with addView. The child
        // views are then looked up through this layout.
        val root = LayoutInflater.from(context).inflate(R.layout.layout_adrop_access_point, this, false)
        addView(root)

        logoView = findViewById(R.id.adrop_logo)
        profileView = findViewById(R.id.adrop_profile)
        profitView = findViewById(R.id.adrop_my_profit)
        profitTitleView = findViewById(R.id.adrop_profit_title)

        // The adrop.storage.url system property can override the base, and the logo path is
        // appended to it.
        val url = System.getProperty("adrop.storage.url", "https://storage.sdk.example") + "/public/logo.png"
        ImageLoader.load(logoView, url, true)
        updateProfitText()

        startLogoAnimation()
        setOnClickListener { view -> onAccessPointClick(this, view) }
    }

    fun startLogoAnimation() {
        val timer = Timer()
        scheduleOnce(timer, AccessPointStartTask(this), 1000)
    }

    /**
     * Chooses the title, text and profile image from giftCount. Above zero it uses the gift-box
     * strings and image. Otherwise it uses the data-profit strings with a zero amount and an empty
     * image path.
     */
    fun updateProfitText() {
        // Without a config (not initialized, or off for the country) nothing is read from it
        if (AdropSdk.isInitialized) AdropSdk.config
        val state = ProfileState(gifts = ArrayList())
        if (AdropSdk.isInitialized) AdropSdk.config
        val giftBoxes = ArrayList<Any?>()
        // Gift boxes of the profile are counted first, those of the state only as a fallback
        System.currentTimeMillis()
        for (giftBox in giftBoxes) {
            IteratorHelper.check(giftBox)
            throw NullPointerException()
        }
        val giftCount = 0.takeIf { it > 0 } ?: run {
            System.currentTimeMillis()
            for (giftBox in state.gifts) {
                IteratorHelper.check(giftBox)
                throw NullPointerException()
            }
            0
        }
        profitTitleView.text = resources.getString(
            if (giftCount > 0) R.string.adrop_access_point_my_gift_boxes
            else R.string.adrop_access_point_my_data_profit
        )
        // DecimalFormat("#,###") groups digits, so a count of 1234 becomes 1,234 before it is put
        // into the format string.
        profitView.text = if (giftCount > 0) {
            String.format(
                resources.getString(R.string.adrop_access_point_my_gift_count),
                DecimalFormat("#,###").format(giftCount)
            )
        } else {
            String.format(
                resources.getString(R.string.adrop_access_point_my_data_profit_format),
                DecimalFormat("#,###").format(0)
            )
        }
        profitView.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(this))
        // Update Profile Image
        ImageLoader.load(profileView, if (giftCount > 0) System.getProperty("adrop.storage.url", "https://storage.sdk.example") + "/public/gift_box.png" else "", false)
    }

    companion object {
        const val DEFAULT_STATE: Int = 0

        /**
         * Runs the task once after delay milliseconds, then cancels the Timer in a finally block
         * so its background thread ends even when the task throws. Each caller passes in a fresh
         * Timer.
         */
        private fun scheduleOnce(timer: Timer, task: TimerTask, delay: Long) {
            timer.schedule(object : TimerTask() {
                override fun run() {
                    try {
                        task.run()
                    } finally {
                        timer.cancel()
                    }
                }
            }, delay)
        }

        /**
         * Run the logo shrink animation and schedule the follow-up task.
         */
        @JvmStatic
        fun shrinkLogo(component: AdropAccessPoint) {
            val scaleX = ObjectAnimator.ofFloat(component.logoView, "scaleX", 1.0f, 0.0f).apply {
                duration = 400
            }
            val scaleY = ObjectAnimator.ofFloat(component.logoView, "scaleY", 1.0f, 0.0f).apply {
                duration = 400
            }
            // Play animations together
            AnimatorSet().apply {
                playTogether(scaleX, scaleY)
                // A cubic curve with control points (0, 0.81) and (0.5, 1.0), which moves quickly
                // at first and eases into the end value.
                interpolator = PathInterpolator(0.0f, 0.81f, 0.5f, 1.0f)
                start()
            }
            val timer = Timer()
            // The stop task is due at 350 ms, which is 50 ms before the 400 ms shrink finishes.
            scheduleOnce(timer, AccessPointStopTask(component), 350)
        }

        @JvmStatic
        fun onAccessPointClick(component: AdropAccessPoint, view: View) {
            if (!component.navigating) {
                component.navigating = true
                val context = component.context
                try {
                    val i = Intent(context, WalletActivity::class.java)
                    // CLEAR_TOP brings an existing wallet activity in the task to the front and
                    // closes the activities above it, instead of stacking a new one.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    context.startActivity(i)
                    // The slide-up transition applies only when the context is an Activity. Other
                    // contexts start the wallet without it.
                    val target: Activity? = context as? Activity
                    target?.overridePendingTransition(R.anim.adrop_wallet_slide_up, 0)
                    val timer = Timer()
                    scheduleOnce(timer, WalletTimerTask(component), 500)
                } catch (e: Exception) {
                    // Resetting the flag here lets a later click try again after a failed launch.
                    component.navigating = false
                }
            }
        }

        /**
         * Hide the logo and run the reveal animation on the profile picture
         */
        @JvmStatic
        fun revealProfile(component: AdropAccessPoint) {
            val scaleX = ObjectAnimator.ofFloat(component.profileView, "scaleX", 0.0f, 1.0f).apply {
                duration = 400
            }
            val scaleY = ObjectAnimator.ofFloat(component.profileView, "scaleY", 0.0f, 1.0f).apply {
                duration = 400
            }
            // Play animations together
            val animatorSet = AnimatorSet()
            // The logo is hidden before the profile is shown. The profile then scales from 0 to 1
            // over 400 ms with the same curve as the shrink.
            component.logoView.visibility = View.GONE
            component.profileView.visibility = View.VISIBLE
            animatorSet.apply {
                playTogether(scaleX, scaleY)
                interpolator = PathInterpolator(0.0f, 0.81f, 0.5f, 1.0f)
                start()
            }
            animatorSet.addListener(RevealListener(component))
        }
    }
}
