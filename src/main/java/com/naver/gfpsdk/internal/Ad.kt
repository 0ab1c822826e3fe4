/*
 * Ad holds one ad entry's settings and can be built two ways: from a JSON object through the
 * companion's factory methods, or from a Parcel through AdCreator. writeToParcel and
 * AdCreator.createFromParcel must read and write the fields in exactly the same order, since a
 * Parcel has no field names. Each nullable nested object (adInfo, eventTracking) is preceded by an
 * int flag, 0 for absent and 1 for present. The JSON factories read every key with opt* calls, so
 * a missing key yields that call's default, and any exception thrown while building turns into a
 * null result.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

data class Ad(
    val encrypted: String,
    val connectionType: String,
    @get:JvmName("getProviderName") val adProviderName: String,
    @get:JvmName("getInfo") val adInfo: AdInfo?,
    val eventTracking: EventTracking?,
    @get:JvmName("getCreative") val creativeType: String,
    @get:JvmName("getRender") val renderType: String,
    val layoutType: String,
    val videoOutput: String,
    val vastSkippable: Boolean,
    @get:JvmName("getMaxRedirect") val vastMaxRedirect: Int
) : Parcelable {
    /**
     * Returns 0 because no special objects such as file descriptors are written into the Parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change to the order here must be mirrored in AdCreator.createFromParcel, or every later
     * field is read from the wrong position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(encrypted)
        dest.writeString(connectionType)
        dest.writeString(adProviderName)
        // The flag lets the reader know whether nested AdInfo data follows, so a null adInfo
        // writes only the int 0.
        if (adInfo == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            adInfo.writeToParcel(dest, flags)
        }
        if (eventTracking == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            eventTracking.writeToParcel(dest, flags)
        }
        dest.writeString(creativeType)
        dest.writeString(renderType)
        dest.writeString(layoutType)
        dest.writeString(videoOutput)
        // Parcel has no plain boolean write used here, so true is stored as 1 and false as 0; the
        // reader treats any nonzero value as true.
        dest.writeInt(if (vastSkippable) 1 else 0)
        dest.writeInt(vastMaxRedirect)
    }

    class AdCreator : Parcelable.Creator<Ad> {
        override fun createFromParcel(source: Parcel): Ad {
            // The `!!` throws if the Parcel holds null here; writeToParcel never writes null for
            // these fields because the constructor types are non-null.
            val encrypted = source.readString()!!
            val connectionType = source.readString()!!
            val adProviderName = source.readString()!!
            // Reads the presence flag written by writeToParcel: 0 means null and no AdInfo bytes
            // follow.
            val adInfo = if (source.readInt() == 0) {
                null
            } else {
                AdInfo.CREATOR.createFromParcel(source)
            }
            val eventTracking = if (source.readInt() == 0) {
                null
            } else {
                EventTracking.CREATOR.createFromParcel(source)
            }
            val creativeType = source.readString()!!
            val renderType = source.readString()!!
            val layoutType = source.readString()!!
            val videoOutput = source.readString()!!
            // The last two reads happen inside the argument list; Kotlin evaluates arguments in
            // source order, so vastSkippable is read before vastMaxRedirect, matching the write
            // order.
            return Ad(
                encrypted = encrypted,
                connectionType = connectionType,
                adProviderName = adProviderName,
                adInfo = adInfo,
                eventTracking = eventTracking,
                creativeType = creativeType,
                renderType = renderType,
                layoutType = layoutType,
                videoOutput = videoOutput,
                vastSkippable = source.readInt() != 0,
                vastMaxRedirect = source.readInt()
            )
        }

        override fun newArray(size: Int): Array<Ad?> {
            return arrayOfNulls(size)
        }
    }

    companion object : JSONUnmarshallable<Ad> {
        const val KEY_ENCRYPTED = "encrypted"

        const val KEY_CONNECTION_TYPE = "connectionType"

        const val KEY_AD_PROVIDER_NAME = "adProviderName"

        const val KEY_AD_INFO = "adInfo"

        const val KEY_EVENT_TRACKING = "eventTracking"

        const val KEY_CREATIVE_TYPE = "creativeType"

        const val KEY_RENDER_TYPE = "renderType"

        const val KEY_LAYOUT_TYPE = "layoutType"

        const val KEY_VIDEO_OUTPUT = "videoOutput"

        const val KEY_VAST_SKIPPABLE = "vastSkippable"

        const val KEY_VAST_MAX_REDIRECT = "vastMaxRedirect"

        @JvmField
        val CREATOR: Parcelable.Creator<Ad> = AdCreator()

        @JvmStatic
        override fun createFromJSONObject(json: JSONObject?): Ad? {
            if (json == null) {
                return null
            }
            return runCatching {
                Ad(
                    encrypted = json.optString(KEY_ENCRYPTED),
                    connectionType = json.optString(KEY_CONNECTION_TYPE),
                    adProviderName = json.optString(KEY_AD_PROVIDER_NAME),
                    adInfo = AdInfo.createFromJSONObject(json.optJSONObject(KEY_AD_INFO)),
                    eventTracking = EventTracking.createFromJSONObject(json.optJSONObject(KEY_EVENT_TRACKING)),
                    creativeType = json.optString(KEY_CREATIVE_TYPE),
                    renderType = json.optString(KEY_RENDER_TYPE),
                    layoutType = json.optString(KEY_LAYOUT_TYPE),
                    videoOutput = json.optString(KEY_VIDEO_OUTPUT),
                    vastSkippable = json.optBoolean(KEY_VAST_SKIPPABLE),
                    vastMaxRedirect = json.optInt(KEY_VAST_MAX_REDIRECT)
                )
            }.getOrNull()
        }

        /**
         * Same as createFromJSONObject, except that the link is passed down to AdInfo parsing;
         * eventTracking is parsed identically in both.
         */
        @JvmStatic
        fun createFromJSONObjectWithLink(json: JSONObject?, link: AdLink): Ad? {
            if (json == null) {
                return null
            }
            return runCatching {
                Ad(
                    encrypted = json.optString(KEY_ENCRYPTED),
                    connectionType = json.optString(KEY_CONNECTION_TYPE),
                    adProviderName = json.optString(KEY_AD_PROVIDER_NAME),
                    adInfo = AdInfo.createFromJSONObjectWithLink(json.optJSONObject(KEY_AD_INFO), link),
                    eventTracking = EventTracking.createFromJSONObject(json.optJSONObject(KEY_EVENT_TRACKING)),
                    creativeType = json.optString(KEY_CREATIVE_TYPE),
                    renderType = json.optString(KEY_RENDER_TYPE),
                    layoutType = json.optString(KEY_LAYOUT_TYPE),
                    videoOutput = json.optString(KEY_VIDEO_OUTPUT),
                    vastSkippable = json.optBoolean(KEY_VAST_SKIPPABLE),
                    vastMaxRedirect = json.optInt(KEY_VAST_MAX_REDIRECT)
                )
            }.getOrNull()
        }
    }
}
