package com.naver.ads.deferred

import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutionException

object Deferrer {

    @JvmStatic
    fun <T> forResult(result: T): Deferred<T> = Deferred(Tasks.forResult(result))

    @JvmStatic
    fun <T> callInBackground(callable: () -> T): Deferred<T> =
        Deferred(Tasks.call(DeferredExecutors.BACKGROUND_EXECUTOR) { callable() })

    /**
     * Blocks until [deferred] finishes (not on the main thread unless it already has) and returns
     * its result; a failure is thrown as the original exception.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun <T> await(deferred: Deferred<T>): T? {
        val task = deferred.task
        try {
            if (!task.isComplete) Tasks.await(task)
        } catch (e: ExecutionException) {
            throw (e.cause as? Exception) ?: e
        }
        return task.exception?.let { throw it } ?: task.result
    }
}
