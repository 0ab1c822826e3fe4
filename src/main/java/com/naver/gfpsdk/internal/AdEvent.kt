package com.naver.gfpsdk.internal

import com.naver.gfpsdk.EventTrackingStatType
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.provider.NativeAdResolveResult

/**
 * The values an adapter reports with a tracked event, sent as the query of the event's GFP trackers
 * (EventLogSender): ct creative type, rr native resolve result, et event time (ms), ec / esc error
 * code and sub code, rt ad-call response time (ms), st stat type (NORMAL / TIMEOUT, also from the
 * error), elt elapsed time (ms). Values not set are left out.
 */
class AdEvent private constructor(val queryParams: Map<String, Any>) {

    class EventBuilder {
        private val params = linkedMapOf<String, Any>()

        fun setCreativeType(creativeType: CreativeType2?) = put("ct", creativeType?.value)

        fun setAdResolveResult(result: NativeAdResolveResult?) = put("rr", result?.name)

        fun setEventTimeMillis(eventTimeMillis: Long) = put("et", eventTimeMillis)

        fun setError(error: GfpError?) = apply {
            put("ec", error?.errorCode)
            put("esc", error?.errorSubCode)
            put("st", error?.statType?.name)
        }

        fun setAdCallResponseTimeMillis(responseTimeMillis: Long) = put("rt", responseTimeMillis)

        fun setStatType(statType: EventTrackingStatType?) = put("st", statType?.name)

        fun setElapsedTimeMillis(elapsedTimeMillis: Long?) = put("elt", elapsedTimeMillis)

        fun build() = AdEvent(LinkedHashMap(params))

        private fun put(key: String, value: Any?) = apply { value?.let { params[key] = it } }
    }
}
