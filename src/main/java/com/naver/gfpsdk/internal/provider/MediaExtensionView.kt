package com.naver.gfpsdk.internal.provider

import android.view.View
import android.widget.ImageView

/** The view a media extension draws its ad in; it may show the host's badge icon. */
internal interface MediaExtensionView {
    val view: View

    fun setIconView(iconView: ImageView?)
}

/** An asset a media extension's configuration names. */
internal interface MediaExtensionAsset

/** Options of a rich-media extension's rendering. */
internal class RichMediaOptions
