/*
 * Wraps an optional Apollo response together with an optional refresh flag and an optional ad
 * error code.
 */
package app.network

import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Operation
import io.adrop.ads.model.AdropErrorCode

data class AdropResponse<T : Operation.Data>(
    val response: ApolloResponse<T>?,
    val refresh: Boolean?,
    val errorCode: AdropErrorCode?
)
