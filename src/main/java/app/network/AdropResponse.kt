package app.network

import com.apollographql.apollo3.api.ApolloResponse
import io.adrop.ads.model.AdropErrorCode

/**
 * All fields are nullable; callers read the data and errorCode independently.
 */
data class AdropResponse(
    val response: ApolloResponse<*>?,
    val refresh: Boolean?,
    val errorCode: AdropErrorCode?
)
