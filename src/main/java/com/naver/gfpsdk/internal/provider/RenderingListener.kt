/*
 * Defines the contract for a renderer, typed by its options class: render with a callback,
 * destroy, and react to clicks, errors, mutes and failed lazy media rendering.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.ExpandableAdEvent
import com.naver.gfpsdk.GfpError

internal interface RenderingListener<TRenderingOptions : RenderingOptions> {
    fun getClickHandler(): ClickHandler
    fun render(context: Context, renderingOptions: TRenderingOptions, callback: RenderingEventListener)
    fun destroy()
    fun onAdClicked()
    fun onLazyRenderMediaFailed()
    fun onAdError(error: GfpError)
    fun onAdMuted()

    /**
     * Merges the lifecycle, ad event and expandable ad event listeners into the single callback
     * type that render takes.
     */
    interface RenderingEventListener :
        AdLifecycleListener,
        AdEvent.AdEventListener,
        ExpandableAdEvent.ExpandableAdEventListener
}
