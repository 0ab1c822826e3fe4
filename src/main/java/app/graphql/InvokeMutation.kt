/*
 * Describes the Invoke GraphQL mutation. Its input variable is both optional and nullable, which
 * matches the InvokeInput type written without ! in the document. serializeVariables writes input
 * only when it is present. rootField selects the field held by InvokeQuery.invokeField under the
 * Mutation type, and adapter() reads the reply into InvokeMutationData.
 */
package app.graphql

import adapter.InvokeMutationAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import inputadapter.InvokeInputAdapter
import app.query.InvokeQuery
import type.InvokeInput
import type.MutationType

data class InvokeMutation(val input: Optional<InvokeInput?>) : Mutation<InvokeMutationData> {
  override fun id(): String = operationId

  override fun document(): String = operationDocument

  override fun name(): String = operationName

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // An absent input writes nothing, so the variable is left out of the request entirely.
    // Optional.Present(null) still writes the name, followed by a null value through the nullable
    // adapter.
    if(input is Optional.Present) {
      writer.name("input")
      InvokeInputAdapter.adapter.obj().nullable().present().toJson(writer,
          customScalarAdapters, input)
    }
  }

  override fun adapter(): Adapter<InvokeMutationData> = InvokeMutationAdapter.adapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = MutationType.type
  ).selections(InvokeQuery.invokeField).build()

  companion object {
    const val operationId: String =
        "05f259ead165d58c33c408fe1ab925e4313946cf43887124bdc51334e506c3cd"

    const val operationDocument: String =
        "mutation Invoke(${'$'}input: InvokeInput) { invoke(input: ${'$'}input) { message } }"

    const val operationName: String = "Invoke"
  }
}
