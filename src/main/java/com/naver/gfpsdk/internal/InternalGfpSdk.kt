/*
 * Holds process-wide SDK state and runs one-time initialization. initialize stores the user id,
 * event hub and listener, then calls start and may call requestInitialization.
 * requestInitialization either queues the callback, answers it at once, or starts a fetch. The
 * fetch reads the cached init response in the background, falls back to a server request, and then
 * hands the result to every queued callback and initializes ProviderRegistry. The isStarted,
 * isInitializing and isInitialized flags and the callback queue are changed under a lock on this
 * object in the request and finish paths.
 */
package com.naver.gfpsdk.internal

import android.content.Context
import android.os.Bundle
import androidx.annotation.WorkerThread
import com.naver.ads.NasInitializer
import com.naver.ads.NasLogger
import com.naver.ads.NeloReportOptions
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.inspector.EventBreadcrumb
import com.naver.ads.inspector.EventHub
import com.naver.ads.inspector.lifecycleevent.FragmentLifecycleState
import com.naver.ads.network.RequestException
import com.naver.ads.persistence.files.FileHelper
import com.naver.ads.util.SynchronizedProperty
import com.naver.gfpsdk.GfpSdk
import com.naver.gfpsdk.properties.SdkProperties
import com.naver.gfpsdk.properties.UserProperties

import java.util.concurrent.CopyOnWriteArrayList

import org.json.JSONObject

internal object InternalGfpSdk {

    private val LOG_TAG = InternalGfpSdk::class.java.simpleName
    /**
     * Key for the phase entry in the crash report options map built in start.
     */
    const val PHASE_KEY: String = "gfpPhase"
    const val AVAILABLE_PROVIDERS_KEY: String = "availableProviders"
    /**
     * File name used to read, write and delete the cached init response.
     */
    const val INIT_RESPONSE_CACHE_KEY: String = "gfp_init_response"

    /**
     * userProperties reads and writes are delegated to this holder.
     */
    private val userPropertiesHolder =
        SynchronizedProperty<UserProperties>(UserPropertiesImpl.create())
    var userProperties: UserProperties by userPropertiesHolder

    private val sdkPropertiesHolder = SynchronizedProperty(SdkPropertiesFactory.defaults.create())
    var sdkProperties: SdkProperties by sdkPropertiesHolder

    /**
     * Set by initialize and recorded in the startup breadcrumb. It is still null if
     * requestInitialization ran start before initialize.
     */
    private var userId: String? = null
    /**
     * Taken from each accepted init response and compared by invalidateCacheIfStale; 0 until a
     * response is accepted.
     */
    var lastTimestamp: Long = 0
    val initResponseStore = SlotLabelInfo()
    /**
     * Built in start only when the crash detector flag is on, and set back to null when a response
     * disables crash reports.
     */
    var neloReportOptions: NeloReportOptions? = null

    /**
     * Assigned in start; use getContextOrNull where start may not have run yet.
     */
    lateinit var applicationContext: Context

    /**
     * Callbacks waiting for the fetch in progress; drained and cleared in
     * onInitializationFinished.
     */
    val initCallbacks = CopyOnWriteArrayList<GfpSdk.InitializationCallback>()
    var isInitializing: Boolean = false
    var isInitialized: Boolean = false
    var isStarted: Boolean = false

    /**
     * Null until initialize runs, so earlier breadcrumbs are dropped.
     */
    private var eventHub: EventHub? = null
    private var initializerListener: NasInitializer.InitializerListener? = null

    // region Event service
    @JvmStatic
    @JvmOverloads
    fun recordBreadcrumb(
        category: String,
        data: Map<String, Any?>,
        message: String = ""
    ) {
        eventHub?.addBreadcrumb(EventBreadcrumb("gfp", category, data, message))
    }
    // endregion

    // region Initialization
    @JvmStatic
    internal fun isInitializedSynchronized(): Boolean {
        // Uses the same lock that requestInitialization and onInitializationFinished hold when
        // they change the flags.
        return synchronized(this) { isInitialized }
    }

    internal fun getContextOrNull(): Context? {
        return if (::applicationContext.isInitialized) {
            applicationContext
        } else {
            null
        }
    }

    /**
     * A call during a running fetch only queues its callback. A call after success is answered at
     * once. After a failure both flags are false, so the next call starts a new fetch.
     */
    @JvmStatic
    internal fun requestInitialization(
        context: Context,
        callback: GfpSdk.InitializationCallback? = null
    ) {
        synchronized(this) {
            if (!isStarted) {
                NasLogger.i(LOG_TAG, "InternalGfpSdk is not started.")
                // start can throw IllegalStateException here; it leaves the lock and reaches the
                // caller with isStarted still false.
                start(context)
            }
            when {
                isInitializing -> {
                    callback?.let { initCallbacks.add(it) }
                }
                isInitialized -> {
                    callback?.onInitializationComplete(
                        InitializationResultImpl(true, "GFP SDK is initialized.")
                    )
                }
                else -> {
                    isInitializing = true
                    callback?.let { initCallbacks.add(it) }
                    fetchInitResponse(context)
                }
            }
        }
    }

