/*
 * Describes the RequestAd GraphQL query, which fetches one ad in full detail for a required
 * AdRequest input. serializeVariables writes the input under "input" through AdRequestAdapter.
 * rootField selects the field held by app.query.RequestAdQuery.requestAdField under the Query
 * type, and adapter() reads the reply into RequestAdQueryData.
 */
package app.graphql

import adapter.RequestAdQueryAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Query
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import inputadapter.AdRequestAdapter
import type.AdRequest
import type.QueryType

data class RequestAdQuery(val input: AdRequest) : Query<RequestAdQueryData> {
  override fun id(): String = operationId

  override fun document(): String = operationDocument

  override fun name(): String = operationName

  /**
   * This uses the same AdRequestAdapter as RequestAdsQuery, so both queries take the same input
   * shape.
   */
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    writer.name("input")
    AdRequestAdapter.adapter.obj().toJson(writer, customScalarAdapters, input)
  }

  override fun adapter(): Adapter<RequestAdQueryData> = RequestAdQueryAdapter.adapter.obj()

  /**
   * The fully qualified app.query name is needed here, because inside this class the simple name
   * RequestAdQuery refers to the class itself.
   */
  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = QueryType.type
  ).selections(app.query.RequestAdQuery.requestAdField).build()

  companion object {
    const val operationId: String =
        "ecb1b224eefaa25b69fd9710a89e8661dbbed0e5c81ada4d10fe1a555a394ce3"

    const val operationDocument: String =
        "query RequestAd(${'$'}input: AdRequest!) { requestAd(input: ${'$'}input) { id creative action format icon cover advertiser advertiserURL body headline callToAction destinationURL accountTag creativeTag profile { displayLogo displayName link } extra { id text } asset } }"

    const val operationName: String = "RequestAd"
  }
}
