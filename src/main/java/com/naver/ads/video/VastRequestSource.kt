/*
 * Parcels a VAST source as an int tag (0 for inline XML, 1 for an ad tag URL) followed by the
 * string value; the CREATOR reads both back in the same order to rebuild the matching subclass.
 */
package com.naver.ads.video

import android.os.Parcel
import android.os.Parcelable

/** Where a video ad comes from. */
interface VideoAdsRequestSource : Parcelable

/** A VAST document, given inline ([XmlSource]) or fetched from an ad tag URL ([UrlSource]). */
sealed class VastRequestSource(val value: String) : VideoAdsRequestSource {
    class XmlSource(xml: String) : VastRequestSource(xml)

    class UrlSource(adTagUrl: String) : VastRequestSource(adTagUrl)

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Anything that is not an XmlSource is written as 1 and comes back as a UrlSource.
        parcel.writeInt(if (this is XmlSource) 0 else 1)
        parcel.writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<VastRequestSource> {
            override fun createFromParcel(parcel: Parcel): VastRequestSource {
                val xml = parcel.readInt() == 0
                // writeToParcel always writes the non-null value, so the !! holds for parcels
                // written by this class.
                val value = parcel.readString()!!
                return if (xml) XmlSource(value) else UrlSource(value)
            }

            override fun newArray(size: Int) = arrayOfNulls<VastRequestSource>(size)
        }
    }
}
