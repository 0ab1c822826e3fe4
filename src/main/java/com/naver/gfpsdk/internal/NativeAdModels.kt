package com.naver.gfpsdk.internal

import android.view.View
import com.naver.gfpsdk.internal.model.AdExtension
import com.naver.gfpsdk.internal.model.MediaExtension
import org.json.JSONObject

/**
 * The native part of an ad's adInfo (its adm, a JSON object): the ad style, the media, the assets
 * by key, the ad's link, its rich-media slots and an optional media extension.
 */
internal object NativeAdModels {
    enum class MediaType { IMAGE, RICH_MEDIA }


    /** The media of an ad: IMAGE, RICH_MEDIA or a slots type's name (SlotsType). */
    data class AdMedia(val type: String)
}

internal class NativeData(val json: JSONObject) {
    val adStyle: AdStyle? = AdStyle.createFromJSONObject(json.optJSONObject("adStyle"))
    val adMedia: NativeAdModels.AdMedia? =
        json.optJSONObject("media")?.let { NativeAdModels.AdMedia(it.optString("type")) }
    val assets: JSONObject = json.optJSONObject("assets") ?: JSONObject()
    val link: JSONObject? = json.optJSONObject("link")
    val bindingData: AdExtension? = json.optJSONObject("ext")?.let { AdExtension(ThemeStyle.createFromJSONObject(it.optJSONObject("themeStyle"))) }
    val mediaExtensionData: MediaExtensionData? =
        json.optJSONObject("mediaExtension")?.let { MediaExtensionData(MediaExtension.from(it)) }

    class MediaExtensionData(val mediaExtension: MediaExtension?)
}

internal fun View.dpToPxInt(dp: Float): Int = (dp * resources.displayMetrics.density).toInt()

internal fun View.screenWidthInPixels(): Int = resources.displayMetrics.widthPixels
