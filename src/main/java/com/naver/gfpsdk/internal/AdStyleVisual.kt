/*
 * Holds an id and key pair that can be sent through a Parcel or built from JSON. writeToParcel and
 * createFromParcel both handle id first and then key, so that order must stay matched on both
 * sides.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

internal data class AdStyleVisual(
    val id: String,
    val key: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(id)
            writeString(key)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object : JSONUnmarshallable<AdStyleVisual> {
        const val KEY_ID = "id"
        const val KEY_KEY = "key"

        @JvmField
        val CREATOR: Parcelable.Creator<AdStyleVisual> = object : Parcelable.Creator<AdStyleVisual> {

            // readString()!! throws if a null string comes back, so a parcel that does not hold
            // both strings cannot be rebuilt.
            override fun createFromParcel(parcel: Parcel): AdStyleVisual = parcel.run {
                AdStyleVisual(
                    id = readString()!!,
                    key = readString()!!
                )
            }

            override fun newArray(size: Int): Array<AdStyleVisual?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): AdStyleVisual? {
            if (jsonObject == null) return null
            return runCatching {
                val id = jsonObject.optString(KEY_ID)
                // getString throws when "key" is absent, and runCatching turns that into a null
                // result; "id" is read with optString, so a missing id does not fail.
                val key = jsonObject.getString(KEY_KEY)
                AdStyleVisual(id, key)
            }.getOrNull()
        }
    }
}
