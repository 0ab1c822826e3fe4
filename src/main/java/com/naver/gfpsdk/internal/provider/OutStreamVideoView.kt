/*
 * A frame layout that inflates one of two out-stream video layouts and keeps its playback view and
 * auto-play notice. updateAutoPlayNotice shows the notice with a time limit in seconds only when
 * several playback conditions all hold; otherwise it hides and clears the notice.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.network.NetworkTypeChangeDetector
import com.naver.ads.video.player.OutStreamVideoAdPlayback
import com.naver.gfpsdk.ext.nda.R
import java.text.MessageFormat

internal class OutStreamVideoView @JvmOverloads constructor(
    context: Context,
    useClickableControlView: Boolean = false,
): FrameLayout(context) {

    private val playbackView: OutStreamVideoAdPlayback
    val autoPlayNotice: TextView

    init {
        // The clickable-control flag only selects which layout is inflated.
        val videoAdLayoutRes = if (useClickableControlView) {
            R.layout.gfp__ad__out_stream_video_view_for_clickable
        } else {
            R.layout.gfp__ad__out_stream_video_view
        }
        inflate(context, videoAdLayoutRes, this)
        isFocusable = true
        playbackView = findViewById(R.id.gfp__ad__video_ad_playback)
        autoPlayNotice = findViewById(R.id.auto_play_notice)
    }

    internal fun getPlaybackView() = playbackView

    fun updateAutoPlayNotice(
        playbackRestrictionMillis: Int,
        currentTimeMillis: Long,
        playWhenReady: Boolean,
    ) {
        // Requires every condition: a non-Wi-Fi network, a positive restriction that is not
        // Int.MAX_VALUE and is greater than currentTimeMillis, and playWhenReady. Example: on
        // cellular with restriction 30500, current 12000 and playWhenReady true, the notice shows
        // 30, because integer division drops the remainder.
        if (NetworkTypeChangeDetector.getNetworkType() != NetworkType.NETWORK_TYPE_WIFI &&
            playbackRestrictionMillis > 0 &&
            playbackRestrictionMillis != Int.MAX_VALUE &&
            playbackRestrictionMillis > currentTimeMillis &&
            playWhenReady
        ) {
            autoPlayNotice.visibility = View.VISIBLE
            autoPlayNotice.text = MessageFormat.format(
                resources.getString(R.string.gfp__ad__out_stream_video_auto_play_with_time_restriction),
                playbackRestrictionMillis / 1000,
            )
        } else {
            // Clearing the text as well as hiding it leaves no stale value from an earlier call.
            autoPlayNotice.visibility = View.GONE
            autoPlayNotice.text = ""
        }
    }
}
