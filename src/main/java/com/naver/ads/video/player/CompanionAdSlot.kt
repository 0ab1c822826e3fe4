package com.naver.ads.video.player

import android.view.ViewGroup

/**
 * A place for an ad's companion: the ads manager puts the companion view (of
 * VideoAdsRenderingOptions.companionAdViewFactory) into [container] at [width] x [height] when the
 * linear ad ends, as its end card, and calls the click listeners when it is clicked.
 */
class CompanionAdSlot private constructor(
    val width: Int,
    val height: Int,
    val container: ViewGroup,
    val renderingType: RenderingType,
) {
    private val clickListeners = mutableListOf<ClickListener>()
    private var filled = false

    fun addClickListener(listener: ClickListener) {
        clickListeners.add(listener)
    }

    fun isFilled(): Boolean = filled

    internal fun fill(view: ResolvedAdViewGroup) {
        container.removeAllViews()
        container.addView(view, ViewGroup.LayoutParams(width, height))
        filled = true
    }

    internal fun notifyClicked() {
        clickListeners.forEach { it.onCompanionAdClick() }
    }

    enum class RenderingType {
        ALLOW_ONLY_END_CARD,
    }

    fun interface ClickListener {
        fun onCompanionAdClick()
    }

    companion object {
        @JvmStatic
        fun create(width: Int, height: Int, container: ViewGroup, renderingType: RenderingType) =
            CompanionAdSlot(width, height, container, renderingType)
    }
}
