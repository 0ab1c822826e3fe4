/*
 * Shows the popup ad full-screen from intent extras: creatives, a result receiver, a transaction
 * id and snooze colors. A horizontal RecyclerView with a pager snap shows one creative per page.
 * The first creative's format picks either a bottom sheet that slides up or a centered card that
 * fades in. Progress goes back to the caller as numbered action codes in a Bundle sent with result
 * code 1004. Two Timers, a repeating auto-scroll and a single-shot auto-close, are created in
 * onResume and cancelled in onPause.
 */
package io.adrop.ads.popupAd

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.ads.AdFormat
import app.webview.AdWebViews
import io.adrop.ads.R
import adrop.popup.PopupAdAdapter
import popup.PopupAdAutoCloseTask
import adrop.popup.PopupAdAutoScrollTask
import adrop.popup.PopupAdDismissAction
import popup.PopupAdEnterAnimationListener
import adrop.popup.PopupAdItemClickListener
import adrop.popup.PopupAdNeverShowAction
import adrop.popup.PopupAdRefreshAction
import adrop.popup.PopupAdRefreshAction2
import adrop.popup.PopupAdScrollListener
import adrop.popup.PopupCreative
import adrop.popup.PopupSnoozeView
import ui.RoundOutlineProvider
import ui.TopRoundOutlineProvider
import java.util.Timer
import kotlin.math.min

class AdropPopupAdActivity : AppCompatActivity() {
    lateinit var content: LinearLayout
    internal lateinit var recyclerView: RecyclerView
    lateinit var countView: ViewGroup
    private lateinit var snooze: PopupSnoozeView

    /**
     * Tasks of a java.util.Timer run on its background thread; each reschedule cancels the old
     * Timer and creates a new one.
     */
    internal var autoScrollTimer: Timer? = null
    private var autoCloseTimer: Timer? = null

    internal var txId: String? = null
    var resultReceiver: ResultReceiver? = null
    internal var creatives: ArrayList<PopupCreative> = ArrayList()

    private var bottomStyle = true

