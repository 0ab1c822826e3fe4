/*
 * Carries the visual style of an ad element: colors, alpha, corner radius, margins, shadow,
 * maximum width and gravity. The companion builds it from JSON with lenient defaults.
 * ParcelCreator rebuilds it from a Parcel that writeToParcel fills field by field in the same
 * order. getGravityFlags turns the server's gravity bits into an android.view.Gravity value
 * through GRAVITY_MAP.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

internal data class StyleRecord(
    val bgColor: String?,
    val textColor: String?,
    val alpha: Float,
    val radius: Int,
    val leftMargin: Int,
    val topMargin: Int,
    val rightMargin: Int,
    val bottomMargin: Int,
    val shadowColor: String?,
    val shadowAlpha: Float,
    val shadowX: Int,
    val shadowY: Int,
    val shadowBlur: Int,
    val shadowSpread: Int,
    val maxWidth: Int,
    val gravity: Int,
) : Parcelable {

    companion object : JSONUnmarshallable<StyleRecord> {
        const val KEY_BG_COLOR = "bgColor"
        const val KEY_TEXT_COLOR = "textColor"
        const val KEY_ALPHA = "alpha"
        const val KEY_RADIUS = "radius"
        const val KEY_LEFT_MARGIN = "leftMargin"
        const val KEY_TOP_MARGIN = "topMargin"
        const val KEY_RIGHT_MARGIN = "rightMargin"
        const val KEY_BOTTOM_MARGIN = "bottomMargin"
        const val KEY_SHADOW_COLOR = "shadowColor"
        const val KEY_SHADOW_ALPHA = "shadowAlpha"
        const val KEY_SHADOW_X = "shadowX"
        const val KEY_SHADOW_Y = "shadowY"
        const val KEY_SHADOW_BLUR = "shadowBlur"
        const val KEY_SHADOW_SPREAD = "shadowSpread"
        const val KEY_MAX_WIDTH = "maxWidth"
        const val KEY_GRAVITY = "gravity"
        const val DEFAULT_BG_COLOR = "#F5F6F8"

        // Maps the server's gravity bits to android.view.Gravity values.
        @JvmField
        val GRAVITY_MAP = mapOf(
            1 to Gravity.LEFT,
            2 to Gravity.RIGHT,
            4 to Gravity.TOP,
            8 to Gravity.BOTTOM,
            16 to Gravity.CENTER_HORIZONTAL,
            32 to Gravity.CENTER_VERTICAL,
            48 to Gravity.CENTER
        )

        /**
         * Every field is read with opt calls, so missing keys give defaults rather than failing:
         * strings become empty and ints become 0. Both alpha values are read as strings and
         * parsed, falling back to 1f when absent or unparsable; for example "0.4" gives 0.4f,
         * while "" or "abc" gives 1f.
         */
        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): StyleRecord? =
            if (jsonObject == null) {
                // A null object gives no record, so callers must handle a null result.
                null
            } else {
                try {
                    StyleRecord(
                        bgColor = jsonObject.optString(KEY_BG_COLOR),
                        textColor = jsonObject.optString(KEY_TEXT_COLOR),
                        alpha = jsonObject.optString(KEY_ALPHA).toFloatOrNull() ?: 1f,
                        radius = jsonObject.optInt(KEY_RADIUS),
                        leftMargin = jsonObject.optInt(KEY_LEFT_MARGIN),
                        topMargin = jsonObject.optInt(KEY_TOP_MARGIN),
                        rightMargin = jsonObject.optInt(KEY_RIGHT_MARGIN),
                        bottomMargin = jsonObject.optInt(KEY_BOTTOM_MARGIN),
                        shadowColor = jsonObject.optString(KEY_SHADOW_COLOR),
                        shadowAlpha = jsonObject.optString(KEY_SHADOW_ALPHA).toFloatOrNull() ?: 1f,
                        shadowX = jsonObject.optInt(KEY_SHADOW_X),
                        shadowY = jsonObject.optInt(KEY_SHADOW_Y),
                        shadowBlur = jsonObject.optInt(KEY_SHADOW_BLUR),
                        shadowSpread = jsonObject.optInt(KEY_SHADOW_SPREAD),
                        maxWidth = jsonObject.optInt(KEY_MAX_WIDTH),
                        gravity = jsonObject.optInt(KEY_GRAVITY)
                    )
                } catch (tr: Throwable) {
                    // Any exception while building the record becomes null instead of reaching the
                    // caller.
                    null
                }
            }

        @JvmField
        val CREATOR = ParcelCreator()

        class ParcelCreator : Parcelable.Creator<StyleRecord> {
            // Reads must follow the exact order and types of writeToParcel; swapping two reads,
            // such as alpha and radius, would misread every field after them.
            override fun createFromParcel(parcel: Parcel): StyleRecord = StyleRecord(
                bgColor = parcel.readString(),
                textColor = parcel.readString(),
                alpha = parcel.readFloat(),
                radius = parcel.readInt(),
                leftMargin = parcel.readInt(),
                topMargin = parcel.readInt(),
                rightMargin = parcel.readInt(),
                bottomMargin = parcel.readInt(),
                shadowColor = parcel.readString(),
                shadowAlpha = parcel.readFloat(),
                shadowX = parcel.readInt(),
                shadowY = parcel.readInt(),
                shadowBlur = parcel.readInt(),
                shadowSpread = parcel.readInt(),
                maxWidth = parcel.readInt(),
                gravity = parcel.readInt()
            )

            // Required by Parcelable.Creator for building typed arrays; every slot starts as null.
            override fun newArray(size: Int): Array<StyleRecord?> = arrayOfNulls(size)
        }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * The field order here defines the parcel layout that createFromParcel relies on; any added
     * field must be written and read at the same position in both.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The colors go through writeString, which can carry null, so a record built with null
        // colors keeps them null after a round trip.
        out.writeString(bgColor)
        out.writeString(textColor)
        out.writeFloat(alpha)
        out.writeInt(radius)
        out.writeInt(leftMargin)
        out.writeInt(topMargin)
        out.writeInt(rightMargin)
        out.writeInt(bottomMargin)
        out.writeString(shadowColor)
        out.writeFloat(shadowAlpha)
        out.writeInt(shadowX)
        out.writeInt(shadowY)
        out.writeInt(shadowBlur)
        out.writeInt(shadowSpread)
        out.writeInt(maxWidth)
        out.writeInt(gravity)
    }

    /**
     * Picks every map key whose bits are all set in gravity and ORs the mapped values. For
     * example, 5 (1|4) gives LEFT|TOP, and 48 matches 16, 32 and 48, giving CENTER. If no key
     * matches, as with 0, the result is Gravity.NO_GRAVITY.
     */
    fun getGravityFlags(): Int = GRAVITY_MAP
        .filterKeys { (gravity and it) == it }
        .values
        .fold(Gravity.NO_GRAVITY) { t, u -> t or u }
}
