/*
 * Fills in BaseNativeAdRenderer's steps for the simple native ad view: the assets view is the
 * host's ad view and is always visible. renderMedia clears that view, applies the binder's
 * background color and adds a media view. It then draws either the media extension or the regular
 * media into that view, and finally lays the ad-mute view over everything.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.naver.gfpsdk.GfpAdChoicesData
import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener

/**
 * Renders a simple native ad into the host's GfpNativeSimpleAdView: the ad's media (its image,
 * slots or template, or a premium media extension instead) with the ad-mute view over it, in the
 * frame style of the ad's theme.
 */
internal class NativeSimpleRenderer(
    resolvedAd: ResolvedAd2,
    adChoicesData: GfpAdChoicesData?,
    theme: GfpTheme,
    mediaRenderer: NdaMediaRenderer,
    mediaExtensionRenderer: MediaExtensionAdRenderer<out MediaExtensionView>?,
    private val nativeAdBinder: NativeAdBinder,
) : BaseNativeAdRenderer<NativeSimpleAdRenderingOptions>(resolvedAd, adChoicesData, theme, mediaRenderer, mediaExtensionRenderer) {

    override fun isAssetsEnabled(renderingOptions: NativeSimpleAdRenderingOptions) = true

    override fun getAssetsView(renderingOptions: NativeSimpleAdRenderingOptions): View = renderingOptions.adView

    override fun bindAdChoices(
        adMuteView: DefaultAdMuteView,
        renderingOptions: NativeSimpleAdRenderingOptions,
        adChoicesData: GfpAdChoicesData,
    ) {
        // Uses the theme's resolved value, the same value the media rendering below receives.
        adMuteView.bind(DefaultAdMuteView.NativeAdOptions.SimpleNativeAdOptions(adChoicesData, theme.resolvedTheme, 1, true))
    }

    override fun renderMedia(
        context: Context,
        renderingOptions: NativeSimpleAdRenderingOptions,
        adMuteView: DefaultAdMuteView?,
        callback: RenderingEventListener,
    ) {
        val adView = renderingOptions.adView
        // Clearing first lets render run again on the same view without stacking old media views
        // and mute views.
        adView.removeAllViews()
        // parseColor throws on an unparsable color string, and runCatching swallows that, leaving
        // the background unchanged; a null binding or color skips this step.
        nativeAdBinder.createBinding(context)?.bgColor?.let { runCatching { adView.setBackgroundColor(Color.parseColor(it)) } }
        val mediaView = NdaMediaView(context)
        // When a media extension renderer exists, it draws instead of mediaRenderer. The
        // constructor requires a non-null mediaRenderer, so one of the two always renders into
        // this media view.
        adView.addView(mediaView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        (mediaExtensionRenderer ?: mediaRenderer)?.render(
            context,
            RenderingOptions2(
                renderingOptions.clickHandler, mediaView, MediaExtensionRenderingOptions(theme.resolvedTheme),
                RenderingOptions2.BackgroundType.NONE, theme.resolvedTheme, adMuteView
            ),
            callback
        )
        // Added after the media view so that it sits on top and covers the whole ad view.
        adMuteView?.let {
            adView.addView(it, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }
}
