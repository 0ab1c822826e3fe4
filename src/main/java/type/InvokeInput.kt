package type

import com.apollographql.apollo3.api.Optional

/** The InvokeInput of the Invoke mutation: one event of the app. */
data class InvokeInput(
  val appKey: String,
  val event: String,
  val value: Optional<String?> = Optional.Absent,
  val createdAt: Long,
)
