package app.view

import android.view.View
import android.view.ViewTreeObserver
import java.util.concurrent.Executor

/**
 * The visibility registry: a tracked view's listener hears of every scroll, layout and draw of its
 * window (checkVisibility) and of the view leaving the window (onDetached). Used on the main thread.
 */
class VisibilityTracker(private val executor: Executor = Executor { it.run() }) {

    /** One tracked view: [command] unhooks it, on [executor]. */
    class Entry(var view: View?, var listener: ViewListener?, val executor: Executor, val command: Runnable)

    val trackedViews = HashMap<View, Entry>()

    fun track(view: View, listener: ViewListener) {
        trackedViews.remove(view)?.let { it.executor.execute(it.command) }
        lateinit var entry: Entry
        val check = { entry.listener?.checkVisibility(); Unit }
        val scroll = ViewTreeObserver.OnScrollChangedListener { check() }
        val layout = ViewTreeObserver.OnGlobalLayoutListener { check() }
        val draw = ViewTreeObserver.OnPreDrawListener { check(); true }
        val attach = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = check()
            override fun onViewDetachedFromWindow(v: View) {
                entry.listener?.onDetached()
            }
        }
        val observer = view.viewTreeObserver
        // Listeners hooked before attach move to the window's observer, and the one hooked dies.
        val unhook = Runnable {
            (observer.takeIf { it.isAlive } ?: view.viewTreeObserver).takeIf { it.isAlive }?.run {
                removeOnScrollChangedListener(scroll)
                removeOnGlobalLayoutListener(layout)
                removeOnPreDrawListener(draw)
            }
            view.removeOnAttachStateChangeListener(attach)
        }
        entry = Entry(view, listener, executor, unhook)
        observer.run {
            addOnScrollChangedListener(scroll)
            addOnGlobalLayoutListener(layout)
            addOnPreDrawListener(draw)
        }
        view.addOnAttachStateChangeListener(attach)
        trackedViews[view] = entry
        check()
    }
}
