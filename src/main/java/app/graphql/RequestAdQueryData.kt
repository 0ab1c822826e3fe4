/*
 * Wraps the requestAd field of the reply; the ad may be null.
 */
package app.graphql

import com.apollographql.apollo3.api.Query

data class RequestAdQueryData(
  val requestAd: RequestAd?,
) : Query.Data {
  override fun toString(): String = "Data(requestAd=$requestAd)"
}
