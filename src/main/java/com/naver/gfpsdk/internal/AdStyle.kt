/*
 * Describes an ad style as a type, an id and optional visual and slot parts. It is built from JSON
 * or restored from a Parcel. The nested parts are handed to AdStyleVisual and AdStyleSlots in both
 * cases, so this class only decides field order and whether each part is present.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

internal data class AdStyle(
    val type: String,
    val id: String,
    val visual: AdStyleVisual?,
    val slots: AdStyleSlots?
) : Parcelable {

    companion object : JSONUnmarshallable<AdStyle> {
        internal const val KEY_TYPE = "type"
        internal const val KEY_ID = "id"
        internal const val KEY_VISUAL = "visual"
        internal const val KEY_SLOTS = "slots"

        @JvmField
        val CREATOR: Parcelable.Creator<AdStyle> = AdStyleCreator()

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): AdStyle? {
            if (jsonObject == null) return null

            // A missing type or id becomes an empty string through optString. Any exception thrown
            // while building, including from the nested parsers, makes the whole style null.
            return runCatching {
                AdStyle(
                    type = jsonObject.optString(KEY_TYPE),
                    id = jsonObject.optString(KEY_ID),
                    visual = AdStyleVisual.createFromJSONObject(jsonObject.optJSONObject(KEY_VISUAL)),
                    slots = AdStyleSlots.createFromJSONObject(jsonObject.optJSONObject(KEY_SLOTS))
                )
            }.getOrNull()
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(type)
        writeString(id)
        // Each nullable part is written after a flag, 0 for absent and 1 for present, so the
        // reader knows whether nested data follows.
        if (visual == null) {
            writeInt(0)
        } else {
            writeInt(1)
            visual.writeToParcel(parcel, flags)
        }
        if (slots == null) {
            writeInt(0)
        } else {
            writeInt(1)
            slots.writeToParcel(parcel, flags)
        }
    }

    class AdStyleCreator : Parcelable.Creator<AdStyle> {
        override fun createFromParcel(parcel: Parcel) = with(parcel) {
            // Fields are read in write order: type, id, visual flag and body, then slots flag and
            // body. Reordering either side would misread the stream.
            AdStyle(
                type = readString()!!,
                id = readString()!!,
                visual = if (readInt() == 0) null else AdStyleVisual.CREATOR.createFromParcel(
                    parcel
                ),
                slots = if (readInt() == 0) null else AdStyleSlots.CREATOR.createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<AdStyle?> = arrayOfNulls(size)
    }
}
