package com.naver.ads.visibility

/** Told when an observer context's condition is met, with the entry it last reported and the new one. */
fun interface ViewObserverCallback<T : ViewObserverEntry> {
    fun onFulfilled(oldEntry: T, newEntry: T)
}
