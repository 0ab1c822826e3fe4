/*
 * Declares a resolved ad tied to a slot template type, able to build an aspect-ratio case for its
 * index within a slot view group.
 */
package com.naver.gfpsdk.internal.provider

import android.view.ViewGroup
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotNativeTemplateView
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotTemplateType

internal interface ResolvedAdForTemplate : ResolvedAd2 {
    fun createAspectRatioCase(viewGroup: ViewGroup, indexInSlots: Int): SlotNativeTemplateView.AspectRatioCase?
    val template: SlotTemplateType

    override fun equals(other: Any?): Boolean

    override fun hashCode(): Int
}