    @JvmStatic
    private fun start(context: Context) {
        if (isStarted) return

        recordBreadcrumb(
            "sdk.startup",
            mapOf(Pair("userId", userId))
        )

        // Falls back to the given context when applicationContext returns null.
        applicationContext = context.applicationContext ?: context

        // Builds a JSON-like string such as {"TYPE": "1.2"}, one entry per configuration, with "-"
        // when sdkVersion is null.
        val availableProviders = ProviderRegistry.providerConfigurations.joinToString(
            separator = ", ",
            prefix = "{",
            postfix = "}"
        ) {
            "\"${it.providerType.name}\": \"${it.sdkVersion ?: "-"}\""
        }

        if (SdkFlags.CRASH_DETECTOR_ENABLED.value) {
            neloReportOptions = NeloReportOptions(
                SdkFlags.NELO_TEXT_TOKEN.value,
                sdkProperties.sdkVersion,
                setOf("com.naver.gfpsdk.", "com.iab.omid.library.navercorp."),
                mapOf(
                    PHASE_KEY to sdkProperties.phase,
                    AVAILABLE_PROVIDERS_KEY to availableProviders
                )
            )
        }

        // This check runs after applicationContext and the crash options are set, so a failing
        // start leaves them assigned but isStarted false, and the next call runs start again.
        if (SdkFlags.PUBLISHER_CD.value.isBlank()) {
            throw IllegalStateException("com.naver.gfpsdk.PUBLISHER_CD metadata must have a string value.")
        }

        isStarted = true
    }

    @JvmStatic
    private fun fetchInitResponse(context: Context) {
        // An empty service code is recorded as null.
        recordBreadcrumb(
            "sdk.initialize",
            mapOf(
                Pair("publisherCd", SdkFlags.PUBLISHER_CD.value),
                Pair("serviceCd", SdkFlags.SERVICE_CD.value.ifEmpty { null })
            )
        )

        // Three steps run in order: read the cache on a background thread, resolve the result on a
        // background thread, then finish with whatever the second step produced.
        Deferrer.callInBackground {
            readCachedInitResponseInBackground()
        }.continueWithInBackground {
            resolveInitResponse(it)
        }.addCompleteCallback {
            onInitializationFinished(context, it)
        }
    }

    /**
     * A cached response takes priority. The server is asked only when the cache read failed or
     * yielded null.
     */
    private fun resolveInitResponse(deferred: Deferred<*>): InitializationResultImpl {
        // 1. Load cache
        ((if (deferred.isSuccessful) deferred.result else null) as InitializationResponse?)?.let {
            return handleInitResponse(it, isApiResult = false)
        }

        // 2. Request the init response from the server
        return runCatching {
            // Runs the request synchronously, which is acceptable because this path runs on a
            // background thread.
            val result = RequestFactory.createRequest().execute()
            handleInitResponse(result.body, isApiResult = true)
        }.getOrElse {
            // For example, a RequestException with status 500 becomes "Server returned an error.
            // [500]".
            val message = when (it) {
                is RequestException -> {
                    "Server returned an error. [${it.statusCode}]"
                }

                else -> {
                    it.message
                }
            }

            // Covers exceptions whose message is null.
            createFailureResult(message ?: "Failed to initialization.")
        }
    }

    private fun onInitializationFinished(context: Context, deferred: Deferred<*>) {
        // If the resolve step failed, the cast or result access throws, and a generic failure
        // result is used instead.
        val result = runCatching { deferred.result as InitializationResultImpl }.getOrNull()
            ?: createFailureResult("Failed to initialization.")

        val callbacks = synchronized(this) {
            // A failure leaves isInitialized false, so a later request retries.
            isInitialized = result.success
            isInitializing = false
            // Snapshot and clear under the lock. Callbacks that arrive afterwards see the new
            // flags and are not lost or called twice.
            initCallbacks.toList().also { initCallbacks.clear() }
        }

        // The queued callbacks are taken under the lock and called outside it.
        callbacks.forEach { it.onInitializationComplete(result) }

        // Runs after both success and failure.
        ProviderRegistry.initialize(context)
    }

