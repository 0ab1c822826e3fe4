/*
 * Describes the RequestAds GraphQL query. It takes the same required AdRequest input as
 * RequestAdQuery but returns a list of ads with only five fields each. serializeVariables writes
 * the input under "input". rootField selects the field held by
 * app.query.RequestAdsQuery.requestAdsField under the Query type, and adapter() reads the reply
 * into RequestAdsQueryData.
 */
package app.graphql

import adapter.RequestAdsQueryAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import inputadapter.AdRequestAdapter
import type.AdRequest
import type.QueryType

data class RequestAdsQuery(val input: AdRequest) : Query<RequestAdsQueryData> {
  override fun id(): String = operationId

  override fun document(): String = operationDocument

  override fun name(): String = operationName

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    writer.name("input")
    AdRequestAdapter.adapter.obj().toJson(writer, customScalarAdapters, input)
  }

  override fun adapter(): Adapter<RequestAdsQueryData> = RequestAdsQueryAdapter.adapter.obj()

  /**
   * The name is qualified with app.query because the simple name RequestAdsQuery here would refer
   * to this class itself.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(app.query.RequestAdsQuery.requestAdsField).build()

  companion object {
    const val operationId: String =
        "e651627d87379b5e5bf0f6c18441c06c33852e05d12f39dffab1a1d6bcde8197"

    const val operationDocument: String =
        "query RequestAds(${'$'}input: AdRequest!) { requestAds(input: ${'$'}input) { id format creative callToAction destinationURL } }"

    const val operationName: String = "RequestAds"
  }
}
