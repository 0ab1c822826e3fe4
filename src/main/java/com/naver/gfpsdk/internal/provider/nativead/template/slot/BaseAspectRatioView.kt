/*
 * Lets a caller pass a case typed only as the base AspectRatioCase and stores it as this view's
 * own case type; a null argument is ignored and keeps the current case.
 */
package com.naver.gfpsdk.internal.provider.nativead.template.slot

import android.content.Context
import android.util.AttributeSet

internal abstract class BaseAspectRatioView<TAspectRatioCase : SlotNativeTemplateView.AspectRatioCase> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    SlotNativeTemplateView<TAspectRatioCase>(context, attrs, defStyleAttr) {
    fun updateAspectRatioCase(aspectRatioCase: SlotNativeTemplateView.AspectRatioCase?) {
        aspectRatioCase?.let {
            @Suppress("UNCHECKED_CAST")
            this.aspectRatioCase = it as TAspectRatioCase
        }
    }
}
