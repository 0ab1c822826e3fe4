/*
 * Collects diagnostic events and uploads them. start registers a fixed set of event crawlers
 * against one shared hub, after first retrying events left in local files. Normal logs, errors and
 * crashes are built per report option as deferred events and sent in the background unless the
 * network is offline. Their backing files are deleted only after a successful HTTP response. Crash
 * reporting also blocks the calling thread for up to LATCH_TIMEOUT_MILLIS while those uploads
 * complete.
 */
package com.naver.ads.internal

import android.app.Application
import android.content.Context
import com.naver.ads.NasLogger
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.Deferrer
import com.naver.ads.inspector.EventCrawler
import com.naver.ads.inspector.EventHub
import com.naver.ads.inspector.deviceevent.NetworkType
import com.naver.ads.inspector.neloevent.NeloErrorCategory
import com.naver.ads.network.NetworkTypeChangeDetector
import com.naver.ads.network.Response
import com.naver.ads.network.raw.HttpResponse
import com.naver.ads.util.ReflectionUtils
import java.io.Closeable
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

internal object NeloReporter {
    private val TAG = "p"
    /**
     * Guards start so that its setup runs at most once per process, even with concurrent callers.
     */
    private val initialized = AtomicBoolean(false)
    internal val eventHub = DefaultEventHub()
    /**
     * Crawlers are kept in registration order, and getCrawler returns the first instance of a
     * class. Copy-on-write keeps iteration safe against concurrent additions.
     */
    private val crawlers = CopyOnWriteArrayList<EventCrawler>()

    @JvmStatic
    fun start(context: Context) {
        if (initialized.compareAndSet(false, true).not()) return

        reportRemainedEvents()

        // Application and fragment crawlers need an Application. With any other Context,
        // getApplicationCrawler and getFragmentCrawler return null.
        if (context is Application) {
            // ApplicationCrawler
            val applicationCrawler = ApplicationCrawler(context)
            crawlers.add(applicationCrawler)
            // FragmentLifecycleCallbacks
            if (ReflectionUtils.isClassAvailable(FRAGMENT_LIFECYCLE_CALLBACKS_CLASS)) {
                val fragmentLifecycleCallbacks = FragmentLifecycleCrawler(context)
                crawlers.add(fragmentLifecycleCallbacks)
            }
        }
        // ActivityCrawler
        val activityCrawler = ActivityCrawler()
        crawlers.add(activityCrawler)
        // ConnectivityCrawler
        val connectivityCrawler = ConnectivityCrawler(context)
        crawlers.add(connectivityCrawler)
        // FileCrawler
        val fileCrawler = FileCrawler(context)
        crawlers.add(fileCrawler)
        // Dns-Change-Event Crawler
        val systemEventCrawler = PrivateDnsChangeEventCrawler(context)
        crawlers.add(systemEventCrawler)

        // Every crawler is added to the list before any of them receives the hub.
        crawlers.forEach { crawler -> crawler.register(eventHub) }
    }

    @JvmStatic
    fun reportRemainedEvents() {
        val networkType = NetworkTypeChangeDetector.getNetworkType()
        // When offline, leftover files stay on disk for a later call.
        if (networkType == NetworkType.NETWORK_TYPE_OFFLINE) {
            return // not reachable
        }

        // The file listing runs off the calling thread with the seven-day retention constant, and
        // reporting the result also runs in the background.
        Deferrer.callInBackground { EventFileStore.listFiles(FILE_RETENTION_SECONDS) }
            .addSuccessCallbackInBackground { files -> reportLogFiles(files) }
            .addFailureCallbackInBackground { exception ->
                NasLogger.e(TAG, "Failed to report the remained nelo events. ${exception.message}")
            }
    }

