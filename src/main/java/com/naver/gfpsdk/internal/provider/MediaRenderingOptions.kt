/*
 * Bundles the inputs used to render a media ad: the media view, extension options, background
 * style, resolved theme, an optional mute view and image views keyed by name, which default to
 * empty.
 */
package com.naver.gfpsdk.internal.provider

import android.widget.ImageView
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.ResolvedTheme

internal data class RenderingOptions2(
    override val clickHandler: ClickHandler,
    val mediaView: NdaMediaView,
    val mediaExtensionOptions: MediaExtensionRenderingOptions,
    val backgroundType: BackgroundType,
    val resolvedTheme: ResolvedTheme,
    val adMuteView: DefaultAdMuteView?,
    val imageViews: Map<String, ImageView> = emptyMap()
) : RenderingOptions {

    /**
     * Chooses how the area behind the media is filled: no fill, solid black, or a blur.
     */
    enum class BackgroundType {
        NONE,
        BLACK,
        BLUR
    }
}
