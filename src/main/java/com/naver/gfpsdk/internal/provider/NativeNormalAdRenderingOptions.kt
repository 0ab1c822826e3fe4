/*
 * Carries the click handler, clickable views, target ad view and native ad options for normal
 * native rendering; ad choices default to a single icon.
 */
package com.naver.gfpsdk.internal.provider

import android.view.View
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.GfpNativeAdView

internal data class NativeNormalAdRenderingOptions(
    override val clickHandler: ClickHandler,
    override val clickableViews: Map<String, View>,
    val adView: GfpNativeAdView,
    val nativeAdOptions: GfpNativeAdOptions,
    val renderAdChoicesSingleIcon: Boolean = true
) : NativeAdBindingSource
