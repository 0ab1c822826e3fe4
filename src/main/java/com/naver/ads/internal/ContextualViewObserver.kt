package com.naver.ads.internal

import android.os.Handler
import android.os.Looper
import android.view.View
import com.naver.ads.visibility.BackgroundDetector
import com.naver.ads.visibility.ViewObserver
import com.naver.ads.visibility.ViewObserverContext
import com.naver.ads.visibility.ViewObserverEntry
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The observer behind ViewObserver: while observing, it measures the target view on the main
 * looper every CHECK_INTERVAL_MILLIS and hands the entry to each context, dropping the ones that
 * are invalidated (it stops when none is left). Unless the background state is ignored, a change
 * of it (told on the main thread) is checked at once and then resets every context, so no time
 * counts across it.
 */
internal class ContextualViewObserver<T : ViewObserverEntry>(
    private var targetView: View,
    private val currentObserverEntry: (View, Boolean) -> T
) : ViewObserver() {

    private val contexts = CopyOnWriteArrayList<ViewObserverContext<T>>()
    private val handler = Handler(Looper.getMainLooper())
    private var ignoreBackgroundState = false
    private var observing = false

    private val tick = object : Runnable {
        override fun run() {
            check()
            if (observing) handler.postDelayed(this, CHECK_INTERVAL_MILLIS)
        }
    }

    private val backgroundCallback = BackgroundDetector.BackgroundStateChangeCallback { isBackground ->
        check()
        contexts.forEach { it.reset(isBackground) }
    }

    fun attach(observerContext: ViewObserverContext<T>) {
        contexts.add(observerContext)
    }

    override fun observe(ignoreBackgroundState: Boolean) {
        unobserve()
        this.ignoreBackgroundState = ignoreBackgroundState
        observing = true
        if (!ignoreBackgroundState) BackgroundDetector.addCallback(backgroundCallback)
        handler.post(tick)
    }

    override fun observe(changedTargetView: View?, ignoreBackgroundState: Boolean) {
        changedTargetView?.let { targetView = it }
        observe(ignoreBackgroundState)
    }

    /** Stops observing; the contexts forget the time seen so far, as a pause is no visible time. */
    override fun unobserve() {
        observing = false
        handler.removeCallbacks(tick)
        BackgroundDetector.removeCallback(backgroundCallback)
        contexts.forEach { it.reset(false) }
    }

    override fun disconnect() {
        unobserve()
        contexts.clear()
    }

    private fun check() {
        val entry = currentObserverEntry(targetView, ignoreBackgroundState)
        for (context in contexts) {
            context.check(entry)
            if (context.isInvalidated()) contexts.remove(context)
        }
        if (contexts.isEmpty()) unobserve()
    }

    private companion object {
        const val CHECK_INTERVAL_MILLIS = 100L
    }
}
