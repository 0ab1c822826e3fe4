/*
 * Maps each event tracker type to its list of trackers by wrapping a private mutable map and
 * forwarding every MutableMap operation to it. keys, values and entries are the backing map's own
 * views, so changes made through them change the map. The add helpers create a type's list the
 * first time it is used and append to it afterwards. withPostfix rewrites the stored lists in
 * place and returns the same instance.
 */
package com.naver.gfpsdk.internal

import com.naver.gfpsdk.internal.EventTracker.EventTrackerType

internal class EventTrackerMap : MutableMap<EventTrackerType, MutableList<EventTracker>> {
    /**
     * Every read and write in this class ends up in this map; no other state is kept.
     */
    private val trackers = mutableMapOf<EventTrackerType, MutableList<EventTracker>>()

    override fun containsKey(key: EventTrackerType): Boolean = trackers.containsKey(key)

    override fun containsValue(value: MutableList<EventTracker>): Boolean = trackers.containsValue(value)

    override operator fun get(key: EventTrackerType): MutableList<EventTracker>? = trackers[key]

    override val keys: MutableSet<EventTrackerType>
        get() = trackers.keys

    override val values: MutableCollection<MutableList<EventTracker>>
        get() = trackers.values

    // The empty list returned for a missing key is not stored in the map.
    fun getTrackersOrEmpty(key: EventTrackerType): MutableList<EventTracker> = get(key) ?: mutableListOf()

    /**
     * getOrPut stores a new empty list on the first add for a key. The returned list is the stored
     * one, so a caller's later edits to it change the map.
     */
    fun addTracker(key: EventTrackerType, eventTracker: EventTracker): MutableList<EventTracker> {
        return trackers.getOrPut(key) { mutableListOf() }.apply {
            add(eventTracker)
        }
    }

    /**
     * Even an empty eventTrackers list still creates and stores an empty entry for the key.
     */
    fun addAllTrackers(key: EventTrackerType, eventTrackers: List<EventTracker>): MutableList<EventTracker> {
        return trackers.getOrPut(key) { mutableListOf() }.apply {
            addAll(eventTrackers)
        }
    }

    override val size: Int
        get() = trackers.size

    override val entries: MutableSet<MutableMap.MutableEntry<EventTrackerType, MutableList<EventTracker>>>
        get() = trackers.entries

    override fun clear() {
        trackers.clear()
    }

    override fun isEmpty(): Boolean {
        return trackers.isEmpty()
    }

    override fun remove(key: EventTrackerType): MutableList<EventTracker>? {
        return trackers.remove(key)
    }

    override fun putAll(from: Map<out EventTrackerType, MutableList<EventTracker>>) {
        trackers.putAll(from)
    }

    override fun put(key: EventTrackerType, value: MutableList<EventTracker>): MutableList<EventTracker>? {
        return trackers.put(key, value)
    }

    // Replaces timed and click trackers with copies carrying the postfix and a cleared flag.
    fun withPostfix(postfix: String): EventTrackerMap {
        // put only replaces values of keys that are already present, so the key set does not
        // change while entries is being iterated.
        entries.forEach { entry ->
            val type = entry.key
            // Builds a new list; trackers that are neither timed nor click trackers are kept as
            // the same instances.
            val trackers = entry.value.map { tracker ->
                when (tracker) {
                    is TimedEventTracker -> {
                        tracker.copy(tracked = false, extraPostfix = postfix)
                    }

                    is ClickEventTracker -> {
                        tracker.copy(tracked = false, extraPostfix = postfix)
                    }

                    else -> {
                        tracker
                    }
                }
            }
            put(type, trackers.toMutableList())
        }
        // The receiver itself is mutated and returned, not a copy.
        return this
    }
}
