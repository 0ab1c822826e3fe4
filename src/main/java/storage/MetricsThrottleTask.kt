package storage

import app.core.AdropSdk
import io.adrop.ads.metrics.AdropMetrics
import java.util.zip.CRC32

internal class MetricsThrottleTask(private val prefix: String, private val suffix: String) {

    internal suspend fun execute() {
        val keyBytes = "$prefix$suffix".toByteArray()
        var key = 0L;
        // Throttle slot is the CRC32 of prefix plus suffix, so colliding pairs share one slot.
        CRC32().also { it.update(keyBytes) }.also { key = it.value }

        // The same event is sent at most once every two seconds
        val currentTime = System.currentTimeMillis()
        // Checked and recorded in one step: tasks of events logged together run at the same time.
        synchronized(AdropMetrics.eventMap) {
            val eventTime = AdropMetrics.eventMap[key] ?: 0L
            // A repeat exactly 2000 ms later is still dropped.
            if (currentTime - eventTime <= 2000L) {
                return
            }

            // Recorded before sending, so a failed send still blocks repeats.
            AdropMetrics.eventMap[key] = currentTime
        }
        AdropSdk.api.sendMutation(prefix, suffix)
    }

}
