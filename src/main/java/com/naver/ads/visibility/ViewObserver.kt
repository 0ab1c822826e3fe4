/*
 * Measures how much of a view is on screen and builds observers that report it.
 * currentObserverEntry turns a view's attach state, size, global visible rect and the app's
 * background state into a DefaultViewObserverEntry. addObserverContext wraps the view and that
 * measuring function in a ContextualViewObserver and attaches one observer context to it. The
 * companion's View extensions create a new observer per call, while the instance methods of the
 * same names attach another context to an existing observer and return it for chaining.
 */
package com.naver.ads.visibility

import android.graphics.Rect
import android.view.View
import com.naver.ads.internal.DefaultViewObserverContext
import com.naver.ads.internal.ContextualViewObserver
import com.naver.ads.internal.ExposureChangeObserverContext
import com.naver.ads.internal.ImpressionTimeObserverContext
import com.naver.ads.internal.TimedVisibilityObserverContext
import com.naver.ads.util.DeviceUtils

abstract class ViewObserver {

    companion object {

        /**
         *
         * @param ignoreBackgroundState if true, ignore background state of the application
         */
        fun View.currentObserverEntry(
            ignoreBackgroundState: Boolean = false
        ): DefaultViewObserverEntry {
            // Background only counts when it is not ignored, so with ignoreBackgroundState true
            // every returned entry has inBackground false.
            val inBackground = !ignoreBackgroundState && BackgroundDetector.isInBackground
            // A detached or hidden view gives an empty entry with attached false, and so does a
            // backgrounded one. This holds even when the view is attached and background is the
            // only cause.
            if (!isAttachedAndShown() || inBackground) {
                return DefaultViewObserverEntry(
                    null,
                    0.0,
                    0,
                    false,
                    isFullyIntersectingCenterHorizontal = false,
                    isFullyIntersectingCenterVertical = false,
                    inBackground = inBackground
                )
            }

            // A zero-size view is attached but has no area. Returning here also keeps the ratio
            // below from dividing by zero.
            if (width <= 0 || height <= 0) {
                return DefaultViewObserverEntry(
                    null,
                    0.0,
                    0,
                    true,
                    isFullyIntersectingCenterHorizontal = false,
                    isFullyIntersectingCenterVertical = false,
                    inBackground = inBackground
                )
            }

            val intersectingRect = Rect()
            // getGlobalVisibleRect fills the rect with the visible part of the view in global
            // coordinates. It returns false when none of the view is visible, for example when it
            // is scrolled fully off or clipped by a parent.
            if (!getGlobalVisibleRect(intersectingRect)) {
                return DefaultViewObserverEntry(
                    null,
                    0.0,
                    0,
                    true,
                    isFullyIntersectingCenterHorizontal = false,
                    isFullyIntersectingCenterVertical = false,
                    inBackground = inBackground
                )
            }


            // Screen centre lines in pixels. An unknown screen size gives 0, so the centre checks
            // below then compare against the left and top edge.
            val deviceMiddleX = (DeviceUtils.getScreenWidthInPixels(context) ?: 0) / 2f
            val deviceMiddleY = (DeviceUtils.getScreenHeightInPixels(context) ?: 0) / 2f

            val initialWidth = intersectingRect.width()
            val initialHeight = intersectingRect.height()

            // Example: a screen width of 1080 gives a middle of 540. A rect from left 100 to right
            // 600 crosses it, so horizontal is true, while 600..900 does not. Both bounds are
            // inclusive.
            val isFullyIntersectingCenterHorizontal = intersectingRect.left <= deviceMiddleX && intersectingRect.right >= deviceMiddleX
            val isFullyIntersectingCenterVertical = intersectingRect.top <= deviceMiddleY && intersectingRect.bottom >= deviceMiddleY
            val intersectingPx = initialWidth * initialHeight
            // Ratio is visible area over full view area: a 200x100 view with a 200x50 visible rect
            // gives 10000 / 20000 = 0.5. Width and height are positive here, so the division is
            // defined.
            val intersectingRatio = (intersectingPx.toDouble() / (width * height)).coerceAtLeast(0.0)

            return DefaultViewObserverEntry(
                intersectingRect = intersectingRect,
                intersectingRatio = intersectingRatio,
                intersectingPx = intersectingPx.coerceAtLeast(0),
                attached = true,
                isFullyIntersectingCenterHorizontal,
                isFullyIntersectingCenterVertical,
                inBackground = inBackground
            )
        }

        /**
         * A view counts as displayed only when it is in a window and it and its ancestors are
         * VISIBLE.
         */
        private fun View.isAttachedAndShown(): Boolean {
            return isAttachedToWindow && isShown
        }

        /**
         * Each companion add*Observer creates a separate ContextualViewObserver with a single
         * context. To put several contexts on one observer, call the instance methods on the
         * returned observer.
         */
        @JvmStatic
        fun View.addImpressionObserver(
            visibilityRatio: Double,
            visibilityTimeMillis: Long,
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            // A single time threshold is wrapped as a one-element set so it goes through the same
            // constructor as the Set overloads.
            return addObserverContext(
                ImpressionTimeObserverContext(
                    visibilityRatio = visibilityRatio,
                    visibilityTimeMillis = setOf(visibilityTimeMillis),
                    callback = callback
                )
            )
        }

        @JvmStatic
        fun View.addImpressionObserver(
            visibilityPx: Int,
            visibilityTimeMillis: Long,
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                ImpressionTimeObserverContext(
                    visibilityPx = visibilityPx,
                    visibilityTimeMillis = setOf(visibilityTimeMillis),
                    callback = callback
                )
            )
        }

