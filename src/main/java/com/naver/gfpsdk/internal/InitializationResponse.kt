/*
 * Holds the result of SDK initialization: a uid, per-provider setup entries, optional log
 * settings, an optional error, a timestamp and a list of invalid render types. Each nested type
 * (Provider, LogConfig, Error) parses itself from JSON in its companion, and any exception while
 * parsing becomes a null result. The top-level parser builds the whole response from those nested
 * parsers. Each type is also Parcelable, and every writeToParcel must write fields in exactly the
 * order its Creator reads them back. toJson builds a JSON-like string by hand from the same key
 * constants the parser uses.
 */
package com.naver.gfpsdk.internal

import android.os.Parcel
import android.os.Parcelable
import com.naver.ads.util.json.JSONUnmarshallable
import com.naver.gfpsdk.provider.ProviderType
import org.json.JSONObject

/**
 * lastTimestamp comes from the sdkInitLastUpdateMillis key. invalidRenderTypes defaults to an
 * empty list when the constructor is called without it.
 */
internal data class InitializationResponse(
    val uid: String?,
    val providers: List<Provider>,
    val logConfig: LogConfig?,
    val error: Error?,
    val lastTimestamp: Long,
    val invalidRenderTypes: List<String> = emptyList()
) : Parcelable {
    data class Provider(
        val type: String,
        val initPlaceId: String,
        val additionalInfo: Map<String, List<String>>?
    ) : Parcelable {
        companion object : JSONUnmarshallable<Provider> {
            const val KEY_TYPE = "type"
            const val KEY_INIT_PLACE_ID = "initPlaceId"
            const val KEY_ADDITIONAL_INFO = "additionalInfo"

            @JvmField
            val CREATOR = ProviderCreator()

            @JvmStatic
            override fun createFromJSONObject(jsonObject: JSONObject?): Provider? {
                jsonObject ?: return null
                return runCatching {
                    val type = jsonObject.optString(KEY_TYPE)
                    val initPlaceId = jsonObject.optString(KEY_INIT_PLACE_ID)
                    val additionalInfoJson = jsonObject.optJSONObject(KEY_ADDITIONAL_INFO)
                    // additionalInfo stays null when the key is absent or does not hold a JSON
                    // object. An empty object yields an empty map.
                    val additionalInfo = additionalInfoJson?.let { json ->
                        mutableMapOf<String, List<String>>().apply {
                            json.keys().forEach { key ->
                                put(key, toStringList(json.getJSONArray(key)))
                            }
                        }
                    }
                    Provider(
                        type = type,
                        initPlaceId = initPlaceId,
                        additionalInfo = additionalInfo
                    )
                }.getOrNull()
            }
        }

        /**
         * Reads type, initPlaceId, a presence flag and then the map, which is the order
         * writeToParcel writes them.
         */
        internal class ProviderCreator : Parcelable.Creator<Provider> {
            override fun createFromParcel(parcel: Parcel): Provider {
                val type = parcel.readString()!!
                val initPlaceId = parcel.readString()!!
                // A flag of 0 means the map was null. Otherwise a size follows, then that many key
                // and list pairs. LinkedHashMap keeps the entries in the order they were written.
                val additionalInfo = if (parcel.readInt() == 0) null else {
                    val size = parcel.readInt()
                    LinkedHashMap<String?, List<String>?>(size).apply {
                        for (i in 0 until size) {
                            put(parcel.readString(), parcel.createStringArrayList())
                        }
                    }
                }
                // The cast is needed because readString and createStringArrayList return nullable
                // types, while Provider declares non-null keys and lists.
                @Suppress("UNCHECKED_CAST")
                return Provider(type, initPlaceId, additionalInfo as Map<String, List<String>>?)
            }

            override fun newArray(size: Int): Array<Provider?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(type)
            dest.writeString(initPlaceId)
            // The flag tells a null map apart from an empty one. An empty map writes 1 and then a
            // size of 0, so it comes back empty rather than null.
            if (additionalInfo == null) {
                dest.writeInt(0)
            } else {
                dest.writeInt(1)
                dest.writeInt(additionalInfo.size)
                for (entry in additionalInfo) {
                    dest.writeString(entry.key)
                    dest.writeStringList(entry.value)
                }
            }
        }

        /**
         * This is null when fromRenderType does not recognise type.
         */
        val providerType: ProviderType?
            get() = ProviderType.fromRenderType(type)

        val renderFormat: AdProvider
            get() = AdProvider.fromValue(type)
    }

    data class LogConfig(
        val crashReportEnable: Boolean
    ) : Parcelable {
        companion object : JSONUnmarshallable<LogConfig> {
            const val KEY_CRASH_REPORT_ENABLE = "crashReportEnable"

            @JvmField
            val CREATOR = LogConfigCreator()

            @JvmStatic
            override fun createFromJSONObject(jsonObject: JSONObject?): LogConfig? {
                jsonObject ?: return null
                return runCatching {
                    // optBoolean yields false when the key is missing or holds no boolean-like
                    // value.
                    LogConfig(
                        crashReportEnable = jsonObject.optBoolean(KEY_CRASH_REPORT_ENABLE)
                    )
                }.getOrNull()
            }
        }

        internal class LogConfigCreator : Parcelable.Creator<LogConfig> {
            override fun createFromParcel(parcel: Parcel): LogConfig {
                return LogConfig(
                    crashReportEnable = parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<LogConfig?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (crashReportEnable) 1 else 0)
        }
    }

    data class Error(
        val code: Int,
        val message: String
    ) : Parcelable {
        companion object : JSONUnmarshallable<Error> {
            const val KEY_CODE = "code"
            const val KEY_MESSAGE = "message"

            @JvmField
            val CREATOR = ErrorCreator()

            @JvmStatic
            override fun createFromJSONObject(jsonObject: JSONObject?): Error? {
                jsonObject ?: return null
                return runCatching {
                    // A missing code becomes 0 and a missing message becomes an empty string, so a
                    // parsed Error never holds null.
                    Error(
                        code = jsonObject.optInt(KEY_CODE),
                        message = jsonObject.optString(KEY_MESSAGE)
                    )
                }.getOrNull()
            }
        }

        internal class ErrorCreator : Parcelable.Creator<Error> {
            override fun createFromParcel(parcel: Parcel): Error {
                return Error(
                    code = parcel.readInt(),
                    message = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<Error?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(code)
            dest.writeString(message)
        }
    }

    // Provider types of the render types reported as invalid; unknown render types are skipped.
    fun getProviderTypes(): List<ProviderType> {
        // For example, with invalidRenderTypes of ["a","b"] where only "a" maps to a ProviderType,
        // the result has one element.
        return invalidRenderTypes.mapNotNull { ProviderType.fromRenderType(it) }
    }

    // Builds a JSON-like string of this response; empty uid and empty providers are left out.
    fun toJson(): String {
        // Every optional section ends with a separator so later fields can follow it. The
        // timestamp and invalidRenderTypes sections are always written, so the output is never
        // just "{}".
        return with(StringBuilder()) {
            append("{")
            uid?.takeIf { it.isNotEmpty() }?.let { uid ->
                append(""""$KEY_UID":"$uid", """)
            }
            providers.takeIf { it.isNotEmpty() }?.let { providers ->
                append(""""$KEY_PROVIDERS": [""")
                // Providers are separated by ", ". Each entry closes its own brace after the
                // optional additionalInfo part.
                providers.forEachIndexed { index, provider ->
                    if (index > 0) {
                        append(", ")
                    }
                    append("""{"${Provider.KEY_TYPE}":"${provider.type}",""")
                    append(""""${Provider.KEY_INIT_PLACE_ID}":"${provider.initPlaceId}"""")
                    provider.additionalInfo?.takeIf { it.isNotEmpty() }?.let { additionalInfo ->
                        append(",\"${Provider.KEY_ADDITIONAL_INFO}\":")
                        // Each map entry is rendered as a key followed by its quoted values. For
                        // example, key k with [x, y] gives "k": ["x","y"], and the entries are
                        // wrapped in braces.
                        append(
                            additionalInfo.map { entry ->
                                """"${entry.key}": ["${entry.value.joinToString("\",\"")}"]"""
                            }.joinToString(",", "{", "}")
                        )
                    }
                    append("}")
                }
                append("], ")
            }
            logConfig?.let { logConfig ->
                append(""""$KEY_LOG_CONFIG": {"${LogConfig.KEY_CRASH_REPORT_ENABLE}": ${logConfig.crashReportEnable}}, """)
            }
            error?.let { error ->
                append(""""$KEY_ERROR": {"${Error.KEY_CODE}": ${error.code}, "${Error.KEY_MESSAGE}": "${error.message}"},""")
            }
            append(""""$KEY_SDK_INIT_LAST_UPDATE_MILLIS":$lastTimestamp,""")
            // The list is inserted through its toString. For example, [a, b] appears as [a, b],
            // with elements unquoted.
            append(
                """"$KEY_INVALID_RENDER_TYPES":$invalidRenderTypes"""
            )
            append("}")
            toString()
        }
    }

    companion object : JSONUnmarshallable<InitializationResponse> {
        const val KEY_UID = "uid"
        const val KEY_PROVIDERS = "providers"
        const val KEY_LOG_CONFIG = "logConfig"
        const val KEY_ERROR = "error"
        const val KEY_SDK_INIT_LAST_UPDATE_MILLIS = "sdkInitLastUpdateMillis"
        const val KEY_INVALID_RENDER_TYPES = "invalidRenderTypes"
        const val EMPTY_JSON = "{}"

        @JvmField
        val CREATOR = InitializationResponseCreator()

        @JvmStatic
        override fun createFromJSONObject(jsonObject: JSONObject?): InitializationResponse? {
            // uid uses optString, so a missing uid becomes an empty string, which toJson then
            // leaves out. A missing timestamp defaults to 0. Any exception thrown while building
            // the response turns the whole result into null.
            jsonObject ?: return null
            return runCatching {
                InitializationResponse(
                    uid = jsonObject.optString(KEY_UID),
                    providers = toList(jsonObject.optJSONArray(KEY_PROVIDERS)) { Provider.createFromJSONObject(it) },
                    logConfig = LogConfig.createFromJSONObject(jsonObject.optJSONObject(KEY_LOG_CONFIG)),
                    error = Error.createFromJSONObject(jsonObject.optJSONObject(KEY_ERROR)),
                    lastTimestamp = jsonObject.optLong(KEY_SDK_INIT_LAST_UPDATE_MILLIS, 0L),
                    invalidRenderTypes = toStringList(jsonObject.optJSONArray(KEY_INVALID_RENDER_TYPES))
                )
            }.getOrNull()
        }
    }

    internal class InitializationResponseCreator : Parcelable.Creator<InitializationResponse> {
        /**
         * The read order must match writeToParcel: uid, provider count and then each provider,
         * flagged logConfig, flagged error, timestamp, and finally the string list.
         */
        override fun createFromParcel(parcel: Parcel): InitializationResponse {
            return InitializationResponse(
                uid = parcel.readString(),
                providers = List(parcel.readInt()) { Provider.CREATOR.createFromParcel(parcel) },
                logConfig = if (parcel.readInt() == 0) null else {
                    LogConfig.CREATOR.createFromParcel(parcel)
                },
                error = if (parcel.readInt() == 0) null else {
                    Error.CREATOR.createFromParcel(parcel)
                },
                lastTimestamp = parcel.readLong(),
                invalidRenderTypes = parcel.createStringArrayList()!!
            )
        }

        override fun newArray(size: Int): Array<InitializationResponse?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(uid)
        // The count is written before the providers so that the reader knows how many entries
        // follow.
        dest.writeInt(providers.size)
        providers.forEach {
            it.writeToParcel(dest, flags)
        }
        // The 0 or 1 flag before each nullable nested object lets the Creator skip reading a body
        // that was never written.
        if (logConfig == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            logConfig.writeToParcel(dest, flags)
        }
        if (error == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            error.writeToParcel(dest, flags)
        }
        dest.writeLong(lastTimestamp)
        dest.writeStringList(invalidRenderTypes)
    }

}
