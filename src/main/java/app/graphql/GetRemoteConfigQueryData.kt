/*
 * The remote-config query's result; getRemoteConfig is null when that field is null or absent.
 */
package app.graphql

import com.apollographql.apollo3.api.Query

data class GetRemoteConfigQueryData(
  val getRemoteConfig: RemoteConfig?,
) : Query.Data
