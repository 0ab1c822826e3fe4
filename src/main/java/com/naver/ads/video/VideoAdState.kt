package com.naver.ads.video

/** Where a video ad's playback stands, as the overlay and the ads manager see it. */
enum class VideoAdState {
    STATE_NONE,
    STATE_PLAYING,
    STATE_PAUSED,
    STATE_ENDED,
}
