/*
 * Builds the GET request for an ad call. `rawRequestProperties` waits for advertising properties
 * on the background executor, then calls `buildUrl`. `buildUrl` blocks on the signals `Deferred`
 * and assembles query parameters from the ad parameters and from SDK, user, device, consent and
 * init-response state. `Factory` turns a fixed `AdParam` and signals `Deferred` into one request
 * per cancellation token. `buildUrlWithRtb` is the blocking path: it awaits advertising properties
 * and collects RTB signals itself, then calls the same `buildUrl`. Several optional values (app
 * set ID, consent strings, provider signals, custom entries) are left out when blank.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import android.net.Uri
import android.os.Bundle
import com.naver.ads.Nas
import com.naver.ads.deferred.CancellationToken
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.DeferredCompletionSource
import com.naver.ads.deferred.DeferredExecutors
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.BaseRequest
import com.naver.ads.network.Request
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.HttpUrlBuilder
import com.naver.ads.persistence.NasConsentFlags
import com.naver.ads.properties.AdvertisingProperties
import com.naver.ads.util.BooleanUtils
import com.naver.ads.util.Validate
import com.naver.gfpsdk.AdParam
import com.naver.gfpsdk.Gfp
import com.naver.gfpsdk.provider.ProviderType
import com.naver.gfpsdk.provider.RtbProviderConfiguration

/**
 * As a data class, equality and hashing use only `adParam`, `signalsBundleDeferred` and
 * `cancellationToken`; the lazy `rawRequestProperties` body property plays no part.
 */
