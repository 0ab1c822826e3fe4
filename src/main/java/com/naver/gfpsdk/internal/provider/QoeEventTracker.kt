/*
 * Sends QoE events for a video ad as JSON POST requests on a private HandlerThread. startTracking
 * registers a background callback, creates the handler and posts updateTask. Each run compares the
 * latest playback position with a deadline built from the current interval and the last send
 * position, sends if the deadline is reached and not paused, takes the next interval from
 * policyQueue and reschedules itself. Playback callers feed mediaPositionMillis through
 * onVideoProgressUpdate and reset the session through onPositionChanged. State is shared between
 * the caller's thread and the handler thread through atomics, a volatile id and a lock on this
 * around policyQueue.
 */
package com.naver.gfpsdk.internal.provider

import android.annotation.SuppressLint
import android.os.Handler
import android.os.HandlerThread
import android.os.Process
import android.util.Base64
import com.naver.ads.Nas
import com.naver.ads.NasLogger
import com.naver.ads.collect.CircularFifoQueue
import com.naver.ads.network.raw.HttpHeaders
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.HttpUrlBuilder
import com.naver.ads.persistence.NasFlag
import com.naver.ads.util.Validate
import com.naver.ads.video.VideoProgressUpdate
import com.naver.ads.visibility.BackgroundDetector
import com.naver.gfpsdk.internal.InternalGfpSdk
import com.naver.gfpsdk.internal.RequestFactory
import com.naver.gfpsdk.provider.QoeTrackingInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Tracks QoE (Quality of Experience) metrics for video advertisements.
 *
 * This class sends QoE data to the configured logging server at policy-defined intervals,
 * based on media playback progress.
 *
 * **Key Features:**
 * - Sends QoE data at configurable intervals based on playback position
 * - Handles background/foreground state changes to pause/resume tracking
 * - Sends final completion event when video ends
 * - Starts a new tracking session when playback restarts
 *
 * @param trackingInfo Configuration for QoE tracking including creative ID and log server config
 * @param durationMillis Total duration of the video in milliseconds
 */
