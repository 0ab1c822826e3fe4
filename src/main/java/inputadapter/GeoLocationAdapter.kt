/*
 * Writes a GeoLocation's lat and lng, each only when present; AdRequestAdapter nests it under geo.
 */
package inputadapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableDoubleAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import type.GeoLocation

object GeoLocationAdapter {
  val adapter: Adapter<GeoLocation> = object : Adapter<GeoLocation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GeoLocation = inputOnly()

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GeoLocation) {
      // With lat absent and lng 127.0 present, the object holds only lng; with both absent it is
      // empty.
      writer.optionalField("lat", NullableDoubleAdapter, value.lat, customScalarAdapters)
      writer.optionalField("lng", NullableDoubleAdapter, value.lng, customScalarAdapters)
    }
  }
}
