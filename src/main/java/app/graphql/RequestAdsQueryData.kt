/*
 * Wraps the requestAds list of the reply; the list and each entry may be null.
 */
package app.graphql

import com.apollographql.apollo3.api.Query

data class RequestAdsQueryData(
  val requestAds: List<RequestAdSummary?>?,
) : Query.Data {
  override fun toString(): String = "Data(requestAds=$requestAds)"
}
