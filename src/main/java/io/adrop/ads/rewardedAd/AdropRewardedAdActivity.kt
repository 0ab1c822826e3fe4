/*
 * Full-screen host for a rewarded ad. It places the player view and web view stored under the
 * transaction id into its container and reports each step as an action code to the intent's
 * ResultReceiver. A fresh start sends launched then ready, and a setup error sends failed. Pausing
 * stops playback, polling and audio focus. Resuming restores them, or seeks to the end once
 * completed, and keeps visible-time stamps in preferences. Closing sends closed and releases both
 * shared views.
 */
package io.adrop.ads.rewardedAd

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.ui.PlayerView
import rewarded.ClickRequestedListener
import rewarded.CloseRequestedListener
import rewarded.MuteRequestedListener
import rewarded.PlayerStateListener
import rewarded.ProgressTask
import rewarded.RewardRequestedListener
import app.rewarded.RewardedWebView
import app.webview.AdWebViews
import app.core.AdropSdk
import io.adrop.ads.R
import java.util.Timer
import unnamed.PlayerReleaser

class AdropRewardedAdActivity : AppCompatActivity() {
    private var container: ViewGroup? = null
    /**
     * Read from the intent in handleIntent; while it is null, every ?.send call drops its message
     * without error.
     */
    internal var resultReceiver: ResultReceiver? = null
    /**
     * Key into AdWebViews and PlayerReleaser.playerViews for this ad's views; it stays empty when
     * the intent has no id.
     */
    internal var txId = ""
    /**
     * Once true, resume and setup jump to the end of the video instead of resuming, and the back
     * button may close the activity.
     */
    internal var isCompleted = false

    // 오디오 포커스 & 음소거 상태
    private var previousVolume = 0f
    private var audioManager: AudioManager? = null
    /**
     * Created in setupPlayer; it only reacts to AUDIOFOCUS_LOSS.
     */
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    /**
     * Kept so that abandonAudioFocus can release the same request on API 26 and above.
     */
    private var audioFocusRequest: android.media.AudioFocusRequest? = null

    // 진행 추적 타이머
    private var progressTimer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Any setup exception reports ACTION_FAILED and finishes; if the receiver was not yet read
        // from the intent, nothing is sent.
        try {
            handleIntent(savedInstanceState)
        } catch (e: Exception) {
            val failedBundle =
                Bundle().apply {
                    putInt(KEY_ACTION, ACTION_FAILED)
                }

            resultReceiver?.send(RESULT_CODE, failedBundle)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared so that listener callbacks arriving after destroy send nothing.
        resultReceiver = null
        // Detaches the shared views so they are no longer attached to this destroyed activity.
        container?.removeAllViews()
    }

