package com.naver.ads.video.player

import android.content.Context
import android.util.AttributeSet
import android.view.TextureView
import android.widget.ImageView
import androidx.core.view.isVisible

/** Keeps the video's last frame on screen while the player is paused, ended or released. */
class SavedFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageView(context, attrs) {

    /** Nothing is kept while the texture has no frame yet. */
    fun captureFrame(textureView: TextureView) {
        textureView.bitmap?.let {
            setImageBitmap(it)
            isVisible = true
        }
    }

    fun clearFrame() {
        setImageDrawable(null)
        isVisible = false
    }
}