        /**
         * Set overloads take an ImpressionObserverCallback and pass every time threshold in the
         * set to one context.
         */
        @JvmStatic
        fun View.addImpressionObserver(
            visibilityRatio: Double,
            visibilityTimeMillisSet: Set<Long>,
            callback: ImpressionObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                ImpressionTimeObserverContext(
                    visibilityRatio = visibilityRatio,
                    visibilityTimeMillis = visibilityTimeMillisSet,
                    callback = callback
                )
            )
        }

        @JvmStatic
        fun View.addImpressionObserver(
            visibilityPx: Int,
            visibilityTimeMillisSet: Set<Long>,
            callback: ImpressionObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                ImpressionTimeObserverContext(
                    visibilityPx = visibilityPx,
                    visibilityTimeMillis = visibilityTimeMillisSet,
                    callback = callback
                )
            )
        }

        /**
         * Unlike the impression observers, the interest context takes one visibility time as a
         * plain Long.
         */
        @JvmStatic
        fun View.addInterestObserver(
            visibilityRatio: Double,
            visibilityTimeMillis: Long,
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                TimedVisibilityObserverContext(
                    visibilityRatio = visibilityRatio,
                    visibilityTimeMillis = visibilityTimeMillis,
                    callback = callback
                )
            )
        }

        @JvmStatic
        fun View.addExposureChangeObserver(
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                ExposureChangeObserverContext(
                    callback = callback
                )
            )
        }

        @JvmStatic
        fun View.addAttachObserver(
            callback: ViewObserverCallback<DefaultViewObserverEntry>
        ): ViewObserver {
            return addObserverContext(
                DefaultViewObserverContext(
                    callback = callback
                )
            )
        }

        /**
         * currentObserverEntry can be replaced. By default it calls View.currentObserverEntry with
         * the given background flag, but any function returning a ViewObserverEntry works. The
         * context is attached before the observer is returned.
         */
        fun View.addObserverContext(
            observerContext: ViewObserverContext<out ViewObserverEntry>,
            currentObserverEntry: (View, Boolean) -> ViewObserverEntry = { view, ignoreBackgroundState ->
                view.currentObserverEntry(ignoreBackgroundState)
            }
        ): ViewObserver {
            val observer = ContextualViewObserver(this, currentObserverEntry)
            observer.attachContext(observerContext)
            return observer
        }

        @Suppress("UNCHECKED_CAST")
        private fun ViewObserver.attachContext(observerContext: ViewObserverContext<out ViewObserverEntry>): ViewObserver {
            // Only ContextualViewObserver takes contexts; on any other ViewObserver subclass this
            // does nothing and returns the receiver. The casts drop the out-projection so attach
            // accepts the context. Because of erasure they are not checked at runtime.
            if (this is ContextualViewObserver<*>) {
                (this as ContextualViewObserver<ViewObserverEntry>).attach(observerContext as ViewObserverContext<ViewObserverEntry>)
            }
            return this
        }
    }

    /**
     * Instance add*Observer methods attach another context to this same observer and return this.
     * On a subclass other than ContextualViewObserver they change nothing.
     */
    fun addAttachObserver(callback: ViewObserverCallback<DefaultViewObserverEntry>): ViewObserver {
        attachContext(DefaultViewObserverContext(callback = callback))
        return this
    }

    fun addExposureChangeObserver(callback: ViewObserverCallback<DefaultViewObserverEntry>): ViewObserver {
        attachContext(ExposureChangeObserverContext(callback = callback))
        return this
    }

    fun addInterestObserver(
        visibilityRatio: Double,
        visibilityTimeMillis: Long,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachContext(
            TimedVisibilityObserverContext(
                visibilityRatio = visibilityRatio,
                visibilityTimeMillis = visibilityTimeMillis,
                callback = callback
            )
        )
        return this
    }

    fun addImpressionObserver(
        visibilityRatio: Double,
        visibilityTimeMillis: Long,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachContext(
            ImpressionTimeObserverContext(
                visibilityRatio = visibilityRatio,
                visibilityTimeMillis = setOf(visibilityTimeMillis),
                callback = callback
            )
        )
        return this
    }

    fun addImpressionObserver(
        visibilityPx: Int,
        visibilityTimeMillis: Long,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachContext(
            ImpressionTimeObserverContext(
                visibilityPx = visibilityPx,
                visibilityTimeMillis = setOf(visibilityTimeMillis),
                callback = callback
            )
        )
        return this
    }

    fun addImpressionObserver(
        visibilityRatio: Double,
        visibilityTimeMillisSet: Set<Long>,
        callback: ImpressionObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachContext(
            ImpressionTimeObserverContext(
                visibilityRatio = visibilityRatio,
                visibilityTimeMillis = visibilityTimeMillisSet,
                callback = callback
            )
        )
        return this
    }

    fun addImpressionObserver(
        visibilityPx: Int,
        visibilityTimeMillisSet: Set<Long>,
        callback: ViewObserverCallback<DefaultViewObserverEntry>
    ): ViewObserver {
        attachContext(
            ImpressionTimeObserverContext(
                visibilityPx = visibilityPx,
                visibilityTimeMillis = visibilityTimeMillisSet,
                callback = callback
            )
        )
        return this
    }

    /**
     * Subclasses implement these. ignoreBackgroundState defaults to false, matching
     * currentObserverEntry.
     */
    abstract fun observe(ignoreBackgroundState: Boolean = false)

    abstract fun observe(changedTargetView: View?, ignoreBackgroundState: Boolean = false)

    abstract fun unobserve()

    abstract fun disconnect()
}
