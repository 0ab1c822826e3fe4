/*
 * Geo input for AdRequest; each coordinate stays Absent unless set.
 */
package type

import com.apollographql.apollo3.api.Optional

data class GeoLocation(
  val lat: Optional<Double?> = Optional.Absent,
  val lng: Optional<Double?> = Optional.Absent,
)
