package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import org.json.JSONArray
import org.json.JSONObject

/**
 * The tracker URLs of an ad, by event key (TrackingEvent.key, e.g. "ackImpressions", "clicks").
 * Parcels as its JSON form.
 */
data class EventTracking(val trackers: Map<String, List<String>>) : Parcelable {

    /** The trackers as EventLogSender takes them: one-time events once, clicks and the like each time. */
    @JvmName("toEventTrackerMap")
    internal fun toEventTrackerMap(): EventTrackerMap = EventTrackerMap().apply {
        TrackingEvent.values().forEach { event ->
            trackers[event.key]?.forEach { uri ->
                addTracker(event, if (event.isOneTime) TimedEventTracker(uri) else ClickEventTracker(uri))
            }
        }
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(JSONObject().apply { trackers.forEach { (key, uris) -> put(key, JSONArray(uris)) } }.toString())
    }

    companion object : JSONUnmarshallable<EventTracking> {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EventTracking> {
            override fun createFromParcel(source: Parcel): EventTracking =
                createFromJSONObject(JSONObject(source.readString()!!))!!

            override fun newArray(size: Int): Array<EventTracking?> = arrayOfNulls(size)
        }

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): EventTracking? = jsonObject?.let { json ->
            EventTracking(json.keys().asSequence().associateWith { toStringList(json.optJSONArray(it)) })
        }
    }
}
