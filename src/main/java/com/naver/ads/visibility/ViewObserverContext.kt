package com.naver.ads.visibility

/** A condition on the entries of an observed view, checked by its ViewObserver on each measurement. */
interface ViewObserverContext<T : ViewObserverEntry> {
    fun check(observerEntry: T)

    /** Forgets what the checks so far have seen, as when the app changes its background state. */
    fun reset(inBackground: Boolean)

    /** An invalidated context has nothing left to report and is dropped. */
    fun isInvalidated(): Boolean
}
