/*
 * Holds immutable playback settings for native video ads: how autoplay is decided, back buffer
 * length, an optional overlay view factory, a bitrate cap and optional QoE tracking info. Builder
 * copies every value from an existing instance, lets callers override them, and resolve() produces
 * a new instance, so toBuilder() followed by resolve() gives an equal copy. Autoplay is read
 * through AutoPlayBehaviorProvider.resolve(). Each fixed ResolvedAutoPlayBehavior returns itself,
 * while MutableAutoPlayBehaviorProvider holds a current value that can change and notifies weakly
 * held listeners when it does.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.video.player.ResolvedAdViewGroup
import com.naver.gfpsdk.provider.QoeTrackingInfo

import java.util.Collections
import java.util.WeakHashMap

/**
 * With no arguments the options are: Always with USE_SUSPEND_RESTORE, a back buffer of 0, no
 * overlay, a cap of 800 kbps and no QoE info; each default Always is a new object but compares
 * equal to the others.
 */
data class GfpNativeVideoOptions @JvmOverloads constructor(
    val autoPlayBehaviorProvider: AutoPlayBehaviorProvider = ResolvedAutoPlayBehavior.Always(),
    val backBufferDurationMillis: Int = 0,
    val adOverlayViewFactory: ResolvedAdViewGroup.Factory? = null,
    val maxBitrateKbps: Int = DEFAULT_MAX_BITRATE_KBPS,
    val qoeTrackingInfo: QoeTrackingInfo? = null,
) {

    /**
     * The builder keeps its own copies of the fields, so setters called on it never change this
     * instance.
     */
    fun toBuilder(): Builder = Builder(this)

    interface AutoPlayBehaviorProvider {

        fun resolve(): ResolvedAutoPlayBehavior
    }

    class Builder @JvmOverloads constructor(
        videoOptions: GfpNativeVideoOptions = GfpNativeVideoOptions(),
    ) {

        /**
         * Every field starts from videoOptions, which by default is a fresh instance with all
         * default values.
         */
        private var autoPlayBehaviorProvider: AutoPlayBehaviorProvider = videoOptions.autoPlayBehaviorProvider

        private var backBufferDurationMillis: Int = videoOptions.backBufferDurationMillis

        private var adOverlayViewFactory: ResolvedAdViewGroup.Factory? = videoOptions.adOverlayViewFactory

        private var maxBitrateKbps: Int = videoOptions.maxBitrateKbps

        private var qoeTrackingInfo: QoeTrackingInfo? = videoOptions.qoeTrackingInfo

        fun setAutoPlayBehaviorProvider(autoPlayBehaviorProvider: AutoPlayBehaviorProvider) = apply {
            this.autoPlayBehaviorProvider = autoPlayBehaviorProvider
        }

        fun setMaxBitrateKbps(maxBitrateKbps: Int) = apply {
            this.maxBitrateKbps = maxBitrateKbps
        }

        fun setBackBufferDurationMillis(backBufferDurationMillis: Int) = apply {
            this.backBufferDurationMillis = backBufferDurationMillis
        }

        /**
         * The setters take non-null values, so a factory or QoE info that has been set cannot be
         * cleared back to null through this builder.
         */
        fun setAdOverlayViewFactory(adOverlayViewFactory: ResolvedAdViewGroup.Factory) = apply {
            this.adOverlayViewFactory = adOverlayViewFactory
        }

        fun setQoeTrackingInfo(qoeTrackingInfo: QoeTrackingInfo) = apply {
            this.qoeTrackingInfo = qoeTrackingInfo
        }

        /**
         * Each call builds a new instance from the current fields, so the builder can be changed
         * and resolved again.
         */
        fun resolve(): GfpNativeVideoOptions = GfpNativeVideoOptions(
            autoPlayBehaviorProvider = autoPlayBehaviorProvider,
            backBufferDurationMillis = backBufferDurationMillis,
            adOverlayViewFactory = adOverlayViewFactory,
            maxBitrateKbps = maxBitrateKbps,
            qoeTrackingInfo = qoeTrackingInfo,
        )
    }

    class MutableAutoPlayBehaviorProvider(
        initialResolvedAutoPlayBehavior: ResolvedAutoPlayBehavior,
    ) : AutoPlayBehaviorProvider {

        interface AutoPlayBehaviorListener {
            fun onChanged(
                old: ResolvedAutoPlayBehavior,
                new: ResolvedAutoPlayBehavior,
            )
        }

        private var currentBehavior: ResolvedAutoPlayBehavior = initialResolvedAutoPlayBehavior

        // Listeners are held weakly so registering one does not keep it alive.
        private val listeners: MutableSet<AutoPlayBehaviorListener> = Collections.newSetFromMap(WeakHashMap())

        /**
         * Equality decides change: replacing Always(USE_SUSPEND_RESTORE) with another
         * Always(USE_SUSPEND_RESTORE) notifies no one, because data classes compare by value.
         * currentBehavior is set before listeners run, so a listener calling resolve() already
         * sees the new value.
         */
        fun update(newResolvedAutoPlayBehavior: ResolvedAutoPlayBehavior) {
            if (currentBehavior != newResolvedAutoPlayBehavior) {
                val old = currentBehavior
                currentBehavior = newResolvedAutoPlayBehavior
                listeners.forEach { it.onChanged(old, newResolvedAutoPlayBehavior) }
            }
        }

        fun removeListener(callback: AutoPlayBehaviorListener) {
            listeners.remove(callback)
        }

        /**
         * The backing set ignores a listener that is already registered, so adding one twice still
         * gives a single notification.
         */
        fun addListener(callback: AutoPlayBehaviorListener) {
            listeners.add(callback)
        }

        override fun resolve(): ResolvedAutoPlayBehavior = currentBehavior
    }

    enum class LeftApplicationBehavior {
        USE_PAUSE_RESUME, USE_SUSPEND_RESTORE
    }

    /**
     * A resolved behavior serves as its own provider, and resolve() returns the same object.
     */
    sealed interface ResolvedAutoPlayBehavior : AutoPlayBehaviorProvider {
        object ConstantBehavior : ResolvedAutoPlayBehavior

        sealed interface LeftApplicationBehaviorProvider : ResolvedAutoPlayBehavior {
            val leftApplicationBehavior: LeftApplicationBehavior
        }

        /**
         * OnlyWifi and Always both default to USE_SUSPEND_RESTORE; two instances are equal when
         * their leftApplicationBehavior matches.
         */
        data class OnlyWifi @JvmOverloads constructor(
            override val leftApplicationBehavior: LeftApplicationBehavior =
                LeftApplicationBehavior.USE_SUSPEND_RESTORE,
        ) : LeftApplicationBehaviorProvider

        data class Always @JvmOverloads constructor(
            override val leftApplicationBehavior: LeftApplicationBehavior =
                LeftApplicationBehavior.USE_SUSPEND_RESTORE,
        ) : LeftApplicationBehaviorProvider

        override fun resolve(): ResolvedAutoPlayBehavior = this
    }

    companion object {

        /**
         * Used as the default maxBitrateKbps for both the constructor and the builder.
         */
        const val DEFAULT_MAX_BITRATE_KBPS = 800

        const val DEFAULT_BUFFER_MILLIS = 100
    }
}
