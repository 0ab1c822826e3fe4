/*
 * Holds one entry of an ad's extra list; both fields may be null.
 */
package app.graphql

data class RequestAdExtra(
  val id: String?,
  val text: String?,
) {
  override fun toString(): String = "Extra(id=$id, text=$text)"
}
