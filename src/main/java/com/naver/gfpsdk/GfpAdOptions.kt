package com.naver.gfpsdk

import android.graphics.Rect
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.internal.provider.RenderingInitializer

/** Options of a native ad request. */
class GfpNativeAdOptions private constructor(builder: Builder) {
    val isActivateObservingOnBackground: Boolean = builder.activateObservingOnBackground
    val theme: GfpTheme = builder.theme
    val hasMediaView: Boolean = builder.hasMediaView
    /** Space around a rich-media ad's slots; none by default. */
    val richMediaPaddingInDp: Rect = Rect()
    /** The SDK draws no blurred copy of the media behind it. */
    val isMediaBackgroundBlurEnabled: Boolean = false

    /** The host's asset views always show (there is no media-only mode). */
    fun isAssetsEnabled(): Boolean = true

    fun getRenderingInitializer() = RenderingInitializer(theme)

    class Builder {
        internal var activateObservingOnBackground = false
        internal var theme: GfpTheme = ResolvedTheme.SYSTEM
        internal var hasMediaView = false

        fun setActivateObservingOnBackground(activate: Boolean) = apply { activateObservingOnBackground = activate }

        fun setTheme(theme: GfpTheme) = apply { this.theme = theme }

        fun setHasMediaView(hasMediaView: Boolean) = apply { this.hasMediaView = hasMediaView }

        fun build() = GfpNativeAdOptions(this)
    }
}

/** Options of a native simple ad request. */
class GfpNativeSimpleAdOptions private constructor(builder: Builder) {
    val isActivateObservingOnBackground: Boolean = builder.activateObservingOnBackground
    val theme: GfpTheme = builder.theme

    /** Caps the height a simple ad's media may take (MediaExtensionRenderingOptions). */
    fun interface MaxHeightProvider {
        fun getMaxHeight(): Int
    }

    class Builder {
        internal var activateObservingOnBackground = false
        internal var theme: GfpTheme = ResolvedTheme.SYSTEM

        fun setActivateObservingOnBackground(activate: Boolean) = apply { activateObservingOnBackground = activate }

        fun setTheme(theme: GfpTheme) = apply { this.theme = theme }

        fun build() = GfpNativeSimpleAdOptions(this)
    }
}

/** Options of a rewarded ad request; the click handler opens the ad's landing page. */
class GfpRewardedAdOptions private constructor(builder: Builder) {
    val clickHandler: ClickHandler? = builder.clickHandler

    class Builder {
        internal var clickHandler: ClickHandler? = null

        fun setClickHandler(handler: ClickHandler?) = apply { clickHandler = handler }

        fun build() = GfpRewardedAdOptions(this)
    }
}

/** Options of a banner ad request. */
class GfpBannerAdOptions private constructor() {
    fun getHostParam(): HostParam = HostParam()

    fun getRenderingInitializer(): RenderingInitializer = RenderingInitializer.initialize()

    class Builder {
        fun build() = GfpBannerAdOptions()
    }
}
