/*
 * Converts the invoke mutation's data between JSON and InvokeMutationData in the same way as the
 * remote-config adapter. The public adapter handles the one invoke field and passes it to the
 * private result adapter through obj() and nullable(), so a JSON null gives a null invoke.
 */
package adapter

import app.graphql.InvokeMutationData
import app.graphql.InvokeResult
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object InvokeMutationAdapter {
  val adapter: Adapter<InvokeMutationData> = object : Adapter<InvokeMutationData> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeMutationData {
      var invoke: InvokeResult? = null
      while (true) {
        when (reader.selectName(listOf("invoke"))) {
          0 -> invoke = result.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return InvokeMutationData(invoke)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeMutationData) {
      writer.name("invoke")
      result.obj().nullable().toJson(writer, customScalarAdapters, value.invoke)
    }
  }

  /**
   * adapter uses this only inside its methods, so declaring it after adapter does not leave it
   * uninitialized when those methods run.
   */
  private val result = object : Adapter<InvokeResult> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): InvokeResult {
      var message: String? = null
      while (true) {
        when (reader.selectName(listOf("message"))) {
          0 -> message = StringAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // message is required: when the object lacks it, !! throws NullPointerException.
      return InvokeResult(message!!)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: InvokeResult) {
      // Writes only message; the enclosing obj() wrapper supplies the object's braces.
      writer.name("message").value(value.message)
    }
  }
}
