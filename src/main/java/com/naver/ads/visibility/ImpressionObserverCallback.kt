package com.naver.ads.visibility

/** An impression callback that is also told which of its visibility times a check reached. */
interface ImpressionObserverCallback<T : ViewObserverEntry> : ViewObserverCallback<T> {
    fun onFulfilled(times: Set<Long>)
}
