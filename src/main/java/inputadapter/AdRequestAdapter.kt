/*
 * Serializes an AdRequest's fields as JSON name-value pairs. appKey is always written, and every
 * other field only when it is present. Reading is refused through inputOnly.
 */
package inputadapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.LongAdapter
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import type.AdRequest

object AdRequestAdapter {
  val adapter: Adapter<AdRequest> = object : Adapter<AdRequest> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AdRequest = inputOnly()

    // Only pairs are written, with no braces, so the caller must have an object open, as obj()
    // does for geo below. The order of the calls here is the order of the JSON fields.
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AdRequest) {
      writer.name("appKey")
      writer.value(value.appKey)
      // Optional.Absent leaves unitId out, while Optional.Present(null) writes "unitId": null.
      writer.optionalField("unitId", NullableStringAdapter, value.unitId, customScalarAdapters)
      writer.optionalField("packageName", NullableStringAdapter, value.packageName, customScalarAdapters)
      writer.optionalField("locale", NullableStringAdapter, value.locale, customScalarAdapters)
      writer.optionalField("tz", NullableStringAdapter, value.tz, customScalarAdapters)
      writer.optionalField("deviceModel", NullableStringAdapter, value.deviceModel, customScalarAdapters)
      writer.optionalField("deviceSystem", NullableStringAdapter, value.deviceSystem, customScalarAdapters)
      writer.optionalField("appVersion", NullableStringAdapter, value.appVersion, customScalarAdapters)
      writer.optionalField("efc", NullableStringAdapter, value.efc, customScalarAdapters)
      // geo is nested: obj() wraps GeoLocationAdapter's pairs in braces, and nullable() lets a
      // present null through.
      writer.optionalField("geo", GeoLocationAdapter.adapter.obj().nullable(), value.geo, customScalarAdapters)
      writer.optionalField("isPortrait", NullableBooleanAdapter, value.isPortrait, customScalarAdapters)
      writer.optionalField("createdAt", LongAdapter.nullable(), value.createdAt, customScalarAdapters)
    }
  }
}