    /**
     * Gate for dismiss: taps and back presses do nothing until it is true, and the center layout's
     * fade-in end action sets it.
     */
    internal var enterAnimationDone = false
    /**
     * Set when dismiss starts the exit animation, so repeated taps cannot start a second exit.
     */
    private var closing = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If building the views throws, action 4004 is sent and the activity closes.
        try {
            initViews()
        } catch (e: Exception) {
            val bundle = Bundle()
            bundle.putInt("Adrop_popup_Ad_Action", 4004)
            resultReceiver?.send(1004, bundle)
            finish()
        }

    }

    private fun initViews() {

        setContentView(R.layout.activity_adrop_popup_ad)

        try {
            /**
             * 오리엔테이션 고정
             */
            val originalOrientation = resources.configuration.orientation

            // Portrait is forced; any exception from the request is ignored so setup continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (ignored: Exception) {
        }

        content = findViewById(R.id.adrop_popup_ad_content_wrapper)

        countView = findViewById(R.id.adrop_popup_ad_count)

        snooze = PopupSnoozeView(
            this,
            PopupAdDismissAction(this),
            PopupAdNeverShowAction(this)
        )

        // The typed getParcelableExtra exists from API 33; older releases use the deprecated
        // untyped form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resultReceiver =
                intent.getParcelableExtra(
                    "popup_ad_result_receiver",
                    ResultReceiver::class.java
                )
        } else {
            @Suppress("DEPRECATION")
            resultReceiver =
                intent.getParcelableExtra("popup_ad_result_receiver")
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            creatives = intent.getParcelableArrayListExtra(
                "popup_ad_creatives",
                PopupCreative::class.java
            ) ?: ArrayList()
        } else {
            @Suppress("DEPRECATION")
            creatives = intent.getParcelableArrayListExtra("popup_ad_creatives")
                ?: ArrayList()
        }

        txId = intent.getStringExtra("popup_ad_tx_id")

        snooze.apply {
            setCloseTextColor(
                intent.getIntExtra("popup_ad_close_color", DEFAULT_VALUE))
            setHideForTodayTextColor(intent.getIntExtra(
                "popup_ad_hide_for_today_color",
                DEFAULT_VALUE
            ))
            setSnoozeBg(
                intent.getIntExtra("popup_ad_bg_color", DEFAULT_VALUE))
        }

        // With nothing to show, action 4004 is sent and the activity finishes before any page
        // layout is built.
        if (creatives.isEmpty()) {
            val bundle = Bundle()
            bundle.putInt("Adrop_popup_Ad_Action", 4004)
            resultReceiver?.send(1004, bundle)
            finish()
            return
        }

        // One layout serves all pages and is chosen from the first creative only.
        bottomStyle = creatives.first().format == AdFormat.POPUP_BOTTOM

        val releaseCreatives = creatives
        val popupAdAdapter = PopupAdAdapter(releaseCreatives, PopupAdItemClickListener(this))



        recyclerView = findViewById(R.id.adrop_popup_ads)

        recyclerView.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
            this,
            RecyclerView.HORIZONTAL,
            false
        )

        recyclerView.adapter = popupAdAdapter

        recyclerView.addOnScrollListener(
            PopupAdScrollListener(this, releaseCreatives)
        )

        // Snaps each fling to a single page, so the horizontal list behaves as a pager.
        val pagerSnapHelper = PagerSnapHelper()
        pagerSnapHelper.attachToRecyclerView(recyclerView)

        if (bottomStyle) {
            val animation = AnimationUtils.loadAnimation(this, R.anim.adrop_popup_ad_slide_up)
            animation.interpolator = PathInterpolator(0.6f, 0.0f, 0.35f, 1.0f)
            animation.setAnimationListener(
                PopupAdEnterAnimationListener(this)
            )

            val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            // The bottom sheet is pinned to the container's bottom before its slide-up starts.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            content.layoutParams = params

            content.startAnimation(animation)

            findViewById<LinearLayout>(R.id.adrop_popup_ad_content).apply {
                background = ContextCompat.getDrawable(
                    this@AdropPopupAdActivity,
                    R.drawable.adrop_popup_ad_top_radius
                )

                val radius = this@AdropPopupAdActivity.resources.displayMetrics.density * 16F

                // Below Android 12 the view is also clipped to an outline with only the top
                // corners rounded, 16dp converted to pixels.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                    outlineProvider = TopRoundOutlineProvider(radius)
                    clipToOutline = true
                }
            }

            val parent = recyclerView.parent as View
            val parentParams = parent.layoutParams

            // Page area is two thirds of the screen width, capped at 720dp; e.g. 1080 px wide at
            // density 3 gives min(720, 2160) = 720 px.
            val adHeight = (resources.displayMetrics.widthPixels * 2) / 3
            val maxAdHeight = (resources.displayMetrics.density * 720F).toInt()

            parentParams.height = min(adHeight, maxAdHeight)

            findViewById<FrameLayout>(R.id.adrop_popup_ad_inner_snooze).run {
                addView(snooze)
            }

        } else {
            showCenterLayout()
        }

        // The counter appears only for two or more creatives and starts at 1 of size.
        countView.visibility = if (creatives.size > 1) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.adrop_popup_ad_size).text = creatives.size.toString()
        findViewById<TextView>(R.id.adrop_popup_ad_current).text = (1).toString()

        // Action 4003 is sent once the layout is set up.
        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", 4003)
        resultReceiver?.send(1004, bundle)

        // Taps on the container outside the content dismiss the popup.
        findViewById<RelativeLayout>(R.id.adrop_popup_ad_container).setOnClickListener {
            dismiss()
        }

        // Consume clicks on the content so they don't reach the container and dismiss the popup
        content.setOnClickListener {

        }
    }

    /**
     * Centers a card inset 16dp on each side, capped at 520dp wide, with a square page area; e.g.
     * 1080 px at density 3 gives padding 48 and min(1560, 984) = 984 px for both width and page
     * height.
     */
    private fun showCenterLayout() {
        val padding = (resources.displayMetrics.density * 16F).toInt()
        findViewById<RelativeLayout>(R.id.adrop_popup_ad_container).setPadding(
            padding,
            0,
            padding,
            0
        )

        val screenWidth = resources.displayMetrics.widthPixels
        val contentWidth = screenWidth - (padding * 2)
        val maxContentWidth = (resources.displayMetrics.density * 520F).toInt()

        val width = min(maxContentWidth, contentWidth)
        val translationY = resources.displayMetrics.density * 40F

        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT
        )

        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        params.width = width
        content.layoutParams = params

        // Starts 40dp low and transparent, then rises and fades in over 300 ms before
        // enterAnimationDone allows dismiss.
        content.alpha = 0F
        content.translationY = translationY
        content.animate()
            .translationYBy(-translationY)
            .alpha(1F)
            .setDuration(300L)
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .withEndAction {
                enterAnimationDone = true
            }
            .start()

        findViewById<LinearLayout>(R.id.adrop_popup_ad_content).apply {
            background = ContextCompat.getDrawable(
                this@AdropPopupAdActivity,
                R.drawable.adrop_popup_ad_radius
            )

            val radius = this@AdropPopupAdActivity.resources.displayMetrics.density * 16F

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                outlineProvider = RoundOutlineProvider(radius)
                clipToOutline = true
            }
        }

        val parent = recyclerView.parent as View
        val parentParams = parent.layoutParams
        parentParams.height = width

        // Schedules auto-close for position 0 right away; onResume replaces it with one for the
        // visible position.
        scheduleAutoClose(DEFAULT_VALUE)

        findViewById<FrameLayout>(R.id.adrop_popup_ad_inner_snooze).run {
            addView(snooze)
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        dismiss()
    }


    /**
     * Stopping both timers keeps their tasks from running while the activity is not in the
     * foreground; onResume recreates them.
     */
    override fun onPause() {
        autoScrollTimer?.cancel()
        autoScrollTimer = null

        autoCloseTimer?.cancel()
        autoCloseTimer = null
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        autoScrollTimer?.cancel()
        autoScrollTimer = null

        // Auto-scroll first fires after 3 s and then every 3 s at a fixed rate.
        autoScrollTimer = Timer()
        autoScrollTimer?.scheduleAtFixedRate(
            PopupAdAutoScrollTask(this),
            3000,
            3000
        )

        scheduleAutoClose(getFirstVisiblePosition())
    }

    /**
     * Returns -1 when no item is visible or the list is not set up, and scheduleAutoClose then
     * schedules nothing.
     */
    internal fun getFirstVisiblePosition(): Int {
        return try {
            val layoutManager = recyclerView.layoutManager as androidx.recyclerview.widget.LinearLayoutManager
            layoutManager.findFirstVisibleItemPosition()
        } catch (ig: Exception) {
            -1
        }
    }


    /**
     * Moves the content down by its own height over 650 ms, then runs the action; fadeOutThen
     * instead fades it out over 300 ms.
     */
    private fun slideOutThen(action: () -> Unit) {
        content.animate()
            .translationYBy(content.height.toFloat())
            .setDuration(650L)
            .withEndAction { action() }
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .start()
    }

    private fun fadeOutThen(action: () -> Unit) {
        content.animate()
            .setDuration(300L)
            .alpha(0F)
            .withEndAction { action() }
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .start()
    }


    /**
     * Cancels any pending auto-close, so only one is outstanding, then runs PopupAdAutoCloseTask
     * for this position once after 500 ms.
     */
    internal fun scheduleAutoClose(currentPosition: Int) {

        if (currentPosition < 0) {
            return
        }

        autoCloseTimer?.cancel()
        autoCloseTimer = null

        autoCloseTimer = Timer()

        autoCloseTimer?.schedule(
            PopupAdAutoCloseTask(this, currentPosition),
            500
        )
    }

    internal fun dismiss() {

        if (closing) {
            return
        }

        if (!enterAnimationDone) {
            return
        }


        closing = true

        // The exit matches the entry style, and the refresh action runs only after the animation
        // ends.
        if (bottomStyle) {
            slideOutThen(
                PopupAdRefreshAction(this)
            )
        } else {
            fadeOutThen(
                PopupAdRefreshAction2(this)
            )

        }
    }

    /**
     * Sends action 4002 before finishing, then destroys each creative's web view by id and
     * replaces the exit transition with a fade.
     */
    fun sendCloseAndFinish() {

        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", 4002)

        resultReceiver?.send(
            1004,
            bundle
        )

        finish()

        creatives.forEach { creatives ->
            AdWebViews.destroyAsync(creatives.creativeId)
        }

        overridePendingTransition(R.anim.adrop_popup_ad_fade_out, R.anim.adrop_popup_ad_fade_out);
    }

    /**
     * Reports the given transaction id to the caller under action 4001, again with result code
     * 1004.
     */
    fun sendTxId(txId: String) {
        val bundle = Bundle()
        bundle.putInt("Adrop_popup_Ad_Action", 4001)
        bundle.putString("popup_ad_tx_id", txId)
        resultReceiver?.send(1004, bundle)

    }

    companion object {

        /**
         * Fallback for missing color extras, also the auto-close position used by the center
         * layout.
         */
        private const val DEFAULT_VALUE = 0

    }
}
