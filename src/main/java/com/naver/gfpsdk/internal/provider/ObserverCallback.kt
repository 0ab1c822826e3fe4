package com.naver.gfpsdk.internal.provider

import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.ViewObserverCallback

/** Called with a slots view's children's entries whenever any child's visibility changes. */
internal fun interface ObserverCallback : ViewObserverCallback<ViewGroupObserverEntry>

/** Observes a slots view: fires its callback each time the children's entries change. */
internal class GroupObserverContext(callback: ObserverCallback) :
    AbstractViewObserverContext<ViewGroupObserverEntry>(callback) {
    override var oldObserverEntry = ViewGroupObserverEntry(0, emptyList())

    override fun isInvalidated(): Boolean = false

    override fun internalCheck(observerEntry: ViewGroupObserverEntry) {
        if (observerEntry.itemObserverEntries.map { it.copy(intersectingRect = null) } !=
            oldObserverEntry.itemObserverEntries.map { it.copy(intersectingRect = null) }
        ) {
            fire(observerEntry)
        }
    }
}