    private fun reportLogFiles(files: Array<File>) {
        val errorLogFiles = mutableListOf<File>()
        val crashFiles = mutableListOf<File>()

        files.forEach { file ->
            if (file.name.contains("nelo_error_log_")) {
                errorLogFiles.add(file)
            } else {
                crashFiles.add(file)
            }
        }

        // Only the three error logs with the greatest names, compared as strings, are kept, plus
        // all crash files. For example, error logs ending _1 to _4 yield _4, _3 and _2. Unsent
        // error logs stay on disk.
        val recentErrorLogsAndCrashes =
            errorLogFiles.sortedByDescending { it.name }.take(3) + crashFiles

        val groupedFiles = NeloEvent.FACTORY.groupByNeloUrl(recentErrorLogsAndCrashes)

        // Each URL gets one request whose body joins the group's event bodies with ", " inside
        // brackets, so bodies {a} and {b} become [{a}, {b}]. All of the group's file names are
        // passed along, so a successful post deletes them together.
        groupedFiles.forEach { (url, groupedFile) ->
            val jsonString = groupedFile.joinToString(
                prefix = "[",
                postfix = "]"
            ) { it.body }
            val fileNames = groupedFile.map { it.fileName }
            sendRequest(url, jsonString, fileNames)
        }
    }

    @JvmStatic
    fun reportNormalLog(message: String, data: Map<String, String>) {
        val options = ReportOptionsProvider.options()
        // A message yields one event per report option, each built and sent independently.
        options.forEach { reportOption ->
            val deferred: Deferred<NeloEvent> =
                NeloEvent.FACTORY.logMessage(reportOption, message, data)
            deferred.addSuccessCallbackInBackground { event ->
                sendOrLogOffline(event = event, errorMessage = "Failed to report the normal log.")
            }.addFailureCallbackInBackground { exception ->
                NasLogger.e(TAG, "Failed to report the normal log. ${exception.message}")
            }
        }
    }

    @JvmStatic
    fun reportError(
        errorCategory: NeloErrorCategory,
        th: Throwable,
        data: Map<String, String> = emptyMap()
    ) {
        // The context is only checked for null here, and the error event is built without it.
        val context = getApplicationCrawler()?.context ?: ContextHolder.getApplicationContext()

        if (context == null) {
            NasLogger.w(TAG, "Failed to report the error log. context is null.")
            return
        }

        val options = ReportOptionsProvider.options()
        options.forEach { reportOption ->
            val deferred: Deferred<NeloEvent> =
                NeloEvent.FACTORY.logError(
                    option = reportOption,
                    neloErrorCategory = errorCategory,
                    throwable = th,
                    extras = data
                )
            deferred.addSuccessCallbackInBackground { event ->
                sendOrLogOffline(
                    event = event,
                    errorMessage = "Failed to report the error log."
                )
            }.addFailureCallbackInBackground { error ->
                NasLogger.e(TAG, "Failed to report the error log. ${error.message}")
            }
        }
    }

    @JvmStatic
    fun reportCrash(th: Throwable) {
        val context = getApplicationCrawler()?.context ?: ContextHolder.getApplicationContext()

        if (context == null) {
            NasLogger.w(TAG, "Failed to report the crash log. context is null.")
            return
        }

        // Options are filtered with hasPrefixedFrame against each option's base packages before
        // any crash event is built.
        val options = ReportOptionsProvider.options().filter { hasPrefixedFrame(th, it.getBasePackages()) }
        // The count equals the number of remaining options. Every path counts down once: build
        // failure, offline skip, or request completion in handleReportResult. With no options the
        // count is 0 and await returns at once.
        val latch = CountDownLatch(options.size)

        options.forEach { reportOption ->
            val deferred: Deferred<NeloEvent> =
                NeloEvent.FACTORY.logCrash(context, reportOption, th)
            deferred.addSuccessCallbackInBackground { event ->
                sendEventOrLogOffline(
                    latch,
                    event,
                    errorMessage = "Failed to report the crash log."
                )
            }.addFailureCallbackInBackground { error ->
                NasLogger.e(TAG, "Failed to report the crash log. ${error.message}")
                latch.countDown()
            }
        }
        try {
            // Waits at most 500 ms. A false result means some uploads were still pending, but they
            // are not cancelled.
            val result = latch.await(LATCH_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)
            if (!result) {
                NasLogger.e(TAG, "Failed to report the crash log. timeout.")
            }
        } catch (ex: InterruptedException) {
            // Restores the interrupt flag so that code further up the stack still sees the
            // interruption.
            Thread.currentThread().interrupt()
        }
    }

