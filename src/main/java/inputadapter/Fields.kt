package inputadapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

/** Writes an optional input field only when it is present (as apollo3's input adapters do). */
internal fun <T> JsonWriter.optionalField(name: String, adapter: Adapter<T>, value: Optional<T>, scalars: CustomScalarAdapters) {
  if (value is Optional.Present) {
    name(name)
    adapter.present().toJson(this, scalars, value)
  }
}

internal fun inputOnly(): Nothing = throw IllegalStateException("Input type used in output position")
