/*
 * Base renderer that keeps the click handler and event callback given at render time and turns
 * click, mute, lazy-media-failure and error notifications into calls on that callback. Subclasses
 * rely on render running first so the fields are set. Before render and after destroy, the
 * notification methods do nothing because the callback is null.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpSdk
import com.naver.gfpsdk.internal.provider.AdEvent.AdEventType
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener

internal abstract class BaseAdRenderer<TRenderingOptions : RenderingOptions>(
    val resolvedAd: ResolvedAd2
) : RenderingListener<TRenderingOptions> {
    private var clickHandler: ClickHandler? = null
    protected var callback: RenderingEventListener? = null

    override fun render(
        context: Context,
        renderingOptions: TRenderingOptions,
        callback: RenderingEventListener
    ) {
        clickHandler = renderingOptions.clickHandler
        this.callback = callback
    }

    override fun onLazyRenderMediaFailed() {
        callback?.onAdEvent(createAdEvent(AdEventType.LAZY_RENDER_MEDIA_FAILED))
    }

    /**
     * Falls back to the SDK-wide click handler when render has not stored one.
     */
    final override fun getClickHandler(): ClickHandler = clickHandler ?: GfpSdk.getSdkProperties().clickHandler

    override fun onAdClicked() {
        callback?.onAdEvent(createAdEvent(AdEventType.AD_CLICKED))
    }

    override fun onAdError(error: GfpError) {
        callback?.onAdError(error)
    }

    override fun onAdMuted() {
        callback?.onAdEvent(createAdEvent(AdEventType.AD_MUTED))
    }

    override fun destroy() {
        // Only the callback is dropped; the stored click handler is kept.
        callback = null
    }

    internal fun createAdEvent(
        type: AdEventType,
        extra: Map<String, String> = emptyMap()
    ): AdEvent = SimpleAdEvent(type, extra)

    /**
     * Immutable event built by createAdEvent; data returns the extra map as given, empty by
     * default.
     */
    private class SimpleAdEvent(
        override val type: AdEventType,
        private val extra: Map<String, String>
    ) : AdEvent {
        override val data: Map<String, String> get() = extra
    }
}
