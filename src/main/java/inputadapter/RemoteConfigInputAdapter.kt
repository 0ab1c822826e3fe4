/*
 * Writes a GetRemoteConfigInput. appKey, userId and apikey are always written, in that order;
 * sdkVersion and production are written only when present. Reading throws.
 */
package inputadapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import type.GetRemoteConfigInput

object RemoteConfigInputAdapter {
  val adapter: Adapter<GetRemoteConfigInput> = object : Adapter<GetRemoteConfigInput> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetRemoteConfigInput = inputOnly()

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetRemoteConfigInput) {
      writer.name("appKey")
      writer.value(value.appKey)
      writer.name("userId")
      writer.value(value.userId)
      writer.name("apikey")
      writer.value(value.apikey)
      writer.optionalField("sdkVersion", NullableStringAdapter, value.sdkVersion, customScalarAdapters)
      // An absent production leaves the key out, while Present(false) writes "production": false.
      writer.optionalField("production", NullableBooleanAdapter, value.production, customScalarAdapters)
    }
  }
}
