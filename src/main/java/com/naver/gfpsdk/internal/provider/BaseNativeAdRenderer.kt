/*
 * Runs the shared render flow for native ads and leaves four steps to subclasses: whether the
 * assets view shows, which view that is, how the ad-choices view is bound, and how media is drawn.
 * render calls the base render, sets the assets view's visibility, and wires a click listener on
 * each clickable view. It then builds an ad-mute view only when ad-choices data exists and passes
 * that view, or null, to renderMedia last. destroy releases both media renderers and drops the
 * ad-mute view's callback.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.view.View
import com.naver.gfpsdk.AdMuteFeedback
import com.naver.gfpsdk.GfpAdChoicesData
import com.naver.gfpsdk.GfpAdMuteView
import com.naver.gfpsdk.GfpMediaView
import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.internal.ClickTracker
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener

/**
 * Renders a native ad into views its options give: each clickable asset view opens the asset's link
 * (or the ad's) and tracks the click, the ad-choices icon gets the ad-mute view, and the media view
 * gets the ad's media.
 */
internal abstract class BaseNativeAdRenderer<T : NativeAdBindingSource>(
    resolvedAd: ResolvedAd2,
    private val adChoicesData: GfpAdChoicesData?,
    protected val theme: GfpTheme,
    protected val mediaRenderer: NdaMediaRenderer?,
    protected val mediaExtensionRenderer: NdaMediaRenderer?,
) : BaseAdRenderer<T>(resolvedAd) {
    /**
     * Set in render and kept so that destroy can clear its callback.
     */
    private var adMuteView: DefaultAdMuteView? = null

    abstract fun isAssetsEnabled(renderingOptions: T): Boolean

    abstract fun getAssetsView(renderingOptions: T): View

    abstract fun bindAdChoices(adMuteView: DefaultAdMuteView, renderingOptions: T, adChoicesData: GfpAdChoicesData)

    abstract fun renderMedia(context: Context, renderingOptions: T, adMuteView: DefaultAdMuteView?, callback: RenderingEventListener)

    override fun render(context: Context, renderingOptions: T, callback: RenderingEventListener) {
        super.render(context, renderingOptions, callback)
        getAssetsView(renderingOptions).visibility = if (isAssetsEnabled(renderingOptions)) View.VISIBLE else View.GONE
        // A view's link is the link on the label for its key; failing that, it is the ad's link,
        // read from the wrapped ad when this ad is a ResolvedAdForTemplateImpl. The link is fixed
        // when the listener is set, not when the view is clicked.
        renderingOptions.clickableViews.forEach { (key, view) ->
            val link = resolvedAd.getLabel(key)?.link
                ?: ((resolvedAd as? ResolvedAdForTemplateImpl)?.resolvedAd ?: resolvedAd).let { (it as? NativeResolvedAd)?.link }
            // The click is tracked and onAdClicked is fired only when a link exists and the click
            // handler reports that it handled the click-through URLs; otherwise the tap does
            // nothing.
            view.setOnClickListener { v ->
                if (link != null && getClickHandler().handleClick(v.context, *link.clickThroughs.toTypedArray())) {
                    ClickTracker.track(link.clickTrackers)
                    onAdClicked()
                }
            }
        }
        // Stays null when adChoicesData is null, and renderMedia then gets no ad-mute view.
        adMuteView = adChoicesData?.let { data ->
            DefaultAdMuteView(context).also { view ->
                view.callback = object : GfpAdMuteView.Callback {
                    override fun onPrivacyClicked(privacyUrl: String) {
                        getClickHandler().handleClick(view.context, privacyUrl)
                    }

                    override fun onAdMuted(feedback: AdMuteFeedback) = onAdMuted()
                }
                bindAdChoices(view, renderingOptions, data)
            }
        }
        // Runs last, so the subclass receives the ad-mute view already bound and can place it
        // together with the media.
        renderMedia(context, renderingOptions, adMuteView, callback)
    }

    /** Shows the host's media view for the media about to be drawn in it. */
    protected fun setupMediaView(mediaView: GfpMediaView?) {
        mediaView?.visibility = View.VISIBLE
    }

    override fun destroy() {
        super.destroy()
        mediaRenderer?.destroy()
        mediaExtensionRenderer?.destroy()
        // Clearing the callback keeps a leftover ad-mute view from reaching this renderer's click
        // handler or onAdMuted after destroy.
        adMuteView?.callback = null
        adMuteView = null
    }
}
