package com.naver.ads.deferred

import com.google.android.gms.tasks.Task
import java.util.concurrent.Executor

/** The result of work that finishes later: a play-services [Task] seen through the SDK's names. */
class Deferred<T> internal constructor(internal val task: Task<T>) {

    val isSuccessful: Boolean
        get() = task.isSuccessful

    /** The result; throws the failure (wrapped) when the work failed, or if it has not finished. */
    val result: T?
        get() = task.result

    fun <R> continueWith(continuation: (Deferred<T>) -> R, executor: Executor): Deferred<R> =
        Deferred(task.continueWith(executor) { continuation(Deferred(it)) })

    fun <R> continueWithInBackground(continuation: (Deferred<T>) -> R): Deferred<R> =
        continueWith(continuation, DeferredExecutors.BACKGROUND_EXECUTOR)

    /** Calls [callback] on the main thread once the work has finished, successfully or not. */
    fun addCompleteCallback(callback: (Deferred<T>) -> Unit): Deferred<T> = apply {
        task.addOnCompleteListener(DeferredExecutors.MAIN_THREAD_EXECUTOR) { callback(this) }
    }
}
