/*
 * Wraps an inflated template view. It binds resolved ad data into the assets container using a
 * dark mode flag derived from the theme, then passes the resulting clickable views to
 * nativeNormalAd for rendering. release destroys nativeNormalAd.
 */
package com.naver.gfpsdk.internal.provider

import android.view.View
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.isDarkMode
import com.naver.gfpsdk.provider.NativeSimpleTemplateView

internal class NativeSimpleTemplateViewHolder(
    val itemView: View,
    private val nativeAdOptions: GfpNativeAdOptions,
    private val nativeNormalAd: NativeNormalAd
) {
    /**
     * Throws ClassCastException if the layout root is not a GfpNativeAdView.
     */
    val adView: GfpNativeAdView = itemView as GfpNativeAdView
    /**
     * The layout must contain a view with id assets_container of this type.
     */
    val assetsContainer: NativeSimpleTemplateView = itemView.findViewById(R.id.assets_container)

    fun release() {
        nativeNormalAd.destroy()
    }

    fun bind(resolvedAd: ResolvedAd, clickHandler: ClickHandler) {
        // The theme is resolved from nativeAdOptions, and together with the view's context it
        // decides whether the assets are bound in dark mode.
        val resolvedTheme = RenderingInitializer.resolve(nativeAdOptions).resolvedTheme
        val isDarkMode = resolvedTheme.isDarkMode(itemView.context)
        val clickableViews =
            assetsContainer.bindAndGetClickableViews(adView, resolvedAd.toViewData(), isDarkMode)
        val data = NativeAdBindingData(clickHandler, clickableViews, adView, nativeAdOptions, false)
        nativeNormalAd.render(itemView.context, data)
    }
}
