/*
 * Holds one ad with the fields that the RequestAd document selects. Only id is non-null, and both
 * the extra list and its entries may be null.
 */
package app.graphql

data class RequestAd(
  val id: String,
  val creative: String?,
  val action: Int?,
  val format: Int?,
  val icon: String?,
  val cover: String?,
  val advertiser: String?,
  val advertiserURL: String?,
  val body: String?,
  val headline: String?,
  val callToAction: String?,
  val destinationURL: String?,
  val accountTag: String?,
  val creativeTag: String?,
  val profile: RequestAdProfile?,
  val extra: List<RequestAdExtra?>?,
  val asset: String?,
)
