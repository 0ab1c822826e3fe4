package com.naver.gfpsdk.internal.provider

import android.view.View

/** Rendering options of a native ad whose asset views take clicks, by asset key. */
internal interface NativeAdBindingSource : RenderingOptions {
    val clickableViews: Map<String, View>
}
