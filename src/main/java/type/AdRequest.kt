package type

import com.apollographql.apollo3.api.Optional

/** The AdRequest input of the RequestAd and RequestAds operations. */
data class AdRequest(
  val appKey: String,
  val unitId: Optional<String?> = Optional.Absent,
  val packageName: Optional<String?> = Optional.Absent,
  val locale: Optional<String?> = Optional.Absent,
  val tz: Optional<String?> = Optional.Absent,
  val deviceModel: Optional<String?> = Optional.Absent,
  val deviceSystem: Optional<String?> = Optional.Absent,
  val appVersion: Optional<String?> = Optional.Absent,
  val efc: Optional<String?> = Optional.Absent,
  val geo: Optional<GeoLocation?> = Optional.Absent,
  val isPortrait: Optional<Boolean?> = Optional.Absent,
  val createdAt: Optional<Long?> = Optional.Absent,
)
