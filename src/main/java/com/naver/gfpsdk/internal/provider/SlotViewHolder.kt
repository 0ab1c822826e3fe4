/*
 * Holds one slot item view, which must be a GfpNativeAdView containing the assets_container slot
 * view, and binds a resolved template ad to it. bind creates a native ad and wires it to the
 * shared callback. It then lets the slot view bind its assets and return the clickable views, and
 * renders the ad with them. Any failure along that path is reported to the callback as a native
 * rendering error rather than thrown.
 */
package com.naver.gfpsdk.internal.provider

import androidx.recyclerview.widget.RecyclerView
import com.naver.ads.util.ClickHandler
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.isDarkMode
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotNativeTemplateView
import android.view.View

internal class SlotViewHolder(
    itemView: View,
    private val nativeAdOptions: GfpNativeAdOptions,
    private val callback: RenderingListener.RenderingEventListener,
) : RecyclerView.ViewHolder(itemView) {
    /**
     * The cast runs at construction, so a holder built for any other view type throws immediately.
     */
    private val adView: GfpNativeAdView = itemView as GfpNativeAdView
    private val slotView: SlotNativeTemplateView<out SlotNativeTemplateView.AspectRatioCase> =
        itemView.findViewById(R.id.assets_container)
    /**
     * Holds the ad created by the most recent bind and is replaced on each bind.
     */
    private var slotRenderer: NativeNormalAd? = null

    fun getSlotView(): SlotNativeTemplateView<out SlotNativeTemplateView.AspectRatioCase> {
        return slotView
    }

    fun bind(
        forceBaseHeight: Float?,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        clickHandler: ClickHandler,
    ) {
        runCatching {
            val nativeAd = NativeNormalAd.create(resolvedAdForTemplate, nativeAdOptions)
            slotRenderer = nativeAd
            // The callback must implement both listener interfaces, and a failed cast lands in
            // onFailure below.
            nativeAd.setAdEventListener(callback as AdEvent.AdEventListener)
            nativeAd.setAdErrorListener(callback as AdLifecycleListener)

            val resolvedTheme =
                nativeAdOptions.getRenderingInitializer().getResolvedTheme()

            val context = itemView.context
            val isDarkMode = isDarkMode(resolvedTheme, context)
            val clickableViews = slotView.bindAndGetClickableViews(
                adView = adView,
                resolvedAdForTemplate = resolvedAdForTemplate,
                isDarkMode = isDarkMode,
                position = itemId.toInt(),
                forceBaseHeight = forceBaseHeight,
            )
            val bindingData = NativeAdBindingData(
                clickHandler = clickHandler,
                clickableViews = clickableViews,
                adView = adView,
                nativeAdOptions = nativeAdOptions,
            )
            nativeAd.render(context, bindingData)
        }.onFailure {
            // The error carries the template's visualKey, so the slot type that failed can be
            // identified.
            callback.onAdError(
                GfpError(
                    GfpErrorType.NATIVE_RENDERING_ERROR,
                    "GFP_FAILED_TO_BIND_SLOT_VIEW",
                    "Failed to bind SlotViewHolder. visualKey: ${resolvedAdForTemplate.template.visualKey}"
                )
            )
        }
    }
}
