/*
 * Holds the SDK initialization settings, which are parsed from a JSON object and can be carried
 * across a Parcel. writeToParcel and CREATOR must stay in lockstep, because the Parcel has no
 * field names: a long timestamp, a presence flag plus the viewable-impression config, the adChoice
 * int, then a presence flag plus the autoplay config. JSON parsing never throws; a null or
 * malformed object yields null.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

internal data class SdkInitConfig(
    /**
     * Timestamp of last update for sdk initialization value, in milliseconds.
     */
    val sdkInitLastUpdateMillis: Long,

    /**
     * Config for viewable impressions.
     */
    val viewableImpConfig: ViewableImpConfig?,

    /**
     * AdChoice type.
     */
    val adChoice: Int,

    /**
     * Config for autoplay ad.
     */
    val autoPlayConfig: AutoPlayConfig?,
) : Parcelable {

    /**
     * Changing the order or the number of writes here without mirroring it in CREATOR shifts every
     * later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(sdkInitLastUpdateMillis)
        // A 0 flag marks an absent nested config and 1 means its fields follow, so a null config
        // costs one int.
        if (viewableImpConfig == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            viewableImpConfig.writeToParcel(dest, flags)
        }
        dest.writeInt(adChoice)
        if (autoPlayConfig == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            autoPlayConfig.writeToParcel(dest, flags)
        }
    }

    override fun describeContents(): Int = 0

    override fun toString(): String =
        "Config(sdkInitLastUpdateMillis=$sdkInitLastUpdateMillis, viewableImpConfig=$viewableImpConfig, " +
            "adChoice=$adChoice, autoPlayConfig=$autoPlayConfig)"

    companion object : JSONUnmarshallable<SdkInitConfig> {
        const val KEY_SDK_INIT_LAST_UPDATE_MILLIS = "sdkInitLastUpdateMillis"
        const val KEY_IMP = "imp"
        const val KEY_AD_CHOICE = "adChoice"
        const val KEY_AUTO_PLAY = "autoPlay"

        /**
         * Returns null for null input, and runCatching turns any exception from the nested parsers
         * into null. A missing timestamp becomes 0 through optLong's default, and a missing
         * adChoice becomes -1.
         */
        override fun createFromJSONObject(jsonObject: JSONObject?): SdkInitConfig? {
            return runCatching {
                jsonObject?.run {
                    SdkInitConfig(
                        sdkInitLastUpdateMillis = optLong(KEY_SDK_INIT_LAST_UPDATE_MILLIS),
                        viewableImpConfig = ViewableImpConfig.createFromJSONObject(optJSONObject(KEY_IMP)),
                        adChoice = optInt(KEY_AD_CHOICE, -1),
                        autoPlayConfig = AutoPlayConfig.createFromJSONObject(optJSONObject(KEY_AUTO_PLAY))
                    )
                }
            }.getOrNull()
        }

        @JvmField
        val CREATOR: Parcelable.Creator<SdkInitConfig> = object : Parcelable.Creator<SdkInitConfig> {
            override fun createFromParcel(source: Parcel): SdkInitConfig {
                return SdkInitConfig(
                    sdkInitLastUpdateMillis = source.readLong(),
                    viewableImpConfig = source.takeIf { it.readInt() != 0 }?.run {
                        ViewableImpConfig.CREATOR.createFromParcel(source)
                    },
                    adChoice = source.readInt(),
                    autoPlayConfig = source.takeIf { it.readInt() != 0 }?.run {
                        AutoPlayConfig.CREATOR.createFromParcel(source)
                    }
                )
            }

            // Required by Parcelable.Creator; it returns an array of nulls of the requested size.
            override fun newArray(size: Int): Array<SdkInitConfig?> = arrayOfNulls(size)
        }
    }
}
