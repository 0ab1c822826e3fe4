package app.core

import ads.config.AdConfig
import android.app.Application
import android.os.Handler
import android.os.Looper
import app.network.ApiRepository
import app.view.VisibilityTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.concurrent.Executor

/**
 * The SDK hub: the host's application, the remote config, the API, the one coroutine scope the
 * SDK's tasks run on, the main-thread executor and the visibility registry.
 */
object AdropSdk {
    private var app: Application? = null
    private var _config: AdConfig? = null
    private var _api: ApiRepository? = null

    /** The host's application. Reading it before Adrop.initialize throws. */
    var context: Application
        get() = app ?: throw IllegalStateException("Adrop is not initialized")
        set(value) {
            // config and api belong to one application: a new one gets new ones
            if (value !== app) {
                _config = null
                _api = null
            }
            app = value
        }

    val isInitialized: Boolean get() = app != null

    /** Throws while Adrop.initialize has not set the context. */
    fun checkInitialized() {
        context
    }

    /** False when Adrop.initialize was given target countries without this device's country. */
    var targetsValid: Boolean = true

    /** The remote config, made once the context is set. */
    val config: AdConfig
        get() = _config ?: AdConfig(context).also { _config = it }

    val api: ApiRepository
        get() = _api ?: ApiRepository().also { _api = it }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Runs a task body in the background on the SDK's one coroutine scope. */
    fun launch(block: suspend CoroutineScope.() -> Unit): Job = scope.launch(block = block)

    /** Runs at once on the main thread, else posts to it. */
    val mainExecutor: Executor = Executor { command ->
        if (Looper.myLooper() == Looper.getMainLooper()) command.run()
        else Handler(Looper.getMainLooper()).post(command)
    }

    val visibilityTracker = VisibilityTracker()

    /** An empty list takes every country; otherwise the device's country must be in it. */
    fun validateTargets(targetCountries: Array<String>): Boolean {
        val country = Locale.getDefault().country
        return targetCountries.isEmpty() || targetCountries.any { it.equals(country, ignoreCase = true) }
    }
}
