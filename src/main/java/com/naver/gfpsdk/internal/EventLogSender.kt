package com.naver.gfpsdk.internal

import com.naver.ads.Nas
import com.naver.ads.NasLogger
import com.naver.ads.network.Caller
import com.naver.ads.network.DefaultResponse
import com.naver.ads.network.Response
import com.naver.ads.network.raw.HttpMethod
import com.naver.ads.network.raw.HttpRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.network.raw.HttpUrlBuilder
import com.naver.ads.util.Validate

/**
 * 이벤트 로그를 전송합니다.
 */
internal class EventLogSender(
    private val gfpEventTrackerContainer: EventTrackerMap,
    private val providerEventTrackerContainer: EventTrackerMap,
    private val eventLogListener: EventLogListener?
) {

    /**
     * 렌더링 인상 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackRenderedImpression(queries: AdEvent) {
        trackEvent(TrackingEvent.RENDERED_IMPRESSION, queries.queryParams)
    }

    /**
     * 뷰어블 인상 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackViewableImpression(queries: AdEvent) {
        trackEvent(TrackingEvent.VIEWABLE_IMPRESSION, queries.queryParams)
    }

    /**
     * 어태치드 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackAttached(queries: AdEvent) {
        trackEvent(TrackingEvent.ATTACHED, queries.queryParams)
    }

    /**
     * 클릭 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackClicked(queries: AdEvent) {
        trackEvent(TrackingEvent.CLICKED, queries.queryParams)
    }

    /**
     * 바운스 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackBounce(queries: AdEvent) {
        trackEvent(TrackingEvent.BOUNCE, queries.queryParams)
    }

    /**
     * 로드 에러 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackLoadError(queries: AdEvent) {
        trackEvent(TrackingEvent.LOAD_ERROR, queries.queryParams)
    }

    /**
     * 시작 에러 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackStartError(queries: AdEvent) {
        trackEvent(TrackingEvent.START_ERROR, queries.queryParams)
    }

    /**
     * ACK 인상 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackAckImpression(queries: AdEvent) {
        trackEvent(TrackingEvent.ACK_IMPRESSION, queries.queryParams)
    }

    /**
     * 미디어 지연 렌더링 실패 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackLazyRenderMediaFailed(queries: AdEvent) {
        trackEvent(TrackingEvent.LAZY_RENDER_MEDIA_FAILED, queries.queryParams)
    }

    /**
     * 비디오 음소거 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackMuted(queries: AdEvent) {
        trackEvent(TrackingEvent.MUTED, queries.queryParams)
    }

    /**
     * 비디오 클로즈 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackClosed(queries: AdEvent) {
        trackEvent(TrackingEvent.CLOSED, queries.queryParams)
    }

    /**
     * 완료 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackCompleted(queries: AdEvent) {
        trackEvent(TrackingEvent.COMPLETED, queries.queryParams)
    }

    /**
     * 비디오 1px노출 이상 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackVImp1px(queries: AdEvent) {
        trackEvent(TrackingEvent.V_IMP_1PX, queries.queryParams)
    }

    /**
     * 비디오 100%노출 이상 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackVImp100(queries: AdEvent) {
        trackEvent(TrackingEvent.V_IMP_100, queries.queryParams)
    }

    /**
     * V_IMP_100P 로그를 전송합니다.
     *
     * @param queries 쿼리 정보
     */
    fun trackVImp100p(queries: AdEvent) {
        trackEvent(TrackingEvent.V_IMP_100P, queries.queryParams)
    }

    /**
     *
     * @param type 트래커 타입
     * @param queries 쿼리 정보
     */
    fun trackEvent(type: TrackingEvent, queries: Map<String, Any>?) {
        // GFP trackers get the query params. Provider trackers are always sent without them.
        sendAll(getGfpTrackers(type), queries)
        sendAll(getProviderTrackers(type))
    }

    /**
     * 단일 트래커를 전송합니다.
     *
     * @param track [EventTracker]
     */
    fun track(track: EventTracker?) {
        // Goes through the one-time check and sends no query params.
        send(track)
    }

    /**
     * 복수의 트래커들을 전송합니다.
     *
     * @param trackers [List] of [EventTracker]
     */
    fun track(trackers: List<EventTracker>?) {
        sendAll(trackers)
    }

    /**
     * 대상 uri를 전송합니다.
     *
     * @param uri [EventTracker] uri
     */
    fun track(uri: String) {
        // Sends with no path segment, no query params and no one-time check.
        send(uri)
    }

    /**
     * 대상 uri에 path segment 를 추가하여 전송합니다.
     *
     * @param uri [EventTracker] uri
     */
    fun track(uri: String, pathSegment: String?) {
        send(uri, pathSegment)
    }

    fun getGfpTrackers(type: TrackingEvent): List<EventTracker> {
        // Returns a copy, so a send loop is unaffected by later changes to the container.
        return gfpEventTrackerContainer.getTrackersOrEmpty(type).toList()
    }

    fun getProviderTrackers(type: TrackingEvent): List<EventTracker> {
        return providerEventTrackerContainer.getTrackersOrEmpty(type).toList()
    }

    /**
     * 단일 이벤트([EventTracker]) 를 전송합니다.
     * one-time 이벤트인 경우, 1번만 전송합니다.
     *
     * @param eventTracker [EventTracker]
     * @param queries 쿼리 파라미터
     */
    private fun send(
        eventTracker: EventTracker?,
        queries: Map<String, Any>? = null
    ) {
        // A null tracker is ignored.
        eventTracker ?: return
        when {
            // A one-time tracker is marked triggered before the request is made, so it sends at
            // most once even if that request fails.
            eventTracker.isOneTime && eventTracker.isTriggered -> return
            else -> eventTracker.markTriggered()
        }

        // overrideUri takes precedence over uri when it is set.
        send(
            eventTracker.overrideUri ?: eventTracker.uri,
            eventTracker.pathSegment,
            queries
        )
    }

    /**
     * uri(대상 이벤트 url) 와 path segment(선택), 쿼리 파라미터(데이터)를 이용해 전송합니다.
     */
    fun send(
        uri: String,
        pathSegment: String? = "",
        queries: Map<String, Any>? = null
    ) {
        // A blank uri is logged and dropped. No request is made and the listener is not called.
        if (uri.isBlank()) {
            NasLogger.w(LOG_TAG, "Uri is blank.")
            return
        }

        val builder = HttpUrlBuilder.from(uri)

        // The default "" and null both skip the path segment.
        if (!pathSegment.isNullOrBlank()) {
            builder.addPathSegments(pathSegment)
        }

        // A null or empty map adds no query string.
        if (!queries.isNullOrEmpty()) {
            builder.addAllQueryParams(queries)
        }

        // The request is sent asynchronously. Its outcome reaches SendCallback and then the
        // optional listener.
        RequestFactory.createCaller(
            HttpRequestProperties.Builder()
                .uri(Validate.checkNotNull(builder.toUri()))
                .method(HttpMethod.GET)
                .headers("User-Agent" to Nas.getUserAgent())
                .build()
        ).enqueue(SendCallback())
    }

    /**
     * queries 를 조건으로 하여 [EventTracker] 리스트를 전송합니다.
     */
    private fun sendAll(
        trackers: List<EventTracker>?,
        queries: Map<String, Any>? = null
    ) = trackers?.forEach {
        send(it, queries)
    }

    /**
     * 이벤트 로그 콜백 이터페이스로 성공/실패 콜백을 통해 이벤트 로그가
     * 전송 되었는지 여부를 확인합니다.
     */
    interface EventLogListener {

        fun onFailure(uri: String?, errorMessage: String)

        fun onSuccess(uri: String?)
    }

    /**
     * This is an inner class so it can reach eventLogListener.
     */
    private inner class SendCallback : Caller.Callback<DefaultResponse> {

        override fun onResponse(
            caller: Caller<DefaultResponse>,
            response: Response<DefaultResponse>
        ) {
            (caller.rawRequest.result as HttpRequest?)?.properties?.uri.let {
                NasLogger.d(LOG_TAG, "Success, Uri=$it")
                eventLogListener?.onSuccess(it?.toString())
            }
        }

        override fun onFailure(caller: Caller<DefaultResponse>, exception: Exception) {
            (caller.rawRequest.result as HttpRequest?)?.properties?.uri.let {
                NasLogger.w(LOG_TAG, "Failure, Uri=$it, errorMessage=${exception.message}")
                // A missing exception message is replaced, so the listener always receives
                // non-null text.
                eventLogListener?.onFailure(it?.toString(), exception.message ?: "Failed to send event log.")
            }
        }
    }

    companion object {
        private val LOG_TAG = "c0"
    }
}
