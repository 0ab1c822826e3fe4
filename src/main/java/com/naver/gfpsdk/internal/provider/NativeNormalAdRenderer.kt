/*
 * Renders a native ad into a caller-supplied GfpNativeAdView by overriding the base renderer's
 * hooks with NativeNormalAdRenderingOptions. It supplies the assets container and takes asset
 * enablement from the native ad options. It binds the ad choices mute view into the additional
 * container. It passes media rendering to the optional media renderer inside a fresh NdaMediaView
 * that fills the ad view's media view.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.naver.ads.util.Validate
import com.naver.gfpsdk.GfpAdChoicesData
import com.naver.gfpsdk.GfpTheme

internal class NativeNormalAdRenderer(
    resolvedAd: ResolvedAd2,
    adChoicesData: GfpAdChoicesData?,
    theme: GfpTheme,
    mediaRenderer: NdaMediaRenderer?,
    mediaExtensionRenderer: NdaMediaRenderer?
) : BaseNativeAdRenderer<NativeNormalAdRenderingOptions>(
    resolvedAd, adChoicesData, theme, mediaRenderer, mediaExtensionRenderer
) {

    override fun isAssetsEnabled(renderingOptions: NativeNormalAdRenderingOptions): Boolean =
        renderingOptions.nativeAdOptions.isAssetsEnabled()

    override fun getAssetsView(renderingOptions: NativeNormalAdRenderingOptions): View =
        renderingOptions.adView.assetsContainer

    override fun bindAdChoices(
        adMuteView: DefaultAdMuteView,
        renderingOptions: NativeNormalAdRenderingOptions,
        adChoicesData: GfpAdChoicesData
    ) {
        val additionalView = renderingOptions.adView.additionalContainer
        // The ad choices view is mandatory and is rejected by Validate.checkNotNull when absent;
        // it is cleared before binding so a repeated bind does not stack old icons.
        val adChoicesView = Validate.checkNotNull(
            renderingOptions.adView.adChoicesView,
            "AdChoicesView is required."
        ).apply { removeAllViews() }

        adMuteView.bind(
            DefaultAdMuteView.NativeAdOptions.NativeAdOptionsWithView(
                adChoicesData, theme.resolvedTheme,
                adChoicesView,
                renderingOptions.renderAdChoicesSingleIcon
            )
        )

        // Clearing first leaves the additional container holding only this mute view, even when
        // binding runs more than once.
        additionalView.removeAllViews()
        additionalView.addView(adMuteView)
    }

    override fun renderMedia(
        context: Context,
        renderingOptions: NativeNormalAdRenderingOptions,
        adMuteView: DefaultAdMuteView?,
        callback: RenderingListener.RenderingEventListener
    ) {
        // With no media renderer, nothing happens at all, not even setupMediaView.
        val mediaRenderer = mediaRenderer ?: return
        val mediaView = renderingOptions.adView.mediaView
        // Runs even when mediaView is null, before the null check below.
        setupMediaView(mediaView)

        if (mediaView != null) {
            // A new content view is created on each render and fills the media view.
            val mediaContent = NdaMediaView(context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }

            // Earlier content is removed so only the new NdaMediaView remains.
            mediaView.removeAllViews()
            mediaView.addView(mediaContent)

            /**
             * Render Media
             */
            mediaRenderer.render(
                context,
                RenderingOptions2(
                    renderingOptions.clickHandler,
                    mediaContent,
                    MediaExtensionRenderingOptions(theme.resolvedTheme),
                    when (renderingOptions.nativeAdOptions.isMediaBackgroundBlurEnabled) {
                        // BLUR only when background blur is explicitly enabled in the options; any
                        // other value gives NONE.
                        true -> RenderingOptions2.BackgroundType.BLUR
                        else -> RenderingOptions2.BackgroundType.NONE
                    },
                    theme.resolvedTheme,
                    adMuteView
                ),
                callback
            )
        }
    }
}
