/*
 * Wraps a resolved ad so its resources can be looked up and its renderer driven, and relays
 * renderer callbacks to up to three caller-set listeners. Resource lookups forward unchanged to
 * resolvedAd. render hands the renderer an anonymous listener that reads the listener fields at
 * each callback, so listeners set or cleared after render still take effect. destroy clears all
 * three listeners before destroying the renderer.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.gfpsdk.ExpandableAdEvent
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener

internal abstract class BaseExpandableAd<TRenderingOptions : RenderingOptions>(
    val resolvedAd: ResolvedAd2
) : ResourceLookup {

    /**
     * Supplied by subclasses; render and destroy both forward to it.
     */
    protected abstract val adRenderer: RenderingListener<TRenderingOptions>

    private var adEventListener: AdEvent.AdEventListener? = null
    /**
     * Readable from outside but only set through setAdErrorListener; it receives renderer errors.
     */
    var adErrorListener: AdLifecycleListener? = null
        private set
    private var expandableAdListener: ExpandableAdEvent.ExpandableAdEventListener? = null

    final override fun getImageResource(key: String): SlotTrackingInfo? {
        return resolvedAd.getImageResource(key)
    }

    final override fun getTextResource(key: String): ResolvedAdImage? {
        return resolvedAd.getTextResource(key)
    }

    final override fun getVideoResource(key: String): VideoResource? {
        return resolvedAd.getVideoResource(key)
    }

    final override fun getDataResource(key: String): LabelResource? {
        return resolvedAd.getDataResource(key)
    }

    final override fun getResource(key: String): MarkupResource? {
        return resolvedAd.getResource(key)
    }

    fun setAdErrorListener(adErrorListener: AdLifecycleListener) {
        this.adErrorListener = adErrorListener
    }

    fun setAdEventListener(adEventListener: AdEvent.AdEventListener?) {
        this.adEventListener = adEventListener
    }

    fun setOnExpandableAdEventListener(expandableAdEventListener: ExpandableAdEvent.ExpandableAdEventListener) {
        expandableAdListener = expandableAdEventListener
    }

    /**
     * Errors, generic events and expandable events each go to their own listener, and each is
     * skipped if that listener is null at the time.
     */
    open fun render(context: Context, renderingOptions: TRenderingOptions) {
        return adRenderer.render(context, renderingOptions,
            object : RenderingEventListener {
                override fun onAdError(error: GfpError) {
                    adErrorListener?.onAdError(error)
                }

                override fun onAdEvent(adEvent: AdEvent) {
                    adEventListener?.onAdEvent(adEvent)
                }

                override fun onExpandableAdEvent(event: ExpandableAdEvent) {
                    expandableAdListener?.onExpandableAdEvent(event)
                }
            })
    }

    /**
     * Listeners are cleared first, so renderer callbacks arriving during or after its destroy
     * reach no one.
     */
    final override fun destroy() {
        adEventListener = null
        adErrorListener = null
        expandableAdListener = null
        adRenderer.destroy()
    }
}
