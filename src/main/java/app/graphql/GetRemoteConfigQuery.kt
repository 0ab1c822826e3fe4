/*
 * Describes the GetRemoteConfig GraphQL query for the Apollo client. serializeVariables writes the
 * required input under the name "input". rootField selects the field held by
 * RemoteConfigQuery.remoteConfigField under the Query type, and adapter() reads the reply into
 * GetRemoteConfigQueryData. id, document and name return fixed companion constants, so two
 * instances differ only by their input.
 */
package app.graphql

import adapter.GetRemoteConfigQueryAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import inputadapter.RemoteConfigInputAdapter
import app.query.RemoteConfigQuery
import type.GetRemoteConfigInput
import type.QueryType

data class GetRemoteConfigQuery(val input: GetRemoteConfigInput) : Query<GetRemoteConfigQueryData> {
  override fun id(): String = operationId

  override fun document(): String = operationDocument

  override fun name(): String = operationName

  /**
   * The variable name is written before its value. Input is non-null here, which matches the
   * required RemoteConfigInput! in the document, so it is always written.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    writer.name("input")
    RemoteConfigInputAdapter.adapter.obj().toJson(writer, customScalarAdapters, input)
  }

  override fun adapter(): Adapter<GetRemoteConfigQueryData> = GetRemoteConfigQueryAdapter.adapter.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(RemoteConfigQuery.remoteConfigField).build()

  companion object {
    const val operationId: String =
        "57fec10754c9fadcb07f4f19244e8df138d20cc4f116ecde3c1094ef8c0066e1"

    const val operationDocument: String =
        "query GetRemoteConfig(${'$'}input: RemoteConfigInput!) { getRemoteConfig(input: ${'$'}input) { displayTag displayTagMacro active resAt } }"

    const val operationName: String = "GetRemoteConfig"
  }
}
