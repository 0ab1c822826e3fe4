package io.adrop.ads.metrics

import android.content.Context
import app.prefs.AdropPreferences
import app.core.AdropSdk
import kotlin.jvm.JvmStatic
import storage.MetricsThrottleTask
import storage.SetPropertyTask
import java.util.concurrent.ConcurrentHashMap

/**
 * 메트릭 서비스.
 */
object AdropMetrics {
    internal val eventMap: ConcurrentHashMap<Long, Long> = ConcurrentHashMap()

    /**
     * 이벤트 로그 산출.
     *
     * @param name 이벤트 명
     * @param params 이벤트 파라매터(선택 값; 기본 값 null)
     */
    @JvmStatic
    fun logEvent(name: String, params: AdropEventParam? = null) {
        val context: Context
        // If the SDK context cannot be read, the event is dropped silently.
        try {
            context = AdropSdk.context
        } catch (_: Exception) {
            return
        }

        // Missing parameters are sent as an empty JSON object.
        val paramsString: String = params?.toString() ?: "{}"
        AdropSdk.launch { MetricsThrottleTask(name, paramsString).execute() }
    }

    /**
     * 사용자 속성 추가.
     *
     * @param key 사용자 속성 키
     * @param value 사용자 속성 값
     */
    @JvmStatic
    fun setProperty(key: String, value: String) {
        val adrop: AdropSdk = AdropSdk

        val prefs: AdropPreferences
        // Only building the preferences is guarded. The getInstance call above is not.
        try {
            prefs = AdropPreferences(adrop.context)
        } catch (_: Exception) {
            return
        }

        val task = SetPropertyTask(prefs, key, value, adrop)
        // Properties go to the SDK task executor, not to the metrics logger.
        adrop.launch { task.execute() }
    }
}
