/*
 * Wraps a resolved icon together with a code and value read from the JSON body of one of its
 * static resources. The companion's of() filters the icon by API framework and creative type,
 * picks the first matching static resource, and parses its content. The resulting object copies
 * every icon property at construction, exposes the parsed code as an IconStaticResource constant,
 * and decides visibility from the content position. It travels through a Parcel as code, value and
 * then the wrapped icon.
 */
package com.naver.ads.video.vast

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.video.vast.raw.StaticResource
import org.json.JSONObject

data class IconDisplayInfo(
    val resourceCode: String?,
    val resourceValue: String?,
    internal val resolvedIcon: ResolvedIcon,
) : ResolvedIcon, Parcelable {

    /**
     * Matched exactly and case-sensitively against the enum codes; a null or unknown code yields
     * null.
     */
    val staticResourceCode = IconStaticResource.valueOfCode(resourceCode)

    // Values are taken from the resolved icon once, when this object is created.
    override val program = resolvedIcon.program
    override val width = resolvedIcon.width
    override val height = resolvedIcon.height
    override val xPosition = resolvedIcon.xPosition
    override val yPosition = resolvedIcon.yPosition
    override val duration = resolvedIcon.duration
    override val offset = resolvedIcon.offset
    override val apiFramework = resolvedIcon.apiFramework
    override val clickThroughUrlTemplate = resolvedIcon.clickThroughUrlTemplate
    override val clickTrackingUrlTemplates = resolvedIcon.clickTrackingUrlTemplates
    override val customClickUrlTemplates = resolvedIcon.customClickUrlTemplates
    override val impressionUrlTemplates = resolvedIcon.impressionUrlTemplates
    override val staticResources: List<StaticResource> = resolvedIcon.staticResources
    override val iFrameResources = resolvedIcon.iFrameResources
    override val htmlResources = resolvedIcon.htmlResources

    /**
     * True only for a positive duration, a position inside the inclusive window [offset, offset +
     * duration], and a non-null value. With offset 1000 and duration 5000, positions 1000 through
     * 6000 are visible and 6001 is not.
     */
    fun canVisible(contentPosition: Long): Boolean {
        return (duration > 0 && contentPosition in offset..(offset + duration))
            && resourceValue != null
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the read order in CREATOR: two strings, then the parcelable icon.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(resourceCode)
        parcel.writeString(resourceValue)
        parcel.writeParcelable(resolvedIcon, flags)
    }

    enum class IconStaticResource(val code: String) {
        NDA_PROVIDER("NDA.MESSAGE.PROVIDER_NOTICE"),
        NDA_AD_PROVIDER("NDA.MESSAGE.AD_PROVIDER_NOTICE"),
        NDA_ELECTION_AD("NDA.MESSAGE.ELECTION_AD"),
        NDA_EVENT_ALERT("NDA.MESSAGE.EVENT_ALERT"),
        NDA_KEYWORD_AD("NDA.MESSAGE.KEYWORD_AD");

        companion object {
            /**
             * Linear scan over all constants; a null code never matches, so it returns null.
             */
            fun valueOfCode(code: String?): IconStaticResource? {
                for (value in values()) {
                    if (value.code == code) {
                        return value
                    }
                }
                return null
            }
        }
    }

    companion object {

        const val CODE_KEY = "code"
        const val VALUE_KEY = "value"

        @JvmField
        val CREATOR: Parcelable.Creator<IconDisplayInfo> = object : Parcelable.Creator<IconDisplayInfo> {
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                IconDisplayInfo(
                    resourceCode = readString(),
                    resourceValue = readString(),
                    resolvedIcon = readParcelable<ResolvedIcon>(IconDisplayInfo::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<IconDisplayInfo?> = arrayOfNulls(size)
        }

        /**
         * Returns null when the framework or creative type excludes the icon. Otherwise it always
         * returns an object, possibly with null code and value.
         */
        fun of(
            resolvedIcon: ResolvedIcon,
            targetApiFramework: String?,
            targetCreativeType: String?,
        ): IconDisplayInfo? {
            // A null target accepts any framework; otherwise a case-insensitive match is required.
            if (targetApiFramework != null) {
                if (!targetApiFramework.equals(resolvedIcon.apiFramework, true)) {
                    return null
                }
            }

            // Only the first static resource that passes is used; with a null creative type that
            // is simply the first in the list.
            val matched = resolvedIcon.staticResources.find {
                targetCreativeType == null
                    || targetCreativeType.equals(it.creativeType, true)
            } ?: return null

            // Missing content, invalid JSON or a missing "code" or "value" key all end as a null
            // pair, because getString throws and runCatching falls back to the default.
            val (code, value) = runCatching {
                val content = matched.content ?: return@runCatching null to null
                val json = JSONObject(content)
                json.getString(CODE_KEY) to json.getString(VALUE_KEY)
            }.getOrDefault(null to null)
            return IconDisplayInfo(code, value, resolvedIcon)
        }
    }
}
