/*
 * Runs a load once behind a state machine and holds listeners until its outcome is known. enqueue
 * queues the listener, then either notifies at once if the load has finished or starts loading.
 * Subclasses implement doLoad and finish through complete or fail, which store the state and error
 * and then flush every queued listener.
 */
package com.naver.gfpsdk.internal

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicReference

internal abstract class AbstractStatefulLoader<Q> {

    private val _state = AtomicReference(LoaderState.NOT_INITIALIZED)
    private val error = AtomicReference<Throwable?>(null)
    private val listener = LinkedBlockingDeque<StateListener>()
    private val thread = AtomicReference<Thread?>(null)

    open fun enqueue(query: Q, listener: StateListener) {
        getListeners().add(listener)
        when (getState()) {
            // Finished states answer at once with the stored error. FAIL retries the load, and
            // INITIALIZING just waits for the next flush.
            LoaderState.SUCCESS, LoaderState.FAIL_NO_RETRY -> flush()
            LoaderState.NOT_INITIALIZED, LoaderState.FAIL -> startLoading(query)
            else -> {
                /* no-op */
            }
        }
    }

    abstract fun initialize(query: Q)
    protected abstract fun doLoad(query: Q)

    protected open fun reset() {
        setState(LoaderState.NOT_INITIALIZED)
        setError(null)
        getListeners().clear()
        getThreadRef().set(null)
    }

    protected open fun getState(): LoaderState = _state.get()

    protected open fun setState(value: LoaderState) = _state.set(value)

    protected open fun getError() = error.get()

    protected open fun setError(error: Throwable?) = this.error.set(error)

    protected open fun getListeners() = listener

    protected open fun getThreadRef() = thread

    protected open fun complete() {
        setError(null)
        setState(LoaderState.SUCCESS)
        flush()
    }

    protected open fun fail(cause: Throwable) {
        setError(cause)
        setState(LoaderState.FAIL)
        flush()
    }

    protected fun flush() = notifyListeners()

    protected open fun startLoading(query: Q) {
        val current = Thread.currentThread()
        // Only one thread can pass this guard at a time, so concurrent or nested calls skip
        // doLoad. The state is checked again inside, so a finished load never runs again.
        if (getThreadRef().compareAndSet(null, current)) {
            try {
                when (getState()) {
                    LoaderState.NOT_INITIALIZED, LoaderState.FAIL -> {
                        setState(LoaderState.INITIALIZING)
                        doLoad(query)
                    }
                    else -> {
                    }
                }
            } catch (e: Throwable) {
                // Releases the guard if this thread still owns it, then rethrows.
                getThreadRef().compareAndSet(current, null)
                throw e
            }
        }
        getThreadRef().compareAndSet(current, null)
    }

    protected open fun notifyListeners() =
        Listeners.snapshot(getListeners()).forEach { listener ->
            if (getListeners().remove(listener)) {
                Listeners.notifyListener(listener, getError())
            }
        }
}
