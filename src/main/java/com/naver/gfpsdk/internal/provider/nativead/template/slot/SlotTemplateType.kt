package com.naver.gfpsdk.internal.provider.nativead.template.slot

import android.view.LayoutInflater
import android.view.ViewGroup
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener
import com.naver.gfpsdk.internal.provider.ResolvedAd2
import com.naver.gfpsdk.internal.provider.SlotViewHolder
import com.naver.gfpsdk.internal.provider.nativead.template.nativesimple.smartchannel.SmartChannelFlickingView

/**
 * The templates a rich-media slot can take, named by the slot's visual key: each has its layout
 * (a GfpNativeAdView around the template view, "assets_container") and works out its size case.
 */
internal enum class SlotTemplateType(
    val visualKey: String,
    val layoutResId: Int,
    private val caseFactory: (ViewGroup, ResolvedAd2, Int) -> SlotNativeTemplateView.AspectRatioCase?,
) {
    SHOPPING_1PLUS3("SHOPPING_1PLUS3", R.layout.gfp__ad__slot_shopping_1plus3, Shopping1Plus3View::createView),
    SHOPPING_NDA("SHOPPING_NDA", R.layout.gfp__ad__slot_shopping_nda, ShoppingNdaView::create),
    SHOPPING_SEARCH("SHOPPING_SEARCH", R.layout.gfp__ad__slot_shopping_search, ShoppingSearchView::createLayout),
    SMART_CHANNEL_FLICKING("SMART_CHANNEL_FLICKING", R.layout.gfp__ad__slot_smart_channel_flicking, SmartChannelFlickingView::createView);

    val viewType: Int get() = ordinal

    /** Whether the template works its size out from the slot and the parent's size (its case): each here does. */
    fun f(): Boolean = true

    fun aspectRatioCaseFactory(viewGroup: ViewGroup, resolvedAd: ResolvedAd2, indexInSlots: Int) =
        caseFactory(viewGroup, resolvedAd, indexInSlots)

    fun createView(parent: ViewGroup, nativeAdOptions: GfpNativeAdOptions, callback: RenderingEventListener) =
        SlotViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false), nativeAdOptions, callback)

    companion object {
        @JvmStatic
        fun fromViewType(viewType: Int): SlotTemplateType? = values().getOrNull(viewType)

        @JvmStatic
        fun fromVisualKey(visualKey: String?): SlotTemplateType? = values().find { it.visualKey == visualKey }
    }
}
