/*
 * Holds the four fields that the GetRemoteConfig document selects; resAt is untyped and may be
 * null.
 */
package app.graphql

data class RemoteConfig(
    val displayTag: String,
    val displayTagMacro: String,
    val active: Boolean,
    val resAt: Any?,
) {
    override fun toString(): String =
        "GetRemoteConfig(displayTag=$displayTag, displayTagMacro=$displayTagMacro, active=$active, resAt=$resAt)"
}
