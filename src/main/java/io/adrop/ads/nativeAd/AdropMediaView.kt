package io.adrop.ads.nativeAd

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** Where an [AdropNativeAdView] shows the native ad's creative. */
class AdropMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs)
