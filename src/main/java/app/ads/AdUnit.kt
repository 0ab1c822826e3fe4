/*
 * Pairs an ad unit's id string with its AdFormat value.
 */
package app.ads

data class AdUnit(val id: String, val format: AdFormat)
