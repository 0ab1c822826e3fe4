/*
 * Renders a native ad through a simple template into the media view from the rendering options,
 * and reports itself as rich media. render builds a holder, swaps its view into the media view,
 * points nativeNormalAd's listeners at the callback, and then binds. destroy releases the holder,
 * which destroys nativeNormalAd.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.gfpsdk.GfpMediaType
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener

internal class NativeSimpleTemplateAd(
    resolvedAd: ResolvedAd,
    private val nativeSimpleTemplate: NativeSimpleTemplate,
    private val nativeAdOptions: GfpNativeAdOptions,
    private val nativeNormalAd: NativeNormalAd
) : NdaMediaRenderer(resolvedAd) {
    override val mediaType: GfpMediaType
        get() = GfpMediaType.RICH_MEDIA

    private var holder: NativeSimpleTemplateViewHolder? = null

    override fun render(context: Context, renderingOptions: RenderingOptions2, callback: RenderingEventListener) {
        super.render(context, renderingOptions, callback)
        val mediaView = renderingOptions.mediaView
        val holder = nativeSimpleTemplate.createHolder(mediaView, nativeAdOptions, nativeNormalAd)

        // The old children are cleared first so that only this template's view remains in the
        // media view.
        mediaView.removeAllViews()
        mediaView.addView(holder.adView)

        // The listeners are set before bind, because bind calls nativeNormalAd.render, and events
        // raised there need to reach the callback.
        nativeNormalAd.setAdEventListener(callback)
        nativeNormalAd.setAdErrorListener(callback)
        holder.bind(resolvedAd, renderingOptions.clickHandler)

        // The holder is kept so that destroy can release it.
        this.holder = holder
    }

    override fun destroy() {
        super.destroy()
        holder?.release()
        holder = null
    }
}
