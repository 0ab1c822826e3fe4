/*
 * Playback button visibility states, where only Show carries data: a millisecond timestamp.
 */
package com.naver.ads.video.player

sealed interface PlaybackButtonVisibleState {
    data class Show(val lastUpdateTimeMillis: Long) : PlaybackButtonVisibleState
    object HideWithAnimation : PlaybackButtonVisibleState
    object Hide : PlaybackButtonVisibleState
}
