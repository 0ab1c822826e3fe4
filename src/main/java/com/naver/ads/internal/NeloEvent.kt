/*
 * Builds diagnostic log events as pretty-printed JSON, saves each one as a file through
 * EventFileStore, and later reads those files back grouped by destination URL. The three log entry
 * points pass their own fields as a configurer to submit. submit waits for advertising properties
 * to load, then runs buildAndWrite in the background. buildAndWrite gathers the shared device,
 * app, network and advertising fields, then the option extras, then the caller's fields, and
 * writes the file. The file holds the event's wrapper JSON, which fromJson turns back into an
 * event.
 */
package com.naver.ads.internal

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.Nas
import com.naver.ads.NasLogger
import com.naver.ads.NeloReportOptions
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.network.VpnDetector
import com.naver.ads.properties.AdvertisingProperties
import com.naver.ads.util.Validate
import java.io.File
import java.util.UUID
import org.json.JSONObject

/**
 * Holds one stored event: the file name it is saved under, the URL it goes to, and the finished
 * JSON body. Data-class equality compares all three strings.
 */
data class NeloEvent(
    private val fileName: String,
    private val neloUrl: String,
    private val requestBody: String,
) : Parcelable {
    val name: String
        get() = fileName
    val body: String
        get() = requestBody
    val url: String
        get() = neloUrl

    /**
     * Writes in the same order that CREATOR reads, so the two must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(fileName)
        out.writeString(neloUrl)
        out.writeString(requestBody)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Uses the same three keys that fromJson reads, so the saved wrapper can be rebuilt from disk.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put(FILE_NAME_KEY, fileName)
            put(NELO_URL_KEY, neloUrl)
            put(REQUEST_BODY_KEY, requestBody)
        }
    }

    /**
     * This two-space-indented text is what buildAndWrite writes to the event file.
     */
    override fun toString(): String {
        return try {
            toJson().toString(2)
        } catch (e: Throwable) {
            "Error forming toString output."
        }
    }

    companion object {
        @JvmStatic
        fun logCrash(
            context: Context,
            neloReportOptions: NeloReportOptions,
            throwable: Throwable
        ): Deferred<NeloEvent?> {
            // The block does not run now; it runs later in the background, so the breadcrumbs are
            // taken when the event is built, not when logCrash is called.
            return submit(
                neloReportOptions = neloReportOptions,
                prefix = "nelo_crash_log_"
            ) {
                put(LOG_LEVEL_KEY, "FATAL")
                put(LOG_SOURCE_KEY, "CrashDump")
                put(DMP_DATA_KEY, DeviceInfoHelper.dmpData(context, throwable))
                put(BODY_KEY, throwable.message)
                put(CAUSE_KEY, throwable.causeToString())
                put(BREADCRUMBS_KEY, NeloReporter.hub.breadcrumbs().toString())
            }
        }

        @JvmStatic
        fun logMessage(
            neloReportOptions: NeloReportOptions,
            message: String,
            data: Map<String, String>
        ): Deferred<NeloEvent?> {
            // The data entries are added after body and after every shared field, so a data key
            // that matches an existing key replaces that value.
            return submit(neloReportOptions = neloReportOptions, prefix = "nelo_normal_log_") {
                put(LOG_LEVEL_KEY, "DEBUG")
                put(BODY_KEY, message)
                for ((key, value) in data) {
                    put(key, value)
                }
            }
        }

        @JvmStatic
        fun logError(
            neloReportOptions: NeloReportOptions,
            errorCategory: NeloErrorCategory,
            throwable: Throwable,
            data: Map<String, String>
        ): Deferred<NeloEvent?> {
            // Adds the full stack trace as well as the message and cause. Data entries come last
            // and can replace any of these keys.
            return submit(neloReportOptions = neloReportOptions, prefix = "nelo_error_log_") {
                put(LOG_LEVEL_KEY, "ERROR")
                put(ERROR_CATEGORY_KEY, errorCategory.key)
                put(EXCEPTION_KEY, throwable.stackTraceToString())
                put(BODY_KEY, throwable.message)
                put(CAUSE_KEY, throwable.causeToString())
                put(BREADCRUMBS_KEY, NeloReporter.hub.breadcrumbs().toString())
                for ((key, value) in data) {
                    put(key, value)
                }
            }
        }

        @JvmStatic
        fun groupByNeloUrl(files: List<File>): Map<String, List<NeloEvent>> {
            // Reading files is blocking work, so this must run off the main thread.
            Validate.checkNotMainThread()
            // Only the file's name goes to EventFileStore. Files that cannot be read or parsed are
            // dropped, not reported.
            val neloEvents = files.mapNotNull { file ->
                EventFileStore.readJson(file.name)?.let { fromJson(it) }
            }
            // Each list keeps the order of the input files. An empty input gives an empty map.
            return neloEvents.groupBy { it.url }
        }

        @JvmStatic
        fun fromJson(jsonObject: JSONObject): NeloEvent? {
            // A missing key makes getString throw. The event is then logged and returned as null
            // rather than partly filled.
            return try {
                val name = jsonObject.getString(FILE_NAME_KEY)
                val url: String = jsonObject.getString(NELO_URL_KEY)
                val body: String = jsonObject.getString(REQUEST_BODY_KEY)
                NeloEvent(name, url, body)
            } catch (e: Throwable) {
                NasLogger.w(LOG_TAG, "Failed to unmarshall NeloEvent. ${e.message}")
                null
            }
        }

        fun submit(
            neloReportOptions: NeloReportOptions,
            prefix: String,
            jsonConfigurer: JSONObject.() -> Unit
        ): Deferred<NeloEvent?> {
            // The continuation runs whether or not the load succeeded. buildAndWrite checks the
            // outcome itself.
            return AdvertisingPropertiesLoader.load().continueWithInBackground { deferred ->
                buildAndWrite(
                    prefix = prefix,
                    neloReportOptions = neloReportOptions,
                    jsonConfigurer = jsonConfigurer,
                    deferred = deferred
                )
            }
        }

        private fun buildAndWrite(
            prefix: String,
            neloReportOptions: NeloReportOptions,
            jsonConfigurer: JSONObject.() -> Unit,
            deferred: Deferred<*>
        ): NeloEvent {
            // If the load failed, or succeeded with a null result, default properties are used, so
            // the advertising fields below always have a source.
            val advertisingProperties: AdvertisingProperties = if (deferred.isSuccessful) {
                deferred.result as AdvertisingProperties?
                    ?: AdvertisingInfoProvider.defaultAdvertisingProperties()
            } else {
                AdvertisingInfoProvider.defaultAdvertisingProperties()
            }

            val applicationProperties = Nas.getApplicationProperties()
            val deviceProperties = Nas.getDeviceProperties()
            val userId = IdentifierStore.userId().value

            // The all-zero advertiser id is ignored in favour of the user id.
            val deviceId = advertisingProperties.advertiserId?.let {
                if (it == "00000000-0000-0000-0000-000000000000") null else it
            } ?: userId

            // With no crawler or no snapshot, private DNS is reported as off and its server name
            // as Unknown.
            val networkSnapshot = NeloReporter.systemCrawler?.snapshot()
            val isPrivateDnsActive = networkSnapshot?.isPrivateDnsActive ?: false
            val privateDnsServerName = networkSnapshot?.serverName

            val screenWidth = deviceProperties.screenWidthInPixels?.toString() ?: UNKNOWN_VALUE
            val screenHeight = deviceProperties.screenHeightInPixels?.toString() ?: UNKNOWN_VALUE

            // One timestamp feeds both logTime and the file name. The name uses whole seconds plus
            // a random UUID, for example 1700000000123 ms gives "nelo_crash_log_1700000000-<uuid>.json",
            // so two events with the same prefix in the same second get different names.
            val timeInMillis = System.currentTimeMillis()

            // Order matters here. JSONObject.put replaces an existing key, so extras override the
            // shared fields and the caller's configurer overrides both. On Android's org.json,
            // putting a null value removes the key, so a throwable with no message leaves body
            // out.
            val jsonObject = JSONObject().apply {
                put(TXT_TOKEN_KEY, neloReportOptions.neloTextToken)
                put(PROJECT_VERSION_KEY, neloReportOptions.projectVersion)
                put(PLATFORM_KEY, DeviceInfoHelper.platform())
                put(LOG_TIME_KEY, timeInMillis)
                put(NELO_SDK_KEY, "http-sdk_0.0.1")
                put(LOG_TYPE_KEY, "nelo2-log")

                // A random UUID after the device id gives each event its own log id, even from the
                // same device.
                put(ULOG_ID_KEY, "$deviceId-${UUID.randomUUID()}")
                put(DEVICE_ID_KEY, deviceId)
                put(USER_ID_KEY, userId)

                put(NETWORK_TYPE_KEY, DeviceInfoHelper.networkType())
                put(LOCALE_KEY, deviceProperties.locale?.language ?: UNKNOWN_VALUE)
                put(
                    CARRIER_KEY,
                    deviceProperties.networkCarrierName?.takeIf { it.isNotBlank() }
                        ?: UNKNOWN_VALUE
                )
                put(ROOTED_KEY, if (deviceProperties.isDeviceRooted) "Rooted" else "Not Rooted")
                put(COUNTRY_CODE_KEY, deviceProperties.country ?: UNKNOWN_VALUE)
                put(DEVICE_MODEL_KEY, deviceProperties.deviceModel)
                put(MANUFACTURER_KEY, deviceProperties.manufacturer)

                put(NAS_VERSION_KEY, "1.12.4")
                put(APP_NAME_KEY, applicationProperties.name)
                put(APP_VERSION_KEY, applicationProperties.version)
                put(APP_PACKAGE_NAME_KEY, applicationProperties.packageName)
                put(APP_INSTALLER_PACKAGE_NAME_KEY, applicationProperties.installerPackageName)
                put(IS_EMULATOR_KEY, deviceProperties.isEmulator)

                // Unlike deviceId, this reports the advertiser id as loaded, with Unknown only
                // when it is null.
                put(AD_ID_KEY, advertisingProperties.advertiserId ?: UNKNOWN_VALUE)
                put(IS_LIMIT_AD_TRACKING_ENABLED_KEY, advertisingProperties.isLimitAdTracking)
                put(APP_SET_ID_KEY, advertisingProperties.appSetId ?: UNKNOWN_VALUE)

                put(PRIVATE_DNS_ACTIVE_KEY, isPrivateDnsActive)
                put(PRIVATE_DNS_SERVER_NAME_KEY, privateDnsServerName ?: UNKNOWN_VALUE)
                put(VPN_IN_USE_KEY, VpnDetector.isInUseVpn())

                put(SCREEN_WIDTH_KEY, screenWidth)
                put(SCREEN_HEIGHT_KEY, screenHeight)

                neloReportOptions.extras.let {
                    for ((key, value) in it) {
                        put(key, value)
                    }
                }

                jsonConfigurer()
            }.toString(2)

            // The event's name is the file name. Its body is the whole body JSON text, which is
            // nested again inside the wrapper JSON when the file is written.
            val neloEvent = NeloEvent(
                "$prefix${timeInMillis / 1000}-${UUID.randomUUID()}.json",
                neloReportOptions.neloUrl,
                jsonObject
            )

            // The write result is wrapped and awaited so this background thread blocks until it is
            // done. A null result counts as failure.
            val isSuccess = Deferrer.await(
                Deferrer.forResult(EventFileStore.writeFile(neloEvent.name, neloEvent.toString()))
            )
            // A failed write throws IllegalStateException inside the background continuation
            // instead of returning an event.
            check(isSuccess == true) { "Failed to write the crash event file. fileName: ${neloEvent.name}" }

            return neloEvent
        }

        private val LOG_TAG: String = "a0"

        @JvmField
        val CREATOR: Parcelable.Creator<NeloEvent> = object : Parcelable.Creator<NeloEvent> {
            // Reads fields in the order writeToParcel writes them. A null string throws, which
            // cannot happen for parcels written by writeToParcel.
            override fun createFromParcel(parcel: Parcel): NeloEvent {
                return NeloEvent(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<NeloEvent?> {
                return arrayOfNulls<NeloEvent>(size)
            }
        }

        /**
         * Field names used in the event body. Their case varies and is kept exactly as written.
         */
        const val ROOTED_KEY: String = "Rooted"
        const val COUNTRY_CODE_KEY: String = "CountryCode"
        const val DEVICE_MODEL_KEY: String = "DeviceModel"
        const val MANUFACTURER_KEY: String = "manufacturer"
        const val EXCEPTION_KEY: String = "Exception"
        const val CAUSE_KEY: String = "Cause"
        const val ERROR_CATEGORY_KEY: String = "errorCategory"
        const val PRIVATE_DNS_ACTIVE_KEY: String = "privateDnsActive"
        const val PRIVATE_DNS_SERVER_NAME_KEY: String = "privateDnsServerName"
        const val VPN_IN_USE_KEY: String = "vpnInUse"
        const val SCREEN_WIDTH_KEY: String = "screenWidth"
        const val SCREEN_HEIGHT_KEY: String = "screenHeight"
        const val NAS_VERSION_KEY: String = "nasVersion"
        const val APP_NAME_KEY: String = "appName"
        const val APP_VERSION_KEY: String = "appVersion"
        const val APP_PACKAGE_NAME_KEY: String = "appPackageName"
        const val APP_INSTALLER_PACKAGE_NAME_KEY: String = "appInstallerPackageName"
        const val IS_EMULATOR_KEY: String = "isEmulator"
        const val BREADCRUMBS_KEY: String = "breadcrumbs"
        const val AD_ID_KEY: String = "adId"
        const val IS_LIMIT_AD_TRACKING_ENABLED_KEY: String = "isLimitAdTrackingEnabled"
        const val APP_SET_ID_KEY: String = "appSetId"
        const val UNKNOWN_VALUE: String = "Unknown"
        /**
         * These three keys belong to the wrapper saved in each file, not to the body.
         */
        const val FILE_NAME_KEY = "FILE_NAME"
        const val NELO_URL_KEY = "NELO_URL"
        const val REQUEST_BODY_KEY = "REQUEST_BODY"
        const val TXT_TOKEN_KEY = "txtToken"
        const val PROJECT_VERSION_KEY = "projectVersion"
        const val PLATFORM_KEY = "platform"
        const val LOG_LEVEL_KEY = "logLevel"
        const val LOG_SOURCE_KEY = "logSource"
        const val LOG_TIME_KEY = "logTime"
        const val DMP_DATA_KEY = "DmpData"
        const val NELO_SDK_KEY = "NeloSDK"
        const val LOG_TYPE_KEY = "logType"
        const val ULOG_ID_KEY = "@ulogId"
        const val BODY_KEY = "body"
        const val DEVICE_ID_KEY = "DeviceId"
        const val USER_ID_KEY = "UserId"
        const val NETWORK_TYPE_KEY = "NetworkType"
        const val LOCALE_KEY = "Locale"
        const val CARRIER_KEY = "Carrier"
    }
}
