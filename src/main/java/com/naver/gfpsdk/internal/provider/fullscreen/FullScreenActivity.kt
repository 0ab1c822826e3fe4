package com.naver.gfpsdk.internal.provider.fullscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.provider.FullscreenEvent

/**
 * Hosts a full-screen ad. It hands itself to [FullScreenAd] and tells the adapter listening on the
 * intent's channel (a PopupAdState) of its lifecycle; the ad then puts its layout (media view and
 * container) on it. SHOWN is sent when something else comes over the ad (onPause: the adapter
 * pauses the ad) and HIDDEN when the ad is in front again (onResume: the adapter resumes it).
 */
internal class FullScreenActivity : Activity() {

    private var channelId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        channelId = intent.getStringExtra(KEY_CHANNEL_ID)
        if (intent.hasExtra(KEY_ORIENTATION)) {
            requestedOrientation = intent.getIntExtra(KEY_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        }
        FullScreenAd.setCurrentActivity(this)
        send(FullscreenEvent.READY_TO_SHOW)
    }

    override fun onResume() {
        super.onResume()
        send(FullscreenEvent.HIDDEN)
    }

    override fun onPause() {
        send(FullscreenEvent.SHOWN)
        super.onPause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        send(FullscreenEvent.CONFIG_CHANGE) { putExtra(KEY_CONFIGURATION, newConfig) }
    }

    /** Back acts as the shown close button (the overlay's or the end card's) does, and only while it can be pressed. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        window.decorView.findCloseButton()?.performClick()
    }

    private fun View.findCloseButton(): View? = when {
        id == R.id.gfp__ad__reward_video_close_button && isShown && isEnabled -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findCloseButton() }
        else -> null
    }

    override fun onDestroy() {
        send(FullscreenEvent.DESTROY)
        super.onDestroy()
    }

    private fun send(action: String, extras: Intent.() -> Unit = {}) {
        sendBroadcast(Intent(action).setPackage(packageName).putExtra(KEY_CHANNEL_ID, channelId).apply(extras))
    }

    companion object {
        const val KEY_CHANNEL_ID = "gfp_receive_channel_id"
        const val KEY_ORIENTATION = "gfp_orientation"
        const val KEY_CONFIGURATION = "gfp_configuration"

        @JvmStatic
        fun createIntent(context: Context): Intent = Intent(context, FullScreenActivity::class.java)

        @JvmStatic
        fun start(activity: Activity, intent: Intent) {
            activity.startActivity(intent)
        }
    }
}
