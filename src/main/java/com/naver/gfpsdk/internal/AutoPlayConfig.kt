package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONObject

/**
 * When a native video starts by itself: DEFAULT once half of it is in view, CENTER_VERTICAL_LINE_MET
 * once it reaches the screen's vertical centre line. JSON {"mode": "<name>"}; an unknown mode is DEFAULT.
 */
data class AutoPlayConfig @JvmOverloads constructor(val mode: Mode = Mode.DEFAULT) : Parcelable {
    enum class Mode { DEFAULT, CENTER_VERTICAL_LINE_MET }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mode.name)
    }

    companion object : JSONUnmarshallable<AutoPlayConfig> {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AutoPlayConfig> {
            override fun createFromParcel(source: Parcel) = AutoPlayConfig(Mode.valueOf(source.readString()!!))

            override fun newArray(size: Int): Array<AutoPlayConfig?> = arrayOfNulls(size)
        }

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): AutoPlayConfig? = jsonObject?.let { json ->
            AutoPlayConfig(Mode.values().firstOrNull { it.name == json.optString("mode") } ?: Mode.DEFAULT)
        }
    }
}
