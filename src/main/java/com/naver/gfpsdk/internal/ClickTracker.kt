package com.naver.gfpsdk.internal

/** Sends an ad's click and slot trackers outside an adapter's own event trackers. */
internal object ClickTracker {
    private val sender by lazy { EventLogSender(EventTrackerMap(), EventTrackerMap(), null) }

    /** Sends each URL (clicks: every time). */
    @JvmStatic
    fun track(urls: List<String>?) {
        urls?.forEach { sender.track(it) }
    }

    /** Sends each tracker; a one-time tracker (a slot's impression) at most once. */
    @JvmStatic
    @JvmName("trackEventTrackers")
    fun track(trackers: List<EventTracker>) = sender.track(trackers)
}
