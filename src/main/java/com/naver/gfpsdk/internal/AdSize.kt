/*
 * Holds an ad's width and height in dp. It is built from JSON or from a Parcel, and each side can
 * be converted to pixels on demand.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

data class AdSize(
    val width: Int,
    val height: Int
) : Parcelable {

    companion object : JSONUnmarshallable<AdSize> {
        const val KEY_WIDTH = "width"
        const val KEY_HEIGHT = "height"

        @JvmField
        val CREATOR: Parcelable.Creator<AdSize> = AdSizeCreator()

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): AdSize? {
            // A null object gives null. A missing key becomes 0 because optInt defaults to it, so
            // {"width":320} yields AdSize(320, 0).
            if (jsonObject == null) return null

            return runCatching {
                AdSize(
                    width = jsonObject.optInt(KEY_WIDTH),
                    height = jsonObject.optInt(KEY_HEIGHT)
                )
            }.getOrNull()
        }
    }

    /**
     * Any negative width, such as -5, is returned as -1 and is not converted. Zero and positive
     * values go through dpToPixels.
     */
    fun widthInPixels(context: Context): Int = if (width < 0) -1 else DeviceUtils.dpToPixels(context, width)

    fun heightInPixels(context: Context): Int = if (height < 0) -1 else DeviceUtils.dpToPixels(context, height)

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(width)
        writeInt(height)
    }

    class AdSizeCreator : Parcelable.Creator<AdSize> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Reads width and then height, the same order writeToParcel writes them.
            AdSize(
                width = readInt(),
                height = readInt()
            )
        }

        override fun newArray(size: Int): Array<AdSize?> = arrayOfNulls(size)
    }
}
