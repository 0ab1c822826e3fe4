/*
 * Where Deferred work runs: a cached pool that reuses idle threads, and play-services' main-thread
 * executor.
 */
package com.naver.ads.deferred

import com.google.android.gms.tasks.TaskExecutors
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object DeferredExecutors {

    @JvmField
    val BACKGROUND_EXECUTOR: Executor = Executors.newCachedThreadPool()

    internal val MAIN_THREAD_EXECUTOR: Executor = TaskExecutors.MAIN_THREAD
}
