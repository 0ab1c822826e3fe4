package type

import com.apollographql.apollo3.api.Optional

/** The RemoteConfigInput of the GetRemoteConfig operation. */
data class GetRemoteConfigInput(
  val appKey: String,
  val userId: String,
  val apikey: String,
  val sdkVersion: Optional<String?> = Optional.Absent,
  val production: Optional<Boolean?> = Optional.Absent,
)
