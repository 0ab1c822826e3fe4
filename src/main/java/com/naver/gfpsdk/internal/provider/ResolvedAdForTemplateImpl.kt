/*
 * Wraps a resolved ad with its slot template and delegates every ResolvedAd2 member to the wrapped
 * ad; as a data class, equality compares both ad and template.
 */
package com.naver.gfpsdk.internal.provider

import android.view.ViewGroup
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotNativeTemplateView
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotTemplateType

internal data class ResolvedAdForTemplateImpl(
    val resolvedAd: ResolvedAd2,
    override val template: SlotTemplateType
) : ResolvedAdForTemplate,
    ResolvedAd2 by resolvedAd {
    /**
     * The factory receives this wrapper, not the inner ad, so it can also see the template.
     */
    override fun createAspectRatioCase(viewGroup: ViewGroup, indexInSlots: Int): SlotNativeTemplateView.AspectRatioCase? {
        return template.aspectRatioCaseFactory(viewGroup, this, indexInSlots)
    }
}
