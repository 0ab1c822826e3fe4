/*
 * Holds a single style type string, which the companion builds from JSON and which crosses a
 * Parcel as that one written and read string.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

data class AdStyleSlots(val type: String): Parcelable {

    companion object: JSONUnmarshallable<AdStyleSlots> {
        const val KEY_TYPE = "type"

        @JvmField
        val CREATOR = ParcelCreator()

        /**
         * Returns null for a null object and also when the "type" key is missing, because
         * getString throws and the catch turns that into null.
         */
        override fun createFromJSONObject(jsonObject: JSONObject?): AdStyleSlots? {
            if (jsonObject == null) return null
            return try {
                with(jsonObject) {
                    AdStyleSlots(
                        type = getString(KEY_TYPE)
                    )
                }
            } catch (tr: Throwable) {
                null
            }
        }

        class ParcelCreator : Parcelable.Creator<AdStyleSlots> {
            /**
             * Must read exactly the one string that writeToParcel writes; the !! throws if the
             * parcel holds null at that spot.
             */
            override fun createFromParcel(parcel: Parcel): AdStyleSlots =
                AdStyleSlots(
                    type = parcel.readString()!!
                )

            override fun newArray(size: Int): Array<AdStyleSlots?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(type)
    }
}
