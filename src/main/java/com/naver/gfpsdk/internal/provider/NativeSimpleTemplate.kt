/*
 * Maps a visual key string to a native template layout, and inflates that layout into a view
 * holder that binds the ad.
 */
package com.naver.gfpsdk.internal.provider

import android.view.LayoutInflater
import android.view.ViewGroup
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.ext.nda.R

internal enum class NativeSimpleTemplate(
    val visualKey: String,
    val layoutId: Int
) {
    /**
     * This is the only entry, so fromVisualKey returns null for every other key and for a null
     * key.
     */
    SHOPPING_LABEL("NORMAL_IMAGE_SHOPPINGLABEL", R.layout.gfp__ad__shopping_label_view_container);

    fun createHolder(
        parent: ViewGroup,
        nativeAdOptions: GfpNativeAdOptions,
        nativeNormalAd: NativeNormalAd
    ): NativeSimpleTemplateViewHolder {
        // attachToRoot is false, so the caller must add holder.adView itself. The layout's root
        // must be a GfpNativeAdView, because the holder casts itemView to that type.
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return NativeSimpleTemplateViewHolder(view, nativeAdOptions, nativeNormalAd)
    }

    companion object {
        /** Returns the template whose visual key matches, or null if none does. */
        @JvmStatic
        fun fromVisualKey(visualKey: String?): NativeSimpleTemplate? {
            return values().find { it.visualKey == visualKey }
        }
    }
}
