/*
 * Requests and releases audio focus on the music stream through one listener, so abandoning
 * removes the same listener that was registered. focusHeld records whether the last request was
 * granted and decides whether abandoning does anything.
 */
package com.naver.ads.video

import android.content.Context
import android.media.AudioManager

/**
 * Takes and gives up the audio focus for a player's sound; while enabled, [AudioFocusChangeCallbacks]
 * hear when another app takes the focus and when it comes back.
 */
class AudioFocusManager(context: Context) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var callbacks: AudioFocusChangeCallbacks? = null
    private var focusHeld = false

    /**
     * Negative changes are the loss kinds (permanent, transient, duck) and go to onAudioFocusLoss;
     * any other change, such as regaining focus, goes to onAudioFocusNone. Only a permanent loss
     * clears focusHeld.
     */
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { change ->
        if (change == AudioManager.AUDIOFOCUS_LOSS) {
            focusHeld = false
        }
        if (change < 0) callbacks?.onAudioFocusLoss() else callbacks?.onAudioFocusNone()
    }

    fun enable(callbacks: AudioFocusChangeCallbacks) {
        this.callbacks = callbacks
    }

    fun disable() {
        callbacks = null
        abandonAudioFocusIfHeld()
    }

    @Suppress("DEPRECATION")
    fun requestAudioFocus() {
        // A refused request leaves focusHeld false, so a later abandonAudioFocusIfHeld then does
        // nothing.
        focusHeld = audioManager.requestAudioFocus(
            focusChangeListener,
            AudioManager.STREAM_MUSIC,
            AudioManager.AUDIOFOCUS_GAIN
        ) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @Suppress("DEPRECATION")
    fun abandonAudioFocusIfHeld() {
        if (focusHeld) {
            focusHeld = false
            audioManager.abandonAudioFocus(focusChangeListener)
        }
    }

    interface AudioFocusChangeCallbacks {
        fun onAudioFocusLoss()

        fun onAudioFocusNone()
    }
}