    private fun sendEventOrLogOffline(
        latch: CountDownLatch,
        event: NeloEvent,
        errorMessage: String
    ) {
        // Unlike sendOrLogOffline, this must count the latch down itself, because no request will
        // reach handleReportResult.
        if (NetworkTypeChangeDetector.getNetworkType() == NetworkType.NETWORK_TYPE_OFFLINE) {
            NasLogger.e(TAG, "$errorMessage network is unreachable.")
            latch.countDown()
            return
        }
        sendEvent(event, latch)
    }

    private fun sendOrLogOffline(event: NeloEvent, errorMessage: String) {
        if (NetworkTypeChangeDetector.getNetworkType() == NetworkType.NETWORK_TYPE_OFFLINE) {
            NasLogger.e(TAG, "$errorMessage network is unreachable.")
            return
        }
        sendEvent(event = event)
    }

    private fun sendEvent(event: NeloEvent, latch: CountDownLatch? = null) {
        sendRequest(
            url = event.getUrl(),
            body = event.body,
            fileNames = listOf(event.fileName),
            latch = latch
        )
    }

    private fun sendRequest(
        url: String,
        body: String,
        fileNames: List<String>,
        latch: CountDownLatch? = null
    ) {
        // The handler is a complete callback, so it runs after both success and failure of the
        // POST.
        Deferrer.callInBackground { postNeloRequest(url, body) }
            .addCompleteCallbackInBackground { result -> handleReportResult(fileNames, latch, result) }
    }

    private fun postNeloRequest(url: String, body: String): Response {
        val client = NeloApiClient.client
        val networkRequest = client.post(url, body)
        return networkRequest.execute()
    }

    private fun handleReportResult(
        fileNames: List<String>,
        latch: CountDownLatch?,
        result: Deferred<Response>
    ) {
        // Files are deleted only when the deferred call succeeded and the raw HTTP response
        // reports success. Any other outcome keeps them for reportRemainedEvents to retry.
        val response: HttpResponse? = if (result.isSuccessful) result.result?.rawResponse else null
        if (result.isSuccessful && response != null && response.isSuccessful) {
            fileNames.forEach { fileName ->
                val deleted = EventFileStore.delete(fileName = fileName)
                if (deleted.not()) {
                    NasLogger.w(TAG, "Failed to delete the nelo event file. fileName: $fileName")
                }
            }
        } else {
            NasLogger.w(TAG, "Failed to report the nelo event.")
        }
        // Counts down whatever the outcome, so a crash report's wait ends once every request
        // finishes.
        latch?.countDown()
    }

    @JvmStatic
    fun getEventHub(): EventHub {
        return eventHub
    }

    @JvmStatic
    internal fun getApplicationCrawler(): ApplicationCrawler? {
        return getCrawler(ApplicationCrawler::class.java)
    }

    @JvmStatic
    fun getFileCrawler(): FileCrawler? {
        return getCrawler(FileCrawler::class.java)
    }

    @JvmStatic
    fun getFragmentCrawler(): FragmentLifecycleCrawler? {
        return getCrawler(FragmentLifecycleCrawler::class.java)
    }

    @JvmStatic
    fun getSystemCrawler(): PrivateDnsChangeEventCrawler? {
        return getCrawler(PrivateDnsChangeEventCrawler::class.java)
    }

    @JvmStatic
    fun getConnectivityCrawler(): ConnectivityCrawler? {
        return getCrawler(ConnectivityCrawler::class.java)
    }

    /**
     * Returns null when no crawler of that class was registered, which includes any call before
     * start.
     */
    private fun <T : EventCrawler> getCrawler(clazz: Class<T>): T? {
        return crawlers.filterIsInstance(clazz)
            .getOrNull(0)
    }

    @JvmStatic
    internal fun closeCrawlers() {
        // Only crawlers implementing Closeable are closed. The list is not cleared, so the getters
        // still return closed instances.
        this.crawlers.filterIsInstance<Closeable>()
            .forEach { crawler -> crawler.close() }
    }

    const val FRAGMENT_LIFECYCLE_CALLBACKS_CLASS =
        "androidx.fragment.app.FragmentManager\$FragmentLifecycleCallbacks"
    /**
     * Seven days in seconds: 7 × 24 × 60 × 60 = 604,800.
     */
    const val FILE_RETENTION_SECONDS = 7 * 24 * 60 * 60
    const val LATCH_TIMEOUT_MILLIS = 500L
}
