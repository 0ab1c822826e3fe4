package app.network

import app.core.AdropSdk
import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.exception.ApolloHttpException
import com.apollographql.apollo3.exception.ApolloNetworkException
import com.apollographql.apollo3.network.okHttpClient
import io.adrop.ads.model.AdropErrorCode
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.retry
import logging.Logger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject

/**
 * Thin wrapper around [ApolloClient].
 * Retries failed requests, except HTTP 401 responses, using exponential back-off.
 *
 * Retry policy: up to [retryCount] retries, starting at [retryDelayMs],
 * multiplied by [backoffMultiplier] on every retry (e.g. 1 s → 2 s → 4 s).
 */
class ApiClient {
    private val logger = Logger(ApiClient::class.java)

    /**
     * retry(3) allows three retries after the first attempt, so a call makes at most four
     * attempts, with waits of 1 s, 2 s and 4 s between them.
     */
    private val retryCount: Long = 3
    private val retryDelayMs: Long = 1_000L
    private val backoffMultiplier: Double = 2.0

    private val interceptor: Interceptor = Interceptor { chain -> intercept(chain) }

    /**
     * Built once from the configured postUri when this ApiClient is created, so later changes to
     * postUri do not reach it.
     */
    val client: ApolloClient = createClient(AdropSdk.config.postUri)

    init {
        createClient("https://appsync.example/graphql")
    }

    fun createClient(serverUrl: String): ApolloClient {
        val okHttpClient = OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .build()

        // Error bodies are exposed so isAuidError can read the server's errors array. Without
        // this, ApolloHttpException.body is null.
        return ApolloClient.Builder()
            .serverUrl(serverUrl)
            .okHttpClient(okHttpClient)
            .httpExposeErrorBody(true)
            .build()
    }

    private companion object {
        private fun intercept(chain: Interceptor.Chain): Response {
            val requestBuilder = chain.request().newBuilder()
            return chain.proceed(requestBuilder.build())
        }

        /**
         * Only the first error's message is compared. A non-JSON body, or one with no errors
         * array, counts as not an auid error.
         */
        private fun isAuidError(e: ApolloHttpException): Boolean {
            return try {
                val json = JSONObject(e.body?.readUtf8() ?: "{}")
                val errors = json.getJSONArray("errors")
                errors.length() > 0 && errors.getJSONObject(0).get("message") == "!auid"
            } catch (_: Exception) {
                false
            }
        }
    }

    /**
     * Executes the given [call] with the authorization header, retrying failed attempts.
     *
     * Every failure is retried except an [ApolloHttpException] with status 401.
     * Network errors and other failures yield [AdropErrorCode.ERROR_CODE_NETWORK];
     * an HTTP error reports whether the server rejected the user id ("!auid").
     *
     * Usage:
     * ```kotlin
     * val response = api.executeCall(api.client.query(GetRemoteConfigQuery(input)))
     * ```
     */
    internal suspend fun <T : Operation.Data> executeCall(call: ApolloCall<T>): AdropResponse<T> {
        // The token is read once here, and every retry of this call sends the same value.
        val call = call.addHttpHeader("Authorization", AdropSdk.config.authToken()) // HTTP Header in per call
        // Local to each call, so every executeCall starts its back-off again at 1 s.
        var currentDelay = retryDelayMs

        return try {
            val data = call.toFlow()
                .retry(retryCount) {
                    when (it) {
                        is ApolloHttpException -> if (it.statusCode == 401) false else {
                                // The wait happens before true is returned, so the request is
                                // re-sent only after the delay.
                                delay(currentDelay)
                                logger.log("retrying request in ${currentDelay}ms.")
                                currentDelay = (currentDelay * backoffMultiplier).toLong()
                                true
                            }

                        else -> {
                            delay(currentDelay)
                            logger.log("retrying request in ${currentDelay}ms.")
                            currentDelay = (currentDelay * backoffMultiplier).toLong()
                            true
                        }
                    }
                }
                .first()
            AdropResponse(response = data, refresh = false, errorCode = null)
        } catch (_: ApolloNetworkException) {
            AdropResponse(response = null, refresh = false, errorCode = AdropErrorCode.ERROR_CODE_NETWORK) // Network Error
        } catch (e: ApolloHttpException) {
            // HTTP errors carry no error code. Callers only learn whether the server rejected the
            // user id.
            AdropResponse(response = null, refresh = isAuidError(e), errorCode = null) // AuthError
        } catch (e: CancellationException) {
            throw e
        } catch (_: Exception) {
            AdropResponse(response = null, refresh = false, errorCode = AdropErrorCode.ERROR_CODE_NETWORK) // Network Error
        }
    }
}
