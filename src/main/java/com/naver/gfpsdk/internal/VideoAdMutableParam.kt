/*
 * Groups the video ad options, an AdVideoPlayer and a ViewGroup used as the UI container, plus an
 * optional click handler that defaults to null.
 */
package com.naver.gfpsdk.internal

import android.view.ViewGroup
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpVideoAdOptions
import com.naver.gfpsdk.provider.AdVideoPlayer

internal data class VideoAdMutableParam(
    val videoAdOptions: GfpVideoAdOptions,
    val adVideoPlayer: AdVideoPlayer,
    val uiContainer: ViewGroup,
    val clickHandler: ClickHandler? = null,
)
