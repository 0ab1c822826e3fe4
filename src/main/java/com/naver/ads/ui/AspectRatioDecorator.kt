package com.naver.ads.ui

import kotlin.jvm.JvmStatic

/**
 * Aspect Ratio Decorator interface.
 */
interface AspectRatioDecorator {
    /**
     * Set an alternate resize mode
     */
    fun setResizeMode(resizeMode: ResizeMode)

    /**
     * Set an alternate aspect ratio.
     */
    fun setAspectRatio(aspectRatio: Float)

    /**
     * Set an alternate aspect ratio change listener.
     */
    fun setAspectRatioListener(aspectRatioListener: AspectRatioListener?)

    /**
     * Listener to be notified when the aspect ratio changes.
     */
    interface AspectRatioListener {

        /**
         * Called when the aspect ratio changes.
         *
         * @param targetAspectRatio The aspect ratio after the change.
         * @param naturalAspectRatio The natural aspect ratio.
         * @param aspectRatioMismatch Whether the target and natural aspect ratios differ.
         */
        fun onAspectRatioUpdated(
            targetAspectRatio: Float,
            naturalAspectRatio: Float,
            aspectRatioMismatch: Boolean
        )
    }

    /**
     * parse looks modes up by key, so changing a key changes which mode an existing integer maps
     * to.
     */
    enum class ResizeMode(val key: Int) {
        FIT(0),

        FIXED_WIDTH(1),

        FIXED_HEIGHT(2),

        ZOOM(3),

        FILL(4);

        companion object {
            /**
             * Returns the mode with the given key, or null if none matches.
             */
            @JvmStatic
            fun parse(key: Int): ResizeMode? {
                // Keys with no matching mode, such as 5 or -1, return null rather than a default.
                for (value in values()) {
                    if (value.key == key) {
                        return value
                    }
                }
                return null
            }
        }
    }
}
