/*
 * Holds the viewable-impression settings of a ratio and a duration in milliseconds, and builds
 * them either from a JSON object or from a Parcel. The companion reads JSON through the
 * JSONUnmarshallable contract and exposes CREATOR, which Android looks up by name to rebuild
 * instances from a Parcel.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

internal data class ViewableImpConfig(val ratio: Double, val ms: Long) : Parcelable {

    /**
     * Fields are written ratio first, then ms, and createFromParcel must read them back in that
     * same order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(ratio)
        dest.writeLong(ms)
    }

    override fun describeContents(): Int {
        return 0
    }

    class ViewableImpConfigCreator : Parcelable.Creator<ViewableImpConfig> {
        override fun createFromParcel(parcel: Parcel): ViewableImpConfig {
            return ViewableImpConfig(parcel.readDouble(), parcel.readLong())
        }

        override fun newArray(size: Int): Array<ViewableImpConfig?> {
            return arrayOfNulls(size)
        }
    }

    internal companion object Companion : JSONUnmarshallable<ViewableImpConfig> {
        const val RATIO_KEY = "ratio"

        const val MS_KEY = "ms"

        @JvmField
        val CREATOR: Parcelable.Creator<ViewableImpConfig> = ViewableImpConfigCreator()

        const val DEFAULT_RATIO = 0.0

        override fun createFromJSONObject(jsonObject: JSONObject?): ViewableImpConfig? {
            // A null object yields null, and any exception while building is turned into null by
            // runCatching; a missing ratio falls back to DEFAULT_RATIO and a missing ms becomes 0.
            return if (jsonObject == null) null else runCatching {
                ViewableImpConfig(
                    ratio = jsonObject.optDouble(RATIO_KEY, DEFAULT_RATIO),
                    ms = jsonObject.optLong(MS_KEY)
                )
            }.getOrNull()
        }
    }
}
