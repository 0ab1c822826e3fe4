/*
 * Rebuilds a PopupCreative from a parcel by reading the fields in the same order that
 * writeToParcel writes them. Null strings become empty strings.
 */
package adrop.popup

import android.os.Parcel
import android.os.Parcelable
import app.ads.AdFormat

class PopupCreativeCreator : Parcelable.Creator<PopupCreative> {
    override fun createFromParcel(parcel: Parcel): PopupCreative {
        val id = parcel.readString() ?: ""
        val creative = parcel.readString() ?: ""
        // The int must be a valid AdFormat ordinal, as writeToParcel writes it.
        val format = AdFormat.values()[parcel.readInt()]
        val callToAction = parcel.readString() ?: ""
        val destinationURL = parcel.readString() ?: ""
        return PopupCreative(
            id, creative, format, callToAction, destinationURL
        )
    }

    override fun newArray(size: Int): Array<PopupCreative?> {
        return arrayOfNulls(size)
    }
}
