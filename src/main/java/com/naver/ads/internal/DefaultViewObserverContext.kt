/*
 * Treats the first attached view entry as completing the observation: internalCheck fires the
 * callback and sets the inherited fired flag, which isInvalidated then reports.
 */
package com.naver.ads.internal

import com.naver.ads.visibility.AbstractViewObserverContext
import com.naver.ads.visibility.DefaultViewObserverEntry
import com.naver.ads.visibility.ViewObserverCallback

class DefaultViewObserverContext(
    callback: ViewObserverCallback<DefaultViewObserverEntry>
) : AbstractViewObserverContext<DefaultViewObserverEntry>(callback) {

    override var oldObserverEntry = DefaultViewObserverEntry.BASE

    override fun isInvalidated(): Boolean {
        return fired.get()
    }

    override fun reset(inBackground: Boolean) {
        super.reset(inBackground)
        // Restoring BASE after super.reset makes the next check start from the initial entry.
        oldObserverEntry = DefaultViewObserverEntry.BASE
    }

    override fun internalCheck(observerEntry: DefaultViewObserverEntry) {
        if (observerEntry.attached) {
            fire(observerEntry)
            fired.set(true)
        }
    }

}