    override fun onPause() {
        abandonAudioFocus()
        // Stops progress polling; onResume schedules a new timer only when this field is null, so
        // it must be cleared here.
        progressTimer?.cancel(); progressTimer = null
        (PlayerReleaser.playerViews[txId] as PlayerView?)?.player?.pause()
        super.onPause()

        // 앱 백그라운드 시 현재 시간 저장
        val prefs = getPreferences(MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putLong("rewarded_activity_background", System.currentTimeMillis())
        // commit writes synchronously, so the background time is stored before the process may be
        // stopped.
        editor.commit()
    }

    override fun onResume() {
        super.onResume()

        // 백그라운드→포그라운드 시 경과 시간 계산
        val currentTime = System.currentTimeMillis()
        val prefs = getPreferences(MODE_PRIVATE)
        val foregroundTime = prefs.getLong("rewarded_activity_foreground", 0)
        val backgroundTime = prefs.getLong("rewarded_activity_background", 0)

        // 백그라운드에 있던(걸린) 시간을 제외하고 포그라운드 시간 업데이트
        val backgroundDuration = backgroundTime - foregroundTime
        val updatedForegroundTime = currentTime - backgroundDuration

        val editor = prefs.edit()
        editor.putLong("rewarded_activity_foreground", updatedForegroundTime)
        editor.remove("rewarded_activity_background")
        editor.commit()

        (PlayerReleaser.playerViews[txId] as PlayerView?)?.player.let { player ->
            if (isCompleted) {
                if (player != null) {
                    player.seekTo(player.duration)
                    player.play()
                }
                return@let
            }

            requestAudioFocus()
            (PlayerReleaser.playerViews[txId] as PlayerView?)?.player?.play()

            // 진행률 폴링 시작
            if (player == null) {
                // With no player there is nothing to poll, so any running timer is stopped.
                progressTimer?.cancel()
                progressTimer = null
                return@let
            }

            // At most one timer runs; ProgressTask fires at once and then every 1000 ms with the
            // player and this activity.
            if (progressTimer == null) {
                progressTimer = Timer()
                progressTimer?.schedule(
                    ProgressTask(player, this),
                    0,
                    1000,
                )
            }
        }
    }

    override fun onBackPressed() {
        val adWebViews = AdWebViews.getWebView(txId)
        val playerView = PlayerReleaser.playerViews[txId] as PlayerView?
        if (isCompleted || adWebViews == null || playerView == null) {
            closeAndReport()
        }
    }

    private fun handleIntent(savedInstanceState: Bundle?) {
        val orientation = resources.configuration.orientation
        // Fixes the orientation to the one at launch: landscape maps to user-rotatable landscape,
        // and anything else maps to portrait.
        requestedOrientation =
            when {
                orientation == Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                orientation == Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

        setContentView(R.layout.activity_adrop_rewarded_ad)
        this.container = findViewById(R.id.rewarded_container)

        this.resultReceiver =
            if (Build.VERSION.SDK_INT >= 33) {
                // API 33 added the typed getParcelableExtra; older versions use the deprecated
                // untyped form.
                intent.getParcelableExtra("rewarded_result_receiver", ResultReceiver::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<ResultReceiver>("rewarded_result_receiver")
            }

        intent.extras?.let { extras ->
            extras.getString("rewarded_unit_id")
            this.txId = extras.getString("rewarded_tx_id") ?: ""

            // 웹 데이터의 <source> 태그에서 src 값 추출
            val webData = extras.getString("rewarded_web_data") ?: ""
            Regex("<source\\s+src=\"([^\"]+)\"").find(webData)?.groupValues?.get(1)
        }

        // Must run after txId is read, because setupPlayer looks up the player view by that id.
        setupPlayer()

        (AdWebViews.getWebView(txId) as RewardedWebView?)?.let { rewardedWebView ->
            container?.addView(rewardedWebView)
            // Each listener receives this activity so that web content can trigger click, close,
            // reward and mute handling.
            rewardedWebView.setOnClickRequestedListener(ClickRequestedListener(this))
            rewardedWebView.setOnCloseRequestedListener(CloseRequestedListener(this))
            rewardedWebView.onRewardRequestedListener = RewardRequestedListener(this)
            rewardedWebView.onMuteRequestedListener = MuteRequestedListener(this)
        }

        // Only a fresh launch reports launched and ready and clears the stamps; a recreated
        // activity keeps its stored times.
        if (savedInstanceState == null) {
            val launchedBundle =
                Bundle().apply {
                    putInt(KEY_ACTION, ACTION_LAUNCHED)
                }
            resultReceiver?.send(RESULT_CODE, launchedBundle)

            val readyBundle =
                Bundle().apply {
                    putInt(KEY_ACTION, ACTION_READY)
                }
            resultReceiver?.send(RESULT_CODE, readyBundle)

            val prefs = getPreferences(MODE_PRIVATE)
            val editor = prefs.edit()
            editor.remove("rewarded_activity_foreground")
            editor.remove("rewarded_activity_background")
            editor.commit()
        }
    }

    private fun setupPlayer() {
        this.audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager

        (PlayerReleaser.playerViews[txId] as PlayerView?)?.apply {
            // Added before handleIntent adds the web view, so the web view comes later in the
            // container's child order.
            container?.addView(this)

            // Exoplayer
            player?.addListener(PlayerStateListener(this@AdropRewardedAdActivity))
            // On permanent focus loss, playback continues but is muted, and the volume before
            // muting is saved for later unmuting.
            audioFocusListener =
                AudioManager.OnAudioFocusChangeListener { focusChange ->
                    // 포커스를 잃었을 때
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        player?.playWhenReady = true
                        // 현재 볼륨 저장
                        previousVolume = player?.volume ?: 0f
                        player?.volume = 0f // 볼륨을 0으로 설정 (음소거)
                    }
                }

            (PlayerReleaser.playerViews[txId] as PlayerView?)?.player.also {
                // Same start logic as onResume; because the lambda is inline, these returns leave
                // setupPlayer itself.
                if (isCompleted) {
                    if (it != null) {
                        it.seekTo(it.duration)
                        it.play()
                    }
                    return
                }

                requestAudioFocus()
                (PlayerReleaser.playerViews[txId] as PlayerView?)?.player?.play()
                if (it == null) {
                    progressTimer?.cancel()
                    progressTimer = null
                    return
                }

                if (progressTimer == null) {
                    progressTimer = Timer()
                    progressTimer?.schedule(
                        ProgressTask(it, this@AdropRewardedAdActivity),
                        0,
                        1000,
                    )
                }
            }
        }
    }

    internal fun setMuted(muted: Boolean) {
        // Posted to the SDK's main executor so the player is only touched on that executor's
        // thread.
        AdropSdk.mainExecutor.execute {
            (PlayerReleaser.playerViews[txId] as PlayerView?)?.let { videoView ->
                when (muted) {
                    true -> {
                        // The volume is saved only when none is stored yet, so a second mute does
                        // not replace it with 0. For example, a volume of 0.8 muted twice is still
                        // restored to 0.8.
                        if (previousVolume == 0f) previousVolume = videoView.player?.volume ?: 0f
                        videoView.player?.volume = 0f
                        abandonAudioFocus()
                    }
                    false -> {
                        videoView.player?.volume = previousVolume
                        requestAudioFocus()
                    }
                }
            }
        }
    }

    // 오디오 포커스 요청 함수
    private fun requestAudioFocus() {
        // From API 26 the request is built as an AudioFocusRequest with the change listener,
        // asking for transient focus.
        if (android.os.Build.VERSION.SDK_INT >= 26) { // API 26 on wards
            // 더 풍부한 컨텍스트 정보를 제공하려면 AudioAttributes를 사용합니다.
            val playbackAttributes =
                android.media.AudioAttributes
                    .Builder()
                    .setUsage(android.media.AudioAttributes.USAGE_MEDIA)
                    .setContentType(android.media.AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build()

            // This stays null until setupPlayer has created the listener, and in that case no
            // focus is requested.
            audioFocusRequest =
                audioFocusListener?.let {
                    android.media.AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(playbackAttributes)
                        .setOnAudioFocusChangeListener(it)
                        .build()
                }

            audioFocusRequest?.also {
                audioManager?.requestAudioFocus(it)
            }
        } else {
            // 구형 API에서는 deprecated된 방법을 사용합니다.
            @Suppress("DEPRECATION") // 이 줄은 린터 경고를 숨기는 데 사용됩니다.
            audioManager?.requestAudioFocus(
                null,
                android.media.AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT,
            )
        }
    }

    private fun abandonAudioFocus() {
        if (android.os.Build.VERSION.SDK_INT >= 26) { // API 26
            // Releases only the request built by requestAudioFocus; if none was built, nothing is
            // released.
            audioFocusRequest?.let { audioManager?.abandonAudioFocusRequest(it) }
        } else {
            @Suppress("DEPRECATION")
            audioManager?.abandonAudioFocus(null)
        }
    }

    /**
     * Sends closed before finishing, then releases the shared web view and player stored under
     * txId.
     */
    internal fun closeAndReport() {
        val bundle =
            Bundle().apply {
                putInt(KEY_ACTION, ACTION_CLOSED)
            }
        resultReceiver?.send(RESULT_CODE, bundle)

        finish()
        AdWebViews.destroyAsync(txId)
        PlayerReleaser.releaseAsync(txId)
    }

    companion object {
        // Activity에서 ResultReceiver로 전송하는 메시지 타입
        const val RESULT_CODE = 1003

        private const val ACTION_LAUNCHED = 3003
        private const val ACTION_READY = 3000
        private const val ACTION_FAILED = 3004
        private const val ACTION_COMPLETED = 3005
        private const val ACTION_CLOSED = 3002
        private const val ACTION_CLICKED = 3001

        const val KEY_ACTION = "adrop_rewarded_action"

        /**
         * Reports a click, with the URL to open stored under its own key next to the action.
         */
        internal fun sendOpenUrl(
            activity: AdropRewardedAdActivity,
            url: String,
        ) {
            val bundle =
                Bundle().apply {
                    putInt(KEY_ACTION, ACTION_CLICKED)
                    putString("adrop_rewarded_open_url", url)
                }
            activity.resultReceiver?.send(RESULT_CODE, bundle)
        }

        /**
         * Reports ACTION_COMPLETED with the reward type and amount as ints under their own keys.
         */
        internal fun sendEarnReward(
            activity: AdropRewardedAdActivity,
            earnType: Int,
            earnAmount: Int,
        ) {
            val bundle =
                Bundle().apply {
                    putInt(KEY_ACTION, ACTION_COMPLETED)
                    putInt("adrop_rewarded_earn_type", earnType)
                    putInt("adrop_rewarded_earn_amount", earnAmount)
                }
            activity.resultReceiver?.send(RESULT_CODE, bundle)
        }
    }
}
