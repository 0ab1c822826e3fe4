/*
 * Holds the nested profile of an ad; every field may be null.
 */
package app.graphql

data class RequestAdProfile(
  val displayLogo: String?,
  val displayName: String?,
  val link: String?,
) {
  override fun toString(): String =
      "Profile(displayLogo=$displayLogo, displayName=$displayName, link=$link)"
}
