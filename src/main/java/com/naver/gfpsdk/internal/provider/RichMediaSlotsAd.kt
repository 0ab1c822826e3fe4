/*
 * Renders an ad's slots as rich media. render clears the media view, creates a slots view from the
 * factory with the resolved theme, and binds the ad's slots using the slots type, click handler,
 * options and callback. It then adds that view to the media view. destroy clears the slots view.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.gfpsdk.GfpMediaType
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.internal.SlotsType
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener

internal class RichMediaSlotsAd(
    resolvedAd: ResolvedAd,
    private val nativeAdOptions: GfpNativeAdOptions,
    private val slotsType: SlotsType,
    private val slotsViewFactory: SlotsView2.Factory = SlotsView.SlotsViewFactory()
) : NdaMediaRenderer(resolvedAd) {
    override val mediaType: GfpMediaType
        get() = GfpMediaType.RICH_MEDIA

    private var slotsView: SlotsView2? = null

    override fun render(
        context: Context,
        renderingOptions: RenderingOptions2,
        callback: RenderingEventListener
    ) {
        super.render(context, renderingOptions, callback)
        val mediaView = renderingOptions.mediaView

        // The old children are removed so that the slots view becomes the media view's only child.
        mediaView.removeAllViews()
        val slotsView = slotsViewFactory.create(context, renderingOptions.resolvedTheme)
        this.slotsView = slotsView
        slotsView.bindSlots(slotsType, resolvedAd.slots, renderingOptions.clickHandler, nativeAdOptions, callback)
        // The view is added only after its slots are bound.
        mediaView.addView(slotsView)
    }

    override fun destroy() {
        super.destroy()
        slotsView?.clear()
    }
}
