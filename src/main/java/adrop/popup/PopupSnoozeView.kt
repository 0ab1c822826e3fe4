/*
 * Builds the bar shown under a popup ad, with a close button and a hide-for-today button. It
 * inflates a layout into this LinearLayout, and each button calls the handler passed in. Every
 * color setter ignores 0, so the layout's own colors stay in place.
 */
package adrop.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import io.adrop.ads.R

internal class PopupSnoozeView(
    context: Context,
    closeHandler: PopupAdDismissAction,
    neverShowAgainTodayHandler: PopupAdNeverShowAction,
) : LinearLayout(context) {

    companion object {
        private fun onCloseClick(closeHandler: PopupAdDismissAction, v: View) {
            closeHandler()
        }

        private fun onSnoozeClick(neverShowAgainTodayHandler: PopupAdNeverShowAction, v: View) {
            neverShowAgainTodayHandler()
        }
    }

    private val closeView: TextView
    private val hideForTodayView: TextView

    init {
        // The layout is inflated with attachToRoot false and then added, so its root becomes the
        // only child of this view.
        LayoutInflater.from(context).inflate(R.layout.layout_adrop_popup_ad_snooze, this, false).also {
            addView(it)
        }
        closeView = findViewById(R.id.adrop_popup_ad_close)
        closeView.setOnClickListener { onCloseClick(closeHandler, it) }

        hideForTodayView = findViewById(R.id.adrop_popup_ad_not_again_today)
        hideForTodayView.setOnClickListener { onSnoozeClick(neverShowAgainTodayHandler, it) }
    }

    fun setCloseTextColor(color: Int) {
        // A color of 0 returns early and leaves the current text color unchanged.
        closeView.setTextColor(color.takeIf { it != 0 } ?: return)
    }

    fun setHideForTodayTextColor(color: Int) {
        hideForTodayView.setTextColor(color.takeIf { it != 0 } ?: return)
    }

    /**
     * The background goes on the inflated view with id adrop_popup_ad_snooze, not on this
     * LinearLayout.
     */
    fun setSnoozeBg(color: Int) {
        (findViewById<ViewGroup>(R.id.adrop_popup_ad_snooze)).setBackgroundColor(color.takeIf { it != 0 } ?: return)
    }
}
