/*
 * Converts the remote-config query's data between JSON and GetRemoteConfigQueryData. The public
 * adapter reads or writes the single getRemoteConfig field and passes its value to the private
 * remoteConfig adapter. That adapter is wrapped in obj(), which opens and closes the JSON object,
 * and nullable(), which turns a JSON null into a null field. remoteConfig maps four fields: three
 * are required, and resAt may hold any JSON value.
 */
package adapter

import app.graphql.GetRemoteConfigQueryData
import app.graphql.RemoteConfig
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableAnyAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object GetRemoteConfigQueryAdapter {
  val adapter: Adapter<GetRemoteConfigQueryData> = object : Adapter<GetRemoteConfigQueryData> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetRemoteConfigQueryData {
      var getRemoteConfig: RemoteConfig? = null
      while (true) {
        when (reader.selectName(listOf("getRemoteConfig"))) {
          0 -> getRemoteConfig = remoteConfig.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetRemoteConfigQueryData(getRemoteConfig)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetRemoteConfigQueryData) {
      writer.name("getRemoteConfig")
      remoteConfig.obj().nullable().toJson(writer, customScalarAdapters, value.getRemoteConfig)
    }
  }

  /**
   * adapter reads this only inside its methods, which run after the object is initialized, so
   * declaring it below adapter is fine.
   */
  private val remoteConfig = object : Adapter<RemoteConfig> {
    val names = listOf("displayTag", "displayTagMacro", "active", "resAt")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RemoteConfig {
      var displayTag: String? = null
      var displayTagMacro: String? = null
      var active: Boolean? = null
      var resAt: Any? = null
      while (true) {
        // Fields may come in any order. selectName gives the field's index in names, or -1 once
        // the object has no more fields, and that ends the loop.
        when (reader.selectName(names)) {
          0 -> displayTag = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> displayTagMacro = StringAdapter.fromJson(reader, customScalarAdapters)
          2 -> active = BooleanAdapter.fromJson(reader, customScalarAdapters)
          3 -> resAt = NullableAnyAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // A required field missing from the JSON is still null here, so !! throws
      // NullPointerException and the whole read fails.
      return RemoteConfig(displayTag!!, displayTagMacro!!, active!!, resAt)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RemoteConfig) {
      writer.name("displayTag").value(value.displayTag)
      writer.name("displayTagMacro").value(value.displayTagMacro)
      writer.name("active").value(value.active)
      writer.name("resAt")
      NullableAnyAdapter.toJson(writer, customScalarAdapters, value.resAt)
    }
  }
}
