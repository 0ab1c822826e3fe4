package com.naver.ads.internal

import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserverCallback

/**
 * Fires whenever what is seen of the view changes: its ratio, area, attach state, centre lines or
 * background state. A move that keeps all of them (the rect alone) is no change. Never invalidated.
 */
internal class ExposureChangeObserverContext(
    callback: ViewObserverCallback<DefaultViewObserverEntry>
) : AbstractViewObserverContext<DefaultViewObserverEntry>(callback) {

    override var oldObserverEntry = DefaultViewObserverEntry.BASE

    override fun isInvalidated(): Boolean = false

    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        if (observerEntry.copy(intersectingRect = null) != oldObserverEntry.copy(intersectingRect = null)) {
            fire(observerEntry)
        }
    }
}
