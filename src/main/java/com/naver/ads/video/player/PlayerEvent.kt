package com.naver.ads.video.player

/** What an overlay's controls ask the ads manager to do ([ResolvedAdViewGroup.dispatchEvent]). */
enum class PlayerEvent {
    Play,
    Pause,
    Mute,
    Unmute,
    Close,
    Skip,
    Click,
    Rewind,
}
