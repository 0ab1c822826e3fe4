package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable

/**
 * When an ad view counts as viewed (active view): this share of it on screen for this long.
 * DEFAULT is half of it for a second.
 */
data class ActiveViewImpressionType(val thresholdRatio: Double, val durationMillis: Long) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(thresholdRatio)
        dest.writeLong(durationMillis)
    }

    companion object {
        @JvmField
        val DEFAULT = ActiveViewImpressionType(0.5, 1000L)

        @JvmField
        val CREATOR = object : Parcelable.Creator<ActiveViewImpressionType> {
            override fun createFromParcel(source: Parcel) = ActiveViewImpressionType(source.readDouble(), source.readLong())

            override fun newArray(size: Int): Array<ActiveViewImpressionType?> = arrayOfNulls(size)
        }
    }
}
