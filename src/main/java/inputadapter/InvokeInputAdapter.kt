/*
 * Writes an InvokeInput. appKey, event and createdAt are always written, value only when present,
 * and reading throws.
 */
package inputadapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import type.InvokeInput

object InvokeInputAdapter {
  val adapter: Adapter<InvokeInput> = object : Adapter<InvokeInput> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeInput = inputOnly()

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeInput) {
      writer.name("appKey")
      writer.value(value.appKey)
      writer.name("event")
      writer.value(value.event)
      // An absent value is left out entirely, while a present null is written as "value": null.
      writer.optionalField("value", NullableStringAdapter, value.value, customScalarAdapters)
      writer.name("createdAt")
      writer.value(value.createdAt)
    }
  }
}
