package com.naver.gfpsdk.internal.provider

import android.view.ViewGroup
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotNativeTemplateView
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotTemplateType

data class ResolvedAdForTemplateImpl(
    val resolvedAd: ResolvedAd2,
    override val slotNativeTemplate: SlotTemplateType
) : ResolvedAdForTemplate,
    ResolvedAd2 by resolvedAd {
    override fun createAspectRatioCase(viewGroup: ViewGroup, indexInSlots: Int): SlotNativeTemplateView.AspectRatioCase {
        // Passes this wrapper rather than resolvedAd, so the factory gets an object that also
        // carries the template.
        return slotNativeTemplate.aspectRatioCaseFactory(viewGroup, this, indexInSlots)
    }
}
