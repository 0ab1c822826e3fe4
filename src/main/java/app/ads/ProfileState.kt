/*
 * Holds an auth string, an invalidation flag defaulting to false, and a gift list.
 */
package app.ads

internal data class ProfileState(
    val auth: String = "",
    val invalidated: Boolean = false,
    val gifts: ArrayList<Gift>
)
