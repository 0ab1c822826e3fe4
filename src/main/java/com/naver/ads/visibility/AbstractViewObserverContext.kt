package com.naver.ads.visibility

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the observer contexts: an invalidated context checks nothing, and fire tells the
 * callback the entry of the previous fire (oldObserverEntry at first) and the new one.
 */
abstract class AbstractViewObserverContext<T : ViewObserverEntry>(
    protected val observerContextCallback: ViewObserverCallback<T>
) : ViewObserverContext<T> {

    open val fired: AtomicBoolean = AtomicBoolean(false)

    abstract var oldObserverEntry: T

    var previousTimeMillis = Long.MIN_VALUE

    override fun check(observerEntry: T) {
        if (!isInvalidated()) {
            internalCheck(observerEntry)
        }
    }

    override fun reset(inBackground: Boolean) {
        fired.set(false)
    }

    protected abstract fun internalCheck(observerEntry: T)

    protected fun fire(observerEntry: T) {
        observerContextCallback.onFulfilled(oldObserverEntry, observerEntry)
        oldObserverEntry = observerEntry
    }
}
