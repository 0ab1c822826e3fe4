/*
 * Carries one ad's adInfo between the ad-call JSON and Android parcels. Parsing reads each field
 * with opt defaults, so a missing string becomes empty and a missing number zero, while the
 * reward, privacy and link objects stay null when absent. Writing goes back through toJSONObject,
 * and the parcel holds only that JSON string, so createFromParcel reparses it by the same rules.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

/**
 * The adInfo of an ad in the ad-call response: the markup or VAST to render, its time limits (ms)
 * and, for rewarded ads, the reward settings. It parcels as its JSON form.
 */
data class AdInfo(
    val adm: String,
    val vast: String,
    val timeoutMillis: Long,
    val expireTime: Long,
    val vastLoadTimeout: Long,
    val videoLoadTimeout: Long,
    val rewardInfo: RewardInfo?,
    val privacyInfo: PrivacyInfo?,
    val link: AdLink?
) : Parcelable {

    data class RewardInfo(val closeButtonFlag: Int, val rewardGrantSeconds: Int, val preventLeaveFlag: Int)

    data class PrivacyInfo(val url: String)

    /**
     * putOpt skips null values, so an absent rewardInfo, privacyInfo or link is left out of the
     * JSON and parses back as null.
     */
    fun toJSONObject(): JSONObject = JSONObject()
        .put(KEY_ADM, adm).put(KEY_VAST, vast).put(KEY_TIMEOUT, timeoutMillis).put(KEY_EXPIRE_TIME, expireTime)
        .put(KEY_VAST_LOAD_TIMEOUT, vastLoadTimeout).put(KEY_VIDEO_LOAD_TIMEOUT, videoLoadTimeout)
        .putOpt(KEY_REWARD_INFO, rewardInfo?.let {
            JSONObject().put("closeButtonFlag", it.closeButtonFlag).put("rewardGrantSeconds", it.rewardGrantSeconds)
                .put("preventLeaveFlag", it.preventLeaveFlag)
        })
        .putOpt(KEY_PRIVACY_INFO, privacyInfo?.let { JSONObject().put("url", it.url) })
        .putOpt(KEY_LINK, link?.toJSONObject())

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The whole object travels as one string, so reading it needs nothing but the key
        // constants that the parser also uses.
        dest.writeString(toJSONObject().toString())
    }

    companion object : JSONUnmarshallable<AdInfo> {
        const val KEY_ADM = "adm"
        const val KEY_VAST = "vast"
        const val KEY_TIMEOUT = "timeoutMillis"
        const val KEY_EXPIRE_TIME = "expireTime"
        const val KEY_VAST_LOAD_TIMEOUT = "vastLoadTimeout"
        const val KEY_VIDEO_LOAD_TIMEOUT = "videoLoadTimeout"
        const val KEY_REWARD_INFO = "rewardInfo"
        const val KEY_PRIVACY_INFO = "privacyInfo"
        const val KEY_LINK = "link"

        @JvmField
        val CREATOR = object : Parcelable.Creator<AdInfo> {
            // Parses with no parent link, so only the link that was written into the JSON is
            // restored.
            override fun createFromParcel(source: Parcel): AdInfo = createFromJSONObject(JSONObject(source.readString()!!))!!

            override fun newArray(size: Int): Array<AdInfo?> = arrayOfNulls(size)
        }

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): AdInfo? = createFromJSONObjectWithLink(jsonObject, null)

        /** An adInfo without a link of its own takes the given parent link. */
        @JvmStatic
        fun createFromJSONObjectWithLink(jsonObject: JSONObject?, parentLink: AdLink?): AdInfo? {
            jsonObject ?: return null
            // Any exception while building the object is caught and handed back as null instead of
            // being thrown.
            return runCatching {
                with(jsonObject) {
                    AdInfo(
                        adm = optString(KEY_ADM),
                        vast = optString(KEY_VAST),
                        timeoutMillis = optLong(KEY_TIMEOUT),
                        expireTime = optLong(KEY_EXPIRE_TIME),
                        vastLoadTimeout = optLong(KEY_VAST_LOAD_TIMEOUT),
                        videoLoadTimeout = optLong(KEY_VIDEO_LOAD_TIMEOUT),
                        rewardInfo = optJSONObject(KEY_REWARD_INFO)?.run {
                            RewardInfo(optInt("closeButtonFlag"), optInt("rewardGrantSeconds"), optInt("preventLeaveFlag"))
                        },
                        privacyInfo = optJSONObject(KEY_PRIVACY_INFO)?.run { PrivacyInfo(optString("url")) },
                        link = AdLink.createFromJSONObject(optJSONObject(KEY_LINK)) ?: parentLink
                    )
                }
            }.getOrNull()
        }
    }
}