@SuppressLint("RestrictedApi")
internal class QoeEventTracker(
    internal val trackingInfo: QoeTrackingInfo,
    private val durationMillis: Long,
) {
    /**
     * Placed in each body as both log order and media order, incremented once per send and reset
     * to 0 on a playback restart.
     */
    private val logSeq = AtomicInteger(0)
    /**
     * Wall-clock creation time, sent as log start time and as tidgt in every body.
     * onPositionChanged does not reset it.
     */
    private val startTimeMillis = System.currentTimeMillis()
    /**
     * Media position of the last send. runUpdatePolicy adds the current interval to it to get the
     * next deadline.
     */
    internal var lastLogStartMillis = AtomicLong(0)
    /**
     * Starts at 0, so the first scheduleUpdate posts updateTask with no delay.
     */
    internal var intervalSeconds = AtomicInteger(0)
    internal var mediaPositionMillis = AtomicLong(0)

    /**
     * Set only by sendTrackingPauseEvent and cleared only by startTracking. While it is true,
     * runUpdatePolicy keeps rescheduling but sends nothing.
     */
    internal var paused = AtomicBoolean(false)
    /**
     * Seeded from the detector so that the callback reacts only to a real change of state.
     */
    private val inBackground = AtomicBoolean(BackgroundDetector.isInBackground)
    /**
     * Replaced under the lock in onPositionChanged and read on the handler thread in
     * buildEventBody.
     */
    @Volatile
    private var trackingId = generateSessionId()

    /**
     * Null until startTracking and null again after destroy. Every schedule and send goes through
     * ?., so they do nothing while it is null.
     */
    internal var trackingHandler: Handler? = null

    /**
     * Null when timeTable is empty, which startTracking treats as having no policy. Built from
     * timeTable, polled one interval per update and refilled by onPositionChanged.
     */
    internal val policyQueue: CircularFifoQueue<Int>? = trackingInfo.timeTable
        .takeIf { it.isNotEmpty() }
        ?.let { CircularFifoQueue(it) }

    /**
     * getAndSet returns the stored state, so a repeated notification of the same state does
     * nothing. Going to the background removes the pending updateTask, and returning to the
     * foreground posts it again after the current interval.
     */
    private val backgroundCallback = BackgroundDetector.BackgroundStateChangeCallback { inBackground ->
        if (this.inBackground.getAndSet(inBackground) != inBackground) {
            if (inBackground) {
                stopUpdates()
            } else {
                scheduleUpdate()
            }
        }
    }

    init {
        NasLogger.i(LOG_TAG, "created")
    }

    /**
     * Sixteen random bytes, encoded as URL-safe Base64 without padding or wrapping, give a
     * 22-character id.
     */
    private fun generateSessionId(): String {
        val randomBytes = ByteArray(16)
        SecureRandom().nextBytes(randomBytes)
        return Base64.encodeToString(randomBytes, Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE)
    }

    /**
     * Prefers a non-blank NNB cookie value and otherwise falls back to the cached app set id. If
     * that is also null, JSONObject.put drops the client id key from the body.
     */
    private fun resolveClientId(): String? {
        return InternalGfpSdk.userProperties.cookies[COOKIE_NNB_KEY]?.takeIf { it.isNotBlank() }
            ?: Nas.getCachedAdvertisingProperties().appSetId
    }

    /**
     * Resets the tracking session when the playback position is back near the start.
     */
    fun onPositionChanged(positionMillis: Long) {
        // Only positions under 50 ms count as a restart. For example, a position of 30 ms resets
        // the sequence, creates a new tracking id, zeroes the interval and last send position, and
        // adds the timeTable intervals again. The lock matches the one around the poll in
        // runUpdatePolicy.
        if (positionMillis < TRACKING_THRESHOLD_MILLIS) synchronized(this) {
            logSeq.set(0)
            mediaPositionMillis.set(positionMillis)
            trackingId = generateSessionId()
            lastLogStartMillis.set(0)
            intervalSeconds.set(0)
            trackingInfo.timeTable.takeIf { it.isNotEmpty() }?.let { policyQueue?.addAll(it) }
        }
    }

    /**
     * Starts tracking and schedules the first update.
     * Destroys the tracker when the QoE policy is empty.
     */
    fun startTracking() {
        NasLogger.i(LOG_TAG, "startTracking")
        // Clears both flags. The callback is removed before it is added, so repeated calls leave a
        // single registration.
        inBackground.set(false)
        paused.set(false)
        BackgroundDetector.removeCallback(backgroundCallback)
        BackgroundDetector.addCallback(backgroundCallback)
        // With no policy, the tracker tears itself down, which also removes the callback added
        // just above.
        if (policyQueue == null) {
            NasLogger.w(LOG_TAG, "Empty QoE policy, will not start tracking")
            destroy()
        } else if (trackingHandler == null) {
            val handlerThread = HandlerThread("QoeEventTracker", Process.THREAD_PRIORITY_BACKGROUND)
            handlerThread.start()
            trackingHandler = Handler(handlerThread.looper)
            scheduleUpdate()
        }
    }

    /**
     * Stops automatic updates.
     */
    fun stopUpdates() {
        NasLogger.i(LOG_TAG, "stopUpdatePolicyAndSendEvent")
        // Removes only the pending updateTask. Sends already posted still run, and the thread
        // stays alive.
        trackingHandler?.removeCallbacks(updateTask)
    }

    /**
     * Sends a final tracking completion event.
     */
    fun sendTrackingCompleteEvent() {
        NasLogger.i(LOG_TAG, "trackingCompleteEvent")
        // Reports from the last send position up to the current position. It does not stop the
        // schedule.
        sendQoeEvent(mediaPositionMillis.get(), logSeq.getAndIncrement(), lastLogStartMillis.get(), durationMillis)
    }

    /**
     * Sends a tracking pause event with current media time and duration metrics,
     * and stops further automatic log requests.
     */
    fun sendTrackingPauseEvent() {
        NasLogger.i(LOG_TAG, "trackingPauseEvent")
        sendQoeEvent(mediaPositionMillis.get(), logSeq.getAndIncrement(), lastLogStartMillis.get(), durationMillis)
        // Set after the send, so this event still goes out while later scheduled sends are
        // skipped.
        paused.set(true)
    }

    /**
     * Stores the current playback position from a video progress update, ignoring negative positions.
     */
    fun onVideoProgressUpdate(videoProgressUpdate: VideoProgressUpdate) {
        val currentTimeMillis = videoProgressUpdate.currentTimeMillis.takeIf { 0 <= it }
        if (currentTimeMillis != null) {
            mediaPositionMillis.set(currentTimeMillis)
        }
    }

    /**
     * Destroys the tracker and cleans up all resources.
     */
    fun destroy() {
        NasLogger.i(LOG_TAG, "destroy")
        // quitSafely lets messages already due, such as posted sends, run before the thread ends.
        // Clearing the handler turns later schedule and send calls into no-ops.
        trackingHandler?.removeCallbacks(updateTask)
        trackingHandler?.looper?.quitSafely()
        BackgroundDetector.removeCallback(backgroundCallback)
        trackingHandler = null
    }

    /**
     * A single Runnable instance, so that removeCallbacks can find the posted one.
     */
    internal val updateTask = Runnable { runUpdatePolicy() }

    private fun runUpdatePolicy() {
        // Uses the interval from before the poll below. For example, an interval of 10 s and a
        // last send at 20,000 ms give a deadline of 30,000 ms.
        val nextDeadlineMillis = intervalSeconds.get() * MILLIS_PER_SECOND + lastLogStartMillis.get()
        // Polled under the lock shared with onPositionChanged. Once the queue is empty, the last
        // interval keeps being reused.
        val nextIntervalSeconds = synchronized(this) { policyQueue?.takeUnless(CircularFifoQueue<Int>::isEmpty)?.poll() }
        if (nextIntervalSeconds != null) {
            intervalSeconds.set(nextIntervalSeconds)
        }

        // The 50 ms margin still sends when the position is 29,960 ms against a deadline of 30,000
        // ms, because 29,960 + 50 > 30,000.
        if (!paused.get() && mediaPositionMillis.get() + TRACKING_THRESHOLD_MILLIS > nextDeadlineMillis) {
            sendQoeEvent(
                currentTimeMillis = mediaPositionMillis.get(),
                logSeq = logSeq.getAndIncrement(),
                lastLogStartMediaTimeMillis = lastLogStartMillis.get(),
                durationMillis = durationMillis,
            )
        }

        // Always reschedules with the interval just taken, even when paused or when nothing was
        // sent. An interval of 0 reruns the task immediately.
        scheduleUpdate()
    }

    private fun scheduleUpdate() {
        trackingHandler?.postDelayed(updateTask, intervalSeconds.get() * MILLIS_PER_SECOND)
    }

    private fun sendQoeEvent(
        currentTimeMillis: Long,
        logSeq: Int,
        lastLogStartMediaTimeMillis: Long,
        durationMillis: Long,
    ) {
        // Set on the calling thread before the post, so the next deadline counts from this send
        // even before the request runs. The previous value is sent as the media start.
        lastLogStartMillis.set(currentTimeMillis)
        // The request is built and executed on the handler thread. With a null handler the event
        // is dropped, although lastLogStartMillis has already moved.
        trackingHandler?.post {
            // Any failure while building the URI or the JSON body yields null and skips the send.
            // Validate.checkNotNull throws when toUri returns null.
            runCatching {
                val serverUri = Validate.checkNotNull(
                    HttpUrlBuilder.from(trackingInfo.hostString)
                        .addPathSegments(trackingInfo.path)
                        .toUri()
                )

                val headers = HttpHeaders().also {
                    it.put("Content-Type", CONTENT_TYPE_JSON)
                }

                HttpRequestProperties.Builder()
                    .method(HttpMethod.POST)
                    .uri(serverUri)
                    .headers(headers)
                    .body(
                        buildEventBody(
                            currentTimeMillis = currentTimeMillis,
                            logSeq = logSeq,
                            lastLogStartMediaTimeMillis = lastLogStartMediaTimeMillis,
                            durationMillis = durationMillis,
                        )
                    )
                    .build()
            }.getOrNull()?.let { requestProperties ->
                runCatching {
                    // runCatching swallows failures of the call, so the debug log appears only
                    // after execute returns normally.
                    RequestFactory.createCaller(requestProperties).execute()

                    NasLogger.d(
                        LOG_TAG,
                        StringBuilder()
                            .append("Tried to send a QoE Event")
                            .append(" (current: ").append(currentTimeMillis)
                            .append(", log seq: ").append(logSeq)
                            .append(", last log send time: ").append(lastLogStartMediaTimeMillis)
                            .append(", duration: ").append(durationMillis)
                            .append(")")
                            .toString(),
                    )
                }
            }
        }
    }

    @Throws(JSONException::class)
    private fun buildEventBody(
        @Suppress("SameParameterValue") currentTimeMillis: Long,
        logSeq: Int,
        lastLogStartMediaTimeMillis: Long,
        durationMillis: Long,
    ): String {
        // The body holds a single entry in the ld array, which contains log, tracking, media,
        // player and client sections. logSeq fills both order keys, and the log end time is read
        // at build time, not at send time.
        return JSONObject().apply {
            put(KEY_LOG_TIME_TIME, System.currentTimeMillis())
            put(KEY_LOG_VERSION, 1)
            @Suppress("DEPRECATION") put(KEY_LOG_SDK_VERSION, InternalGfpSdk.sdkProperties.sdkVersion)
            put(KEY_LOG_DEVICE, JSONArray().apply {

                put(JSONObject().apply {

                    put(KEY_LOG_INFO, JSONObject().apply {
                        put(KEY_LOG_ORDER, logSeq)
                        put(KEY_LOG_START_TIME, startTimeMillis)
                        put(KEY_LOG_END_TIME, System.currentTimeMillis())
                        put(KEY_MEDIA_LOG_ORDER, logSeq)
                        put(KEY_MEDIA_START_TIME, lastLogStartMediaTimeMillis)
                        put(KEY_MEDIA_END_TIME, currentTimeMillis)
                    })

                    put(KEY_TRACKING_INFO, JSONObject().apply {
                        put(KEY_TRACKING_ID, trackingId)
                        put(KEY_SESSION_ID, trackingInfo.serviceId)
                        put(KEY_OWNER_SESSION_ID, trackingInfo.ownerServiceId)
                        put(KEY_TRACKING_ID_GT, startTimeMillis)
                    })

                    put(KEY_MEDIA_INFO, JSONObject().apply {
                        put(
                            KEY_MEDIA_TYPE,
                            MEDIA_TYPE_AD
                        )
                        put(
                            KEY_AD_TYPE,
                            AD_TYPE_OUTSTREAM
                        )
                        put(KEY_MEDIA_LENGTH, durationMillis)
                        put(KEY_CREATIVE_ID, trackingInfo.creativeId)
                        put(KEY_LOG_LEVEL, false)
                    })

                    put(KEY_PLAYER_INFO, JSONObject().apply {
                        put(KEY_PLATFORM_TYPE, PLATFORM_ANDROID)
                        @Suppress("DEPRECATION") put(KEY_PLATFORM_VERSION, InternalGfpSdk.sdkProperties.sdkVersion)
                        // Uses the persisted flag value and falls back to this process's
                        // SESSION_UUID if reading the flag throws.
                        put(KEY_PLATFORM_ID, runCatching { INTERNAL_UUID_FLAG.value }.getOrElse { SESSION_UUID })
                    })

                    put(KEY_CLIENT_INFO, JSONObject().apply {
                        put(KEY_CLIENT_ID, resolveClientId())
                        put(KEY_USER_AGENT, Nas.getUserAgent())
                        put(KEY_APP_ID, trackingInfo.appId)
                        put(KEY_APP_VERSION, Nas.getApplicationProperties().version)
                        put(KEY_VIEWER_INFO, trackingInfo.viewerInfo)
                    })
                })
            })
        }.toString()
    }

    /**
     * The keys are the short JSON field names that buildEventBody writes, so changing a value
     * changes the request body.
     */
    internal companion object {
        const val KEY_LOG_TIME_TIME = "ltt"
        const val KEY_LOG_VERSION = "lv"
        const val KEY_LOG_SDK_VERSION = "lsv"

        const val KEY_LOG_DEVICE = "ld"
        const val KEY_LOG_INFO = "li"
        const val KEY_LOG_ORDER = "lo"
        const val KEY_LOG_START_TIME = "lst"
        const val KEY_LOG_END_TIME = "let"

        const val KEY_MEDIA_LOG_ORDER = "mlo"
        const val KEY_MEDIA_START_TIME = "mst"
        const val KEY_MEDIA_END_TIME = "met"

        const val KEY_TRACKING_INFO = "ti"
        const val KEY_TRACKING_ID = "tid"
        const val KEY_SESSION_ID = "sid"
        const val KEY_OWNER_SESSION_ID = "osid"
        const val KEY_TRACKING_ID_GT = "tidgt"

        const val KEY_MEDIA_INFO = "mi"
        const val KEY_MEDIA_TYPE = "mt"
        const val KEY_AD_TYPE = "adt"
        const val KEY_MEDIA_LENGTH = "ml"
        const val KEY_CREATIVE_ID = "mid"
        const val KEY_LOG_LEVEL = "l"

        const val KEY_PLAYER_INFO = "pi"
        const val KEY_PLATFORM_TYPE = "pt"
        const val KEY_PLATFORM_VERSION = "pv"
        const val KEY_PLATFORM_ID = "pid"

        const val KEY_CLIENT_INFO = "cli"
        const val KEY_CLIENT_ID = "cid"
        const val KEY_USER_AGENT = "ua"
        const val KEY_APP_ID = "ai"
        const val KEY_APP_VERSION = "av"
        const val KEY_VIEWER_INFO = "vi"

        const val LAYOUT_VERSION = 1
        const val MEDIA_TYPE_AD = "AD"
        const val AD_TYPE_OUTSTREAM = "OUTSTREAM"
        const val PLATFORM_ANDROID = "glad_and"

        /**
         * The same margin is used for restart detection in onPositionChanged and for the send
         * deadline in runUpdatePolicy.
         */
        const val TRACKING_THRESHOLD_MILLIS = 50L

        const val COOKIE_NNB_KEY = "NNB"

        /**
         * Created once when the companion is initialized, so every tracker in the process shares
         * the same value.
         */
        val SESSION_UUID: String = UUID.randomUUID().toString()
        /**
         * A persisted flag whose default value is SESSION_UUID.
         */
        val INTERNAL_UUID_FLAG = NasFlag.of(
            "com.naver.gfpsdk.INTERNAL_UUID_QOE",
            SESSION_UUID,
            2,
            1
        )

        const val MILLIS_PER_SECOND = 1000L
        val LOG_TAG: String = "v1"
        const val CONTENT_TYPE_JSON = "application/json; charset=UTF-8"
    }
}
