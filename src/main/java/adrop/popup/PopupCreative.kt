package adrop.popup

import android.os.Parcel
import android.os.Parcelable
import app.ads.AdFormat

/**
 * @property id The ad id.
 * @property creative The creative content of the ad.
 * @property format The ad format.
 * @property callToAction The call to action text for the ad.
 * @property destinationURL The destination URL for the ad.
 */
class PopupCreative(
    internal val id: String,
    internal val creative: String,
    internal val format: AdFormat,
    internal val callToAction: String,
    internal val destinationURL: String,
) : Parcelable {

    /** The full ad id, as the screen, the receiver and AdWebViews key the page by it. */
    internal val creativeId: String get() = id

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            // The write order must match PopupCreativeCreator.createFromParcel field for field.
            writeString(id)
            writeString(creative)
            // The enum travels as its ordinal, so reordering AdFormat changes which format is
            // decoded.
            writeInt(format.ordinal)
            writeString(callToAction)
            writeString(destinationURL)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Equality compares all five fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PopupCreative) return false
        if (id != other.id) return false
        if (creative != other.creative) return false
        if (format != other.format) return false
        if (callToAction != other.callToAction) return false
        if (destinationURL != other.destinationURL) return false
        return true
    }

    /**
     * Combines the same five fields as equals with multiplier 31, keeping hashCode consistent with
     * equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + creative.hashCode()
        result = 31 * result + format.hashCode()
        result = 31 * result + callToAction.hashCode()
        result = 31 * result + destinationURL.hashCode()
        return result
    }

    override fun toString(): String {
        return "PopupAd(id=$id, creative=$creative, format=$format, callToAction=$callToAction, destinationURL=$destinationURL)"
    }

    companion object {
        @JvmField
        val CREATOR = PopupCreativeCreator()
    }
}
