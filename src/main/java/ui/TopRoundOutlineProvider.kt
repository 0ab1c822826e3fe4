package ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/** Rounds only the top corners: the rounded rectangle reaches [radius] below the view. */
internal class TopRoundOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height + radius.toInt(), radius)
    }
}