    private fun handleInitResponse(
        initResponse: InitializationResponse,
        isApiResult: Boolean
    ): InitializationResultImpl {
        // An error response returns before the timestamp, cache, crash options or providers are
        // touched.
        val error = initResponse.error
        if (error != null) {
            // For example, message "Invalid" and code 10 give "Invalid. [10]".
            return createFailureResult("${error.message}. [${error.code}]")
        }

        lastTimestamp = initResponse.lastTimestamp

        // Only server responses are written, so a response read from the cache is not rewritten.
        if (isApiResult) {
            cacheInitResponse(initResponse)
        }

        // A response without logConfig counts as crash reporting enabled.
        val isCrashReportEnabled = initResponse.logConfig?.crashReportEnable ?: true
        recordBreadcrumb(
            "sdk.initialize.success",
            mapOf(
                "isApiResult" to isApiResult,
                "providers" to JSONObject().apply {
                    // Maps each provider type to its init place id. A repeated type keeps the last
                    // value, because JSONObject.put replaces it.
                    initResponse.providers.forEach { item ->
                        put(item.type, item.initPlaceId)
                    }
                },
                "crashReportEnable" to isCrashReportEnabled,
                "lastTimestamp" to initResponse.lastTimestamp
            )
        )

        // Skipped while initializerListener is null, i.e. before initialize.
        initializerListener?.onReceivedExtras(
            Bundle().apply {
                putBoolean("com.naver.gfpsdk.CRASH_DETECTOR_ENABLED", isCrashReportEnabled)
            }
        )

        // This can only turn crash reporting off; it never builds the options again.
        if (!isCrashReportEnabled) {
            neloReportOptions = null
        }

        // Resolve provider
        ProviderRegistry.registerProviderTypes(initResponse.getProviderTypes())
        ProviderRegistry.registerProviders(initResponse.providers)

        return InitializationResultImpl(true, "GFP SDK is initialized.")
    }

    private fun createFailureResult(errorMessage: String): InitializationResultImpl {
        recordBreadcrumb(
            "sdk.initialize.failure",
            mapOf("message" to errorMessage)
        )
        return InitializationResultImpl(false, errorMessage)
    }

    @JvmStatic
    private fun cacheInitResponse(initResponse: InitializationResponse) {
        NasLogger.v(LOG_TAG, "Cache init response.")
        // Fire and forget: a write failure is only logged.
        Deferrer.callInBackground { writeCachedInitResponseInBackground(initResponse) }
    }

    @WorkerThread
    private fun writeCachedInitResponseInBackground(initResponse: InitializationResponse) {
        if (!FileHelper.writeFile(INIT_RESPONSE_CACHE_KEY, initResponse.toJson())) {
            NasLogger.w(LOG_TAG, "Error while caching initialization response.")
        }
    }

    @WorkerThread
    private fun readCachedInitResponseInBackground(): InitializationResponse? {
        val jsonObject = FileHelper.readFileAsJSONObject(INIT_RESPONSE_CACHE_KEY)
        // Returns whatever createFromJSONObject gives for the file contents. A null result makes
        // resolveInitResponse go to the server.
        return InitializationResponse.createFromJSONObject(jsonObject)
    }

    @JvmStatic
    internal fun clearCachedInitResponse() {
        NasLogger.v(LOG_TAG, "Remove cached init response.")
        Deferrer.callInBackground { deleteCachedInitResponseInBackground() }
    }

    @WorkerThread
    private fun deleteCachedInitResponseInBackground(): Boolean {
        return FileHelper.deleteFile(INIT_RESPONSE_CACHE_KEY)
    }

    /**
     * Clears the cache when config is null, its update time is zero or negative, or it differs
     * from lastTimestamp. For example, lastTimestamp 0 and config 1000 clear it.
     */
    @JvmStatic
    internal fun invalidateCacheIfStale(config: SdkInitConfig?) {
        if (config == null ||
            config.sdkInitLastUpdateMillis <= 0 ||
            lastTimestamp != config.sdkInitLastUpdateMillis
        ) {
            clearCachedInitResponse()
        }
    }

    internal class InitializationResultImpl(
        override val success: Boolean,
        override val message: String
    ) : GfpSdk.InitializationResult
    // endregion

    @JvmStatic
    fun initialize(
        context: Context,
        userId: String,
        eventHub: EventHub,
        initializerListener: NasInitializer.InitializerListener,
    ) {
        // Stored before start so the startup breadcrumb can carry the user id and reach the event
        // hub. If start already ran through requestInitialization, start returns at once and that
        // breadcrumb was dropped.
        this.userId = userId
        this.eventHub = eventHub
        this.initializerListener = initializerListener

        // Hands the listener nine fragment lifecycle states through its ignore callback.
        initializerListener.onReceivedIgnoreFragmentLifecycleStates(
            setOf(
                FragmentLifecycleState.ATTACHED,
                FragmentLifecycleState.SAVE_INSTANCE_STATE,
                FragmentLifecycleState.VIEW_CREATED,
                FragmentLifecycleState.STARTED,
                FragmentLifecycleState.RESUMED,
                FragmentLifecycleState.PAUSED,
                FragmentLifecycleState.STOPPED,
                FragmentLifecycleState.VIEW_DESTROYED,
                FragmentLifecycleState.DETACHED
            )
        )

        // requestInitialization takes the same lock again, which the JVM monitor allows from the
        // holding thread.
        synchronized(this) {
            start(context)

            if (SdkFlags.AUTO_INIT.value) {
                // Passes no callback, so the result is only seen by callbacks queued through later
                // requests.
                requestInitialization(applicationContext)
            }
        }
    }
}
