/*
 * Builds and shows a rich-media ad view for a media extension. The static create method finds a
 * rendering source for the extension type by reflection, waits for the resolved ad and asks the
 * source's factory for a renderer. render then has the subclass's view factory build the view,
 * routes link clicks and media events back into this renderer, and mounts the view in the media
 * container. destroy runs base cleanup, clears the click handler, calls the subclass onDestroy
 * hook and only then drops the view reference.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.naver.ads.deferred.Deferrer
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.CollectionUtils
import com.naver.ads.util.Validate
import com.naver.gfpsdk.ExpandableAdEvent
import com.naver.gfpsdk.GfpMediaType
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ClickTracker
import com.naver.gfpsdk.internal.model.MediaExtension
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener
import java.lang.reflect.InvocationTargetException

internal abstract class MediaExtensionAdRenderer<TMediaExtensionView : MediaExtensionView>(
    resolvedAd: ResolvedAd2
) : NdaMediaRenderer(
    resolvedAd, NdaMediaRenderer.ResolvedObservationCondition.Percentage(50)
) {

    companion object {
        @JvmStatic
        @Throws(
            ClassNotFoundException::class,
            IllegalAccessException::class,
            InstantiationException::class,
            NoSuchMethodException::class,
            InvocationTargetException::class
        )
        /**
         * Must not run on the main thread, since it waits on Deferrer.await. Throws
         * IllegalStateException when the extension type matches nothing or the factory returns
         * null. A null resolved ad fails Validate.checkNotNull, and reflection failures surface as
         * the declared exceptions.
         */
        fun create(mediaExtension: MediaExtension): MediaExtensionAdRenderer<out MediaExtensionView> {
            Validate.checkNotMainThread()

            // The class named by the matched type must be a RenderingSource with a no-argument
            // constructor. If it is not a RenderingSource, asSubclass throws ClassCastException.
            ExtensionType.findByExtensionType(mediaExtension.extensionType)?.let { type ->
                val instance = Class.forName(type.className)
                    .asSubclass(RenderingSource::class.java)
                    .getDeclaredConstructor()
                    .newInstance()

                val rendererFactory = instance.renderingOptionsType
                val nativeAdRenderingInfo: MediaExtensionConfiguration = instance.renderingInfo
                // The source's configuration tells NativeAdProvider.resolve which assets and texts
                // to resolve for this extension.
                val resolvedAd: ResolvedAd2 = Validate.checkNotNull(
                    Deferrer.await(NativeAdProvider.resolve(mediaExtension, nativeAdRenderingInfo))
                )

                // A null renderer falls through to the exception below, just like an unknown
                // extension type.
                rendererFactory.createRenderer(resolvedAd)?.let {
                    return it
                }
            }

            throw IllegalStateException("Not found available MediaExtensionAdConfiguration.")
        }
    }

    open fun onDestroy() {}

    open fun handleMediaEvent(context: Context, event: String) {}

    open fun handleExpandableAdEvent(event: ExpandableAdEvent) {}

    /**
     * Set during render and cleared at the end of destroy. It is null before render and after
     * destroy.
     */
    var mediaExtensionView: TMediaExtensionView? = null
        private set

    /**
     * Holds the rendering options' click handler between render and destroy.
     */
    private var mediaClickHandler: ClickHandler? = null

    final override val mediaType: GfpMediaType
        get() = GfpMediaType.RICH_MEDIA

    abstract fun viewFactory(): MediaExtensionViewFactory<TMediaExtensionView>

    /**
     * The base render runs before the extension view is built and attached.
     */
    final override fun render(context: Context, renderingOptions: RenderingOptions2, callback: RenderingEventListener) {
        super.render(context, renderingOptions, callback)
        mediaClickHandler = renderingOptions.clickHandler

        val mediaExtensionView = viewFactory().createView(
            context, renderingOptions.mediaExtensionOptions, object : ExpandableAdActionListener {
                override fun onLinkClick(view: View, resource: KeyedLinkResource) {
                    val link = resource.link
                    if (link != null) {
                        // Click-through URLs with blanks removed; with none left, the view gets no
                        // click listener. Click trackers are only tracked, never opened.
                        val clickThroughs = CollectionUtils.toNotBlankStringList(link.clickThroughs)
                        if (!clickThroughs.isEmpty()) {
                            view.setOnClickListener { v: View ->
                                if (getClickHandler().handleClick(v.context, *clickThroughs.toTypedArray())) {
                                    ClickTracker.track(link.clickTrackers)
                                    onAdClicked()
                                }
                            }
                        }
                    }
                }

                override fun onEvent(context: Context, event: String) {
                    this@MediaExtensionAdRenderer.handleMediaEvent(context, event)
                }

                override fun onExpandableAdEvent(event: ExpandableAdEvent) {
                    this@MediaExtensionAdRenderer.handleExpandableAdEvent(event)
                }
            })
        this@MediaExtensionAdRenderer.mediaExtensionView = mediaExtensionView
        val view = mediaExtensionView.view
        // The view fills the media container and gets the native image ad description for
        // accessibility.
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        view.contentDescription = view.resources.getString(R.string.gfp__ad__native_image_ad_desc)
        val mediaView = renderingOptions.mediaView
        // Earlier children are removed, so the container holds only this view.
        mediaView.removeAllViews()
        mediaView.addView(view)
        // The icon is looked up by the ELECTION asset key. A missing entry passes null to
        // setIconView, and an entry that is not an ImageView throws ClassCastException.
        mediaExtensionView.setIconView(renderingOptions.imageViews[MediaExtension.MediaExtensionAssetType.ELECTION.key] as ImageView?)
        // The subclass hook runs only after the view is stored, sized and attached.
        onMediaExtensionViewCreated(mediaExtensionView)
    }

    open fun onMediaExtensionViewCreated(mediaExtensionView: TMediaExtensionView) {}

    /**
     * Order matters here: the subclass onDestroy still sees mediaExtensionView, which is nulled
     * last.
     */
    public final override fun destroy() {
        super.destroy()
        mediaClickHandler = null
        onDestroy()
        mediaExtensionView = null
    }

    internal interface MediaExtensionViewFactory<TMediaExtensionView : MediaExtensionView> {
        fun createView(
            context: Context,
            mediaExtensionRenderingOptions: MediaExtensionRenderingOptions,
            mediaExtensionEventListener: ExpandableAdActionListener
        ): TMediaExtensionView
    }

    /**
     * Its assets, texts and image requests are what create passes to NativeAdProvider.resolve to
     * build the ResolvedAd2.
     */
    internal interface MediaExtensionConfiguration {
        fun requiredAssets(): Set<String>

        fun optionalAssets(): Set<String>

        fun imageRequests(): Map<String, List<ImageRequestFactory>>

        fun requiredTexts(): Set<String>

        fun optionalTexts(): Set<String>

        fun assetMap(): Map<String, MediaExtensionAsset>
    }

    /**
     * Returning null makes create throw IllegalStateException.
     */
    interface MediaExtensionRendererFactory<TMediaExtensionView : MediaExtensionView> {
        fun createRenderer(resolvedAd: ResolvedAd2): MediaExtensionAdRenderer<TMediaExtensionView>?
    }
}
