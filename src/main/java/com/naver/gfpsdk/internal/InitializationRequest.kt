/*
 * Builds the POST request for SDK initialization, whose JSON body reports the registered
 * providers' render types, per-format ad request timeouts and a context block describing the
 * publisher, app, device and network. The request properties are built once, when the object is
 * constructed, so the body is a snapshot of the provider registry, SDK properties and device
 * properties at that moment. The nested factory creates a fresh request for each call, reading the
 * current SDK properties each time. The putOrUnknown helper gives every context and config field a
 * value, except the service code, which can be left out.
 */
package com.naver.gfpsdk.internal

import android.net.Uri
import com.naver.ads.Nas
import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.BaseRequest
import com.naver.ads.network.Request
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.HttpUrlBuilder
import com.naver.ads.util.Validate
import com.naver.gfpsdk.Gfp
import com.naver.gfpsdk.properties.SdkProperties
import org.json.JSONArray
import org.json.JSONObject

/**
 * Being a data class, two requests with equal SdkProperties and the same cancellation token
 * compare equal.
 */
internal data class InitializationRequest(
    val sdkProperties: SdkProperties,
    override val cancellationToken: CancellationToken?
) : BaseRequest(cancellationToken) {

    /**
     * This initializer runs during construction, so getUri and createRequestBody are evaluated
     * eagerly, and their failures surface when the request is created rather than when it is sent.
     */
    override val rawRequestProperties: Deferred<HttpRequestProperties> =
        Deferrer.forResult(
            HttpRequestProperties.Builder()
                .uri(getUri())
                .method(HttpMethod.POST)
                .headers(
                    HttpHeaders().put("Content-Type", "application/json;charset=UTF-8")
                )
                .body(createRequestBody().toString())
                .build()
        )

    /**
     * The endpoint is the GFP server URL with PATH_INIT appended as path segments.
     */
    private fun getUri(): Uri {
        return Validate.checkNotNull(
            HttpUrlBuilder.from(Gfp.Api.GFP_SERVER_URL)
                .addPathSegments(PATH_INIT)
                .toUri()
        )
    }

    private fun createRequestBody(): JSONObject {
        // Both property sets are read once per body, so every context field comes from the same
        // snapshot.
        val applicationProperties = Nas.getApplicationProperties()
        val deviceProperties = Nas.getDeviceProperties()

        return JSONObject().apply {
            put(
                KEY_PROVIDERS,
                JSONArray().apply {
                    // Providers whose type has no c2sRenderType are dropped by mapNotNull, and
                    // duplicates are kept; with three providers where one lacks a render type, the
                    // array holds two {"type": ...} objects.
                    ProviderRegistry.providerConfigurations
                        .mapNotNull {
                            it.providerType.c2sRenderType?.value
                        }.forEach { c2sRenderType ->
                            put(JSONObject().putOrUnknown(KEY_TYPE, c2sRenderType))
                        }
                }
            )
            // Each timeout is stored as its string form, or UNKNOWN when it is null.
            put(
                KEY_CONFIGS,
                JSONObject().apply {
                    putOrUnknown(
                        KEY_BANNER_AD_REQUEST_TIMEOUT,
                        sdkProperties.bannerAdRequestTimeout
                    )
                    putOrUnknown(
                        KEY_VIDEO_AD_REQUEST_TIMEOUT,
                        sdkProperties.videoAdRequestTimeout
                    )
                    putOrUnknown(
                        KEY_UNIFIED_AD_REQUEST_TIMEOUT,
                        sdkProperties.unifiedAdRequestTimeout
                    )
                    putOrUnknown(
                        KEY_REWARDED_AD_REQUEST_TIMEOUT,
                        sdkProperties.rewardedAdRequestTimeout
                    )
                    putOrUnknown(
                        KEY_INTERSTITIAL_AD_REQUEST_TIMEOUT,
                        sdkProperties.interstitialAdRequestTimeout
                    )
                }
            )

            put(
                KEY_CONTEXT,
                JSONObject().apply {
                    // Every key below is always present in the context object, because
                    // putOrUnknown falls back to UNKNOWN for null values.
                    putOrUnknown(KEY_PUBLISHER_CD, SdkFlags.PUBLISHER_CD.value)
                    // Unlike the other fields, an empty service code becomes null, and org.json
                    // putOpt skips null values, so the serviceCd key is omitted entirely instead
                    // of being set to UNKNOWN.
                    putOpt(KEY_SERVICE_CD, SdkFlags.SERVICE_CD.value.ifEmpty { null })
                    putOrUnknown(KEY_OS, VALUE_OS_ANDROID)
                    putOrUnknown(KEY_OS_VERSION, deviceProperties.osVersion)
                    putOrUnknown(KEY_APP_NAME, applicationProperties.name)
                    putOrUnknown(KEY_APP_VERSION, applicationProperties.version)
                    putOrUnknown(KEY_SDK_VERSION, sdkProperties.sdkVersion)
                    putOrUnknown(KEY_BUNDLE, applicationProperties.packageName)
                    putOrUnknown(KEY_MANUFACTURER, deviceProperties.manufacturer)
                    putOrUnknown(KEY_DEVICE_MODEL, deviceProperties.deviceModel)
                    putOrUnknown(KEY_NETWORK_TYPE, deviceProperties.networkType.categorizedName)
                    putOrUnknown(KEY_CARRIER, deviceProperties.networkCarrierName)
                    putOrUnknown(KEY_LOCALE, deviceProperties.locale)
                    putOrUnknown(KEY_COUNTRY, deviceProperties.country)
                    // Numeric values such as a width of 1080 are sent as the string "1080", not as
                    // JSON numbers.
                    putOrUnknown(KEY_SCREEN_WIDTH, deviceProperties.screenWidth)
                    putOrUnknown(KEY_SCREEN_HEIGHT, deviceProperties.screenHeight)
                    putOrUnknown(KEY_DENSITY, deviceProperties.displayMetricsDensity)
                }
            )
        }
    }

    /**
     * Puts strings as they are and other values as their string form; a null value is stored as UNKNOWN.
     */
    private fun JSONObject.putOrUnknown(name: String, value: Any?): JSONObject =
        when (value) {
            is String -> put(name, value)
            // JSONObject.put returns the object itself, so only this null branch reaches the elvis
            // fallback that writes UNKNOWN.
            null -> null
            else -> put(name, value.toString())
        } ?: run {
            put(name, VALUE_UNKNOWN)
        }

    /**
     * Supplies InitializationRequest instances through Request.Factory, passing along the caller's
     * cancellation token.
     */
    internal class InitializationRequestFactory : Request.Factory {
        override fun create(cancelToken: CancellationToken?): Request {
            return InitializationRequest(InternalGfpSdk.sdkProperties, cancelToken)
        }
    }

    /**
     * The key constants are the JSON field names of the request body, and PATH_INIT is the path
     * appended to the server URL.
     */
    companion object {
        const val PATH_INIT = "is/v2"

        const val KEY_PROVIDERS = "providers"
        const val KEY_TYPE = "type"
        const val KEY_CONFIGS = "configs"
        const val KEY_BANNER_AD_REQUEST_TIMEOUT = "bannerAdRequestTimeout"
        const val KEY_VIDEO_AD_REQUEST_TIMEOUT = "videoAdRequestTimeout"
        const val KEY_UNIFIED_AD_REQUEST_TIMEOUT = "unifiedAdRequestTimeout"
        const val KEY_REWARDED_AD_REQUEST_TIMEOUT = "rewardedAdRequestTimeout"
        const val KEY_INTERSTITIAL_AD_REQUEST_TIMEOUT = "interstitialAdRequestTimeout"
        const val KEY_CONTEXT = "context"
        const val KEY_PUBLISHER_CD = "publisherCd"
        const val KEY_SERVICE_CD = "serviceCd"
        const val KEY_OS = "os"
        const val KEY_OS_VERSION = "osVersion"
        const val KEY_APP_NAME = "appName"
        const val KEY_APP_VERSION = "appVersion"
        const val KEY_SDK_VERSION = "sdkVersion"
        const val KEY_BUNDLE = "bundle"
        const val KEY_MANUFACTURER = "manufacturer"
        const val KEY_DEVICE_MODEL = "deviceModel"
        const val KEY_NETWORK_TYPE = "networkType"
        const val KEY_CARRIER = "carrier"
        const val KEY_LOCALE = "locale"
        const val KEY_COUNTRY = "country"
        const val KEY_SCREEN_WIDTH = "screenWidth"
        const val KEY_SCREEN_HEIGHT = "screenHeight"
        const val KEY_DENSITY = "density"

        const val VALUE_UNKNOWN = "UNKNOWN"
        const val VALUE_OS_ANDROID = "Android"
    }
}
