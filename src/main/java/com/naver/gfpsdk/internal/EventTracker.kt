package com.naver.gfpsdk.internal

/**
 * A tracker URL of an event. A one-time tracker is sent at most once; pathSegment is appended to the
 * URL when it is sent (a slot's postfix, see EventTrackerMap.withPostfix).
 */
internal interface EventTracker {
    val uri: String
    val overrideUri: String?
        get() = null
    val pathSegment: String?
    val isOneTime: Boolean
    val isTriggered: Boolean

    fun markTriggered()

    /** A kind of event whose trackers are kept together (TrackingEvent). */
    interface EventTrackerType {
        val key: String
        val isOneTime: Boolean
        val triggered: Boolean
    }
}

/** A tracker's sent state; pathSegment is its slot's postfix. */
internal abstract class TriggerableEventTracker(tracked: Boolean, extraPostfix: String?) : EventTracker {
    final override var isTriggered: Boolean = tracked
        private set
    override val pathSegment: String? = extraPostfix

    override fun markTriggered() {
        isTriggered = true
    }
}

/** A tracker sent once, when its event first happens (impressions, completion, ...). */
internal data class TimedEventTracker(
    override val uri: String,
    val tracked: Boolean = false,
    val extraPostfix: String? = null
) : TriggerableEventTracker(tracked, extraPostfix) {
    override val isOneTime: Boolean get() = true
}

/** A tracker sent each time its event happens (clicks, start errors, bounces). */
internal data class ClickEventTracker(
    override val uri: String,
    val tracked: Boolean = false,
    val extraPostfix: String? = null
) : TriggerableEventTracker(tracked, extraPostfix) {
    override val isOneTime: Boolean get() = false
}
