package com.naver.ads.video.player

/** A [VideoPlayer]'s state, reported to its [VideoPlayer.PlayerListener]s when it changes. */
enum class PlaybackState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PAUSED,
    ENDED,
}
