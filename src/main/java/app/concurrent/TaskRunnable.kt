package app.concurrent

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs [task] on [executor] after [delayMs] (a main-thread timer: it never sleeps a thread). */
internal class TaskRunnable(
    private val executor: Executor,
    private val task: () -> Unit,
    private val delayMs: Long,
) : Runnable {
    override fun run() {
        Handler(Looper.getMainLooper()).postDelayed({ executor.execute(task) }, delayMs)
    }
}
