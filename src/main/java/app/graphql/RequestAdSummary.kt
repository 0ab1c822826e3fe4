/*
 * Holds the five fields that the RequestAds document selects for each ad, a subset of RequestAd;
 * only id is non-null.
 */
package app.graphql

data class RequestAdSummary(
  val id: String,
  val format: Int?,
  val creative: String?,
  val callToAction: String?,
  val destinationURL: String?,
) {
  override fun toString(): String =
      "RequestAd(id=$id, format=$format, creative=$creative, callToAction=$callToAction, destinationURL=$destinationURL)"
}