internal data class AdCallRequest(
    val adParam: AdParam,
    val signalsBundleDeferred: Deferred<Bundle>,
    override val cancellationToken: CancellationToken?
) : BaseRequest(cancellationToken) {

    /**
     * Computed on first access and then reused for this instance. The block runs on
     * `BACKGROUND_EXECUTOR` because `buildUrl` blocks in `Deferrer.await` on the signals
     * `Deferred`.
     */
    override val rawRequestProperties: Deferred<HttpRequestProperties> by lazy {
        Nas.getAdvertisingProperties().continueWith(
            { deferred ->
                val advertisingProperties = (if (deferred.isSuccessful) {
                    deferred
                } else {
                    null
                })?.result ?: AdvertisingProperties.EMPTY_ADVERTISING_PROPERTIES

                val url = buildUrl(
                    adParam,
                    advertisingProperties,
                    signalsBundleDeferred
                )
                // The same user agent string is also sent as the "ua" query parameter by
                // `buildUrl`.
                val headers = HttpHeaders()
                headers.put("User-Agent", Nas.getUserAgent())
                // The `Cookie` header is added only when a cookie string is present; a null string
                // adds no header.
                InternalGfpSdk.userProperties.cookieString?.let { cookieString ->
                    headers.put("Cookie", cookieString)
                }
                HttpRequestProperties.Builder()
                    .uri(url)
                    .method(HttpMethod.GET)
                    .headers(headers)
                    .build()
            },
            DeferredExecutors.BACKGROUND_EXECUTOR
        )
    }

    /**
     * Each `create` call returns a new request with its own lazily built properties, while all of
     * them share the same `AdParam` and signals `Deferred`.
     */
    class Factory(
        private val adParam: AdParam,
        private val signalsBundle: Deferred<Bundle>
    ) : Request.Factory {
        override fun create(cancellationToken: CancellationToken?): Request {
            return AdCallRequest(adParam, signalsBundle, cancellationToken)
        }
    }

    companion object {
        /**
         * Query parameter names sent to the ad server; `buildUrl` attaches the values.
         */
        private const val DENSITY_PARAM = "ddt"
        private const val SCREEN_HEIGHT_PARAM = "dh"
        private const val SCREEN_WIDTH_PARAM = "dw"
        private const val CARRIER_PARAM = "dcrr"
        private const val USER_ID_PARAM = "uid"
        private const val LIMIT_AD_TRACKING_PARAM = "oo"
        private const val ADVERTISER_ID_PARAM = "ai"
        private const val REFERER_PARAM = "r"
        private const val CURRENT_PAGE_PARAM = "c"
        private const val CUSTOM_PARAM = "p"
        private const val VIDEO_SESSION_ID_PARAM = "vsi"
        private const val VIDEO_REQUEST_ID_PARAM = "vri"
        private const val VIDEO_CONTENT_LENGTH_PARAM = "vcl"
        private const val VIDEO_SEQUENCE_DURATION_PARAM = "vsd"
        private const val VIDEO_REQUEST_REASON_PARAM = "vrr"
        private const val BLOCK_ADVERTISER_PARAM = "ba"
        private const val BLOCK_EXTENSION_PARAM = "bx"
        private const val APP_SET_ID_PARAM = "iv"
        private const val IVT_PARAM = "ivt"
        private const val TIMESTAMP_PARAM = "t"
        private const val OMID_PARTNER_PARAM = "omp"
        private const val OMID_VERSION_PARAM = "omv"
        private const val NETWORK_TYPE_PARAM = "nt"
        private const val CONTENT_INFO_PARAM = "cti"
        private const val TCF_CONSENT_PARAM = "iabtcstring"
        private const val US_PRIVACY_PARAM = "iabuspstring"
        private const val TAG_UNDER_AGE_PARAM = "tfua"
        private const val TAG_CHILD_DIRECTED_PARAM = "tfcd"
        private const val ABT_PARAM = "abt"
        private const val AAP_PARAM = "aap"
        private const val USER_AGENT_PARAM = "ua"
        private const val CONTENT_ID_PARAM = "nid"
        /**
         * Path segments appended to `Gfp.Api.GFP_SERVER_URL`.
         */
        private const val GFP_API_PATH = "gfp/v1"
        /**
         * Sent as "ivt", only together with "iv" and only when a non-blank app set ID exists.
         */
        private const val APP_SET_ID_TYPE_VALUE = 2
        private const val OS_NAME = "Android"
        /**
         * Prefix of every provider entry inside the "aap" parameter.
         */
        private const val PROVIDER_PARAM_PREFIX = "gfp_ap"
        private const val AD_UNIT_ID_PARAM = "u"
        private const val SDK_VERSION_PARAM = "sv"
        private const val SDK_NAME_PARAM = "sn"
        private const val APP_VERSION_PARAM = "av"
        private const val APP_NAME_PARAM = "an"
        private const val YOB_PARAM = "yob"
        private const val GENDER_PARAM = "g"
        private const val LANGUAGE_PARAM = "ul"
        private const val COUNTRY_PARAM = "uct"
        private const val DEVICE_LANGUAGE_PARAM = "dl"
        private const val LATITUDE_PARAM = "dlt"
        private const val LONGITUDE_PARAM = "dln"
        private const val IP_PARAM = "dip"
        private const val MANUFACTURER_PARAM = "dmk"
        private const val MODEL_PARAM = "dmd"

        /**
         * This order sets the order of entries in "aap". A name needs a branch in
         * `buildProviderParameters`; without one it maps to null and is skipped.
         */
        private val providerNames: List<String> = listOf("amznhb", "prebid", "fb", "vungle")

        /**
         * Blocks the caller twice: once awaiting advertising properties, once in the synchronous
         * `requestRTBSignal` call over every registered `RtbProviderConfiguration`.
         */
        @Throws(InterruptedException::class)
        fun buildUrlWithRtb(adParam: AdParam, context: Context): Uri {
            // Any failure of the await, or a null result, yields `EMPTY_ADVERTISING_PROPERTIES`.
            val advertisingProperties: AdvertisingProperties = runCatching {
                Deferrer.await(Nas.getAdvertisingProperties())
                    ?: AdvertisingProperties.EMPTY_ADVERTISING_PROPERTIES
            }.getOrDefault(AdvertisingProperties.EMPTY_ADVERTISING_PROPERTIES)
            // The signals bundle already exists here, so it is wrapped in a completed `Deferred`
            // to fit `buildUrl`'s signature; the await inside `buildUrl` then returns at once.
            val bundleCompletionSource = DeferredCompletionSource<Bundle>()
            bundleCompletionSource.trySetResult(
                ProviderRegistry.requestRTBSignal(
                    context,
                    ProviderRegistry.providerConfigurations
                        .filterIsInstance<RtbProviderConfiguration>()
                )
            )
            return buildUrl(adParam, advertisingProperties, bundleCompletionSource.deferred)
        }

        fun buildUrl(
            adParam: AdParam,
            advertisingProperties: AdvertisingProperties,
            signalsBundleDeferred: Deferred<Bundle>,
        ): Uri {
            // Blocks until the signals resolve. An exception or null result becomes an empty
            // `Bundle`, so the FAN and Vungle entries simply drop out of "aap".
            val signalsBundle: Bundle = runCatching {
                Deferrer.await(signalsBundleDeferred) ?: Bundle()
            }.getOrDefault(Bundle())

            // Snapshots taken once per call; every parameter below reads from these.
            val applicationProperties = Nas.getApplicationProperties()
            val deviceProperties = Nas.getDeviceProperties()
            val sdkProperties = InternalGfpSdk.sdkProperties
            val userProperties = InternalGfpSdk.userProperties
            val initResponseStore = InternalGfpSdk.initResponseStore

            val httpUrlBuilder =
                HttpUrlBuilder.from(Gfp.Api.GFP_SERVER_URL)
                    .addPathSegments(GFP_API_PATH)
                    .addQueryParam(AD_UNIT_ID_PARAM, adParam.adUnitId)
                    .addQueryParam(CONTENT_INFO_PARAM, adParam.getSerializedContentInfo())
                    .addQueryParam(REFERER_PARAM, adParam.getRefererPageUrl())
                    .addQueryParam(CURRENT_PAGE_PARAM, adParam.getCurrentPageUrl())

            // `LinkedHashMap` keeps insertion order, and user-level entries go in first. An
            // ad-level entry with the same key overwrites the value but keeps the first position:
            // user {"k":"a","m":"1"} plus ad {"k":"b"} gives "k:b,m:1".
            val customParam: MutableMap<String, String> = LinkedHashMap()
            customParam.putAll(userProperties.customParameter)
            customParam.putAll(adParam.customParam)
            httpUrlBuilder.addQueryParam(
                CUSTOM_PARAM,
                buildCustomParameterString(customParam)
            )

            // Limit-ad-tracking ("oo") is sent as 0 or 1. The gender is sent as its `code`, and
            // latitude and longitude are null when no location is known.
            httpUrlBuilder
                .addQueryParam(AAP_PARAM, buildProviderParameters(signalsBundle, adParam))
                .addQueryParam(VIDEO_SESSION_ID_PARAM, adParam.vsi)
                .addQueryParam(VIDEO_REQUEST_ID_PARAM, adParam.vri)
                .addQueryParam(VIDEO_CONTENT_LENGTH_PARAM, adParam.vcl)
                .addQueryParam(VIDEO_SEQUENCE_DURATION_PARAM, adParam.vsd)
                .addQueryParam(VIDEO_REQUEST_REASON_PARAM, adParam.vrr)
                .addQueryParam(BLOCK_ADVERTISER_PARAM, adParam.getBlockAdvertiser())
                .addQueryParam(BLOCK_EXTENSION_PARAM, adParam.getBlockExtension())
                .addQueryParam(ADVERTISER_ID_PARAM, advertisingProperties.advertiserId)
                .addQueryParam(
                    LIMIT_AD_TRACKING_PARAM,
                    BooleanUtils.toZeroOrOneInt(advertisingProperties.isLimitAdTracking)
                )
                .addQueryParam(SDK_VERSION_PARAM, sdkProperties.sdkVersion)
                .addQueryParam(SDK_NAME_PARAM, OS_NAME)
                .addQueryParam(APP_VERSION_PARAM, applicationProperties.version)
                .addQueryParam(APP_NAME_PARAM, applicationProperties.name)
                .addQueryParam(IP_PARAM, initResponseStore.label)
                .addQueryParam(USER_ID_PARAM, userProperties.id)
                .addQueryParam(YOB_PARAM, userProperties.yob)
                .addQueryParam(COUNTRY_PARAM, userProperties.country)
                .addQueryParam(LANGUAGE_PARAM, userProperties.language)
                .addQueryParam(GENDER_PARAM, userProperties.gender?.code)
                .addQueryParam(ABT_PARAM, userProperties.abt)
                .addQueryParam(DEVICE_LANGUAGE_PARAM, deviceProperties.language)
                .addQueryParam(LATITUDE_PARAM, deviceProperties.location?.latitude)
                .addQueryParam(LONGITUDE_PARAM, deviceProperties.location?.longitude)

            // A blank app set ID counts as absent, so "iv" and its "ivt" companion are either both
            // sent or both omitted.
            val appSetId: String? =
                advertisingProperties.appSetId?.run { ifBlank { null } }
            if (appSetId != null) {
                httpUrlBuilder.addQueryParam(APP_SET_ID_PARAM, appSetId)
                    .addQueryParam(IVT_PARAM, APP_SET_ID_TYPE_VALUE)
            }

            // Device screen, maker, carrier and network-type values, plus OMID partner data from
            // the SDK properties.
            httpUrlBuilder.addQueryParam(
                DENSITY_PARAM,
                deviceProperties.displayMetricsDensity
            )
                .addQueryParam(SCREEN_HEIGHT_PARAM, deviceProperties.realScreenHeightInPixels)
                .addQueryParam(SCREEN_WIDTH_PARAM, deviceProperties.realScreenWidthInPixels)
                .addQueryParam(MANUFACTURER_PARAM, deviceProperties.manufacturer)
                .addQueryParam(MODEL_PARAM, deviceProperties.deviceModel)
                .addQueryParam(CARRIER_PARAM, deviceProperties.networkCarrierName)
                .addQueryParam(TIMESTAMP_PARAM, initResponseStore.index)
                .addQueryParam(OMID_PARTNER_PARAM, sdkProperties.omidPartnerName)
                .addQueryParam(OMID_VERSION_PARAM, sdkProperties.sdkVersion)
                .addQueryParam(NETWORK_TYPE_PARAM, deviceProperties.networkType.ortbTypeNumber)

            // Blank TCF or US privacy strings count as absent, and the parameter is omitted.
            val iabTcString: String? = NasConsentFlags.tcfTcString?.run { ifBlank { null } }
            if (iabTcString != null) {
                httpUrlBuilder.addQueryParam(TCF_CONSENT_PARAM, iabTcString)
            }

            val iabUSPrivacyString: String? =
                NasConsentFlags.usPrivacyString?.run { ifBlank { null } }
            if (iabUSPrivacyString != null) {
                httpUrlBuilder.addQueryParam(US_PRIVACY_PARAM, iabUSPrivacyString)
            }

            // Both child-directed and under-age flags are tri-state: null omits the parameter,
            // true sends 1, false sends 0.
            userProperties.tagForChildDirectedTreatment?.let { tagForChildDirectedTreatment ->
                httpUrlBuilder.addQueryParam(
                    TAG_CHILD_DIRECTED_PARAM,
                    if (tagForChildDirectedTreatment) 1 else 0
                )
            }
            userProperties.tagForUnderAgeOfConsent?.let { tagForUnderAgeOfConsent ->
                httpUrlBuilder.addQueryParam(
                    TAG_UNDER_AGE_PARAM,
                    if (tagForUnderAgeOfConsent) 1 else 0
                )
            }

            // User agent and content ID go last. The built `Uri` passes through
            // `Validate.checkNotNull`, so callers get a non-null `Uri`.
            return Validate.checkNotNull(
                httpUrlBuilder.addQueryParam(USER_AGENT_PARAM, Nas.getUserAgent())
                    .addQueryParam(CONTENT_ID_PARAM, userProperties.contentId)
                    .toUri()
            )
        }

        // Joins each provider's non-blank signal as "gfp_ap:<provider>,<encoded signal>", separated by ';'.
        private fun buildProviderParameters(signalsBundle: Bundle, adParam: AdParam): String {
            // Walks `providerNames` in order. FAN and Vungle signals come from the bundle, keyed
            // by `ProviderType` enum name; APS and Prebid come from `AdParam`. Blank counts as
            // absent. For example, only prebid "a b" yields "gfp_ap:prebid,a%20b", and no signals
            // yields an empty string.
            return providerNames.mapNotNull { providerName ->
                val signals: String? = when (providerName) {
                    "fb" -> signalsBundle.getString(ProviderType.FAN.name)
                    "amznhb" -> adParam.getApsParameter()
                    "vungle" -> signalsBundle.getString(ProviderType.VUNGLE.name)
                    "prebid" -> adParam.getPrebidParameter()
                    else -> null
                }?.run { ifBlank { null } }
                // Only the signal value is encoded; the prefix, provider name and the ':' and ','
                // separators stay literal.
                if (signals != null) {
                    "${PROVIDER_PARAM_PREFIX}:${providerName},${Uri.encode(signals)}"
                } else {
                    null
                }
            }.joinToString(";")
        }

        // Encodes entries with non-blank keys and values as "key:value", separated by ','.
        private fun buildCustomParameterString(customParam: Map<String, String?>): String {
            // Example: {"a b":"1", " ":"x", "c":null} keeps only the first entry and yields
            // "a%20b:1".
            return customParam.filterKeys { it.isNotBlank() }
                .filterValues { !it.isNullOrBlank() }
                .map { Uri.encode(it.key) + ":" + Uri.encode(it.value) }
                .let { customParamStrArray ->
                    val buffer = StringBuffer()
                    for (str in customParamStrArray) {
                        buffer.append(str).append(",")
                    }
                    // Drops the trailing comma. Any kept entry makes the buffer at least "k:v,"
                    // long, so an empty map yields an empty string.
                    if (buffer.length > 1) {
                        buffer.deleteCharAt(buffer.length - 1).toString()
                    } else {
                        buffer.toString()
                    }
                }
        }
    }
}
