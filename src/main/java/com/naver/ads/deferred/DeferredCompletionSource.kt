/*
 * Wraps a play-services TaskCompletionSource: the producer completes it once, and consumers wait
 * on deferred.
 */
package com.naver.ads.deferred

import com.google.android.gms.tasks.TaskCompletionSource

/** Completes its [deferred] by hand. */
class DeferredCompletionSource<T> {

    private val source = TaskCompletionSource<T>()

    val deferred: Deferred<T> = Deferred(source.task)

    /**
     * setResult and setException throw if the task is already complete, while trySetResult returns
     * false instead.
     */
    fun setResult(result: T) = source.setResult(result)

    fun trySetResult(result: T): Boolean = source.trySetResult(result)

    fun setException(exception: Exception) = source.setException(exception)
}
