/*
 * Describes an expand, collapse or size change of an ad view as a type, an aspect ratio, a size
 * and the rectangles before and after the change. Ratio maps a width-to-height quotient, or the
 * first linear media file of a resolved VAST, onto the nearest standard ratio. create builds a
 * read-only event instance for ExpandableAdEventListener.onExpandableAdEvent.
 */
package com.naver.gfpsdk

import android.graphics.Rect
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedVast
import kotlin.math.abs

interface ExpandableAdEvent {

    val type: Type
    val ratio: Ratio
    val width: Int
    val height: Int
    val oldRect: Rect
    val newRect: Rect

    enum class Type {
        EXPAND_STARTED,
        EXPAND_ENDED,
        COLLAPSE_STARTED,
        COLLAPSE_ENDED,
        SIZE_CHANGED
    }

    /**
     * Represents standard aspect ratios and provides utilities for mapping and detection.
     *
     * See [#fromRatio] and [#fromVast] for utility conversions.
     */
    enum class Ratio(val ratio: Float) {
        RATIO_16_9(16f / 9f),
        RATIO_9_16(9f / 16f),
        RATIO_1_1(1f),
        RATIO_UNKNOWN(-1f);

        companion object {
            @JvmField
            val RATIO_TOLERANCE = 0.1f

            fun of(ratio: Float?): Ratio {
                return ratio?.let { fromRatio(it) } ?: RATIO_UNKNOWN
            }

            /**
             * Checks entries in declaration order and returns the first one within
             * RATIO_TOLERANCE: 1.7 is 0.078 from 16/9 and gives RATIO_16_9, 0.5 gives RATIO_9_16,
             * and 1.3 matches nothing and gives RATIO_UNKNOWN.
             */
            fun fromRatio(ratio: Float): Ratio {
                return values().firstOrNull {
                    abs(it.ratio - ratio) < RATIO_TOLERANCE
                } ?: RATIO_UNKNOWN
            }

            @JvmStatic
            fun fromVast(vast: ResolvedVast, default: Ratio = RATIO_16_9): Ratio {
                return vast.resolvedAds
                    .flatMap { it.creatives }
                    .filterIsInstance<ResolvedLinear>()
                    .flatMap { it.mediaFiles }
                    .firstOrNull()
                    ?.let { mediaFiles ->
                        with(mediaFiles) {
                            fromRatio(width.toFloat() / height)
                        }
                    }
                    ?.takeIf {
                        it != RATIO_UNKNOWN
                    } ?: default
            }
        }
    }

    interface ExpandableAdEventListener {
        fun onExpandableAdEvent(event: ExpandableAdEvent)
    }

    companion object {
        fun create(
            type: Type,
            ratio: Ratio,
            width: Int,
            height: Int,
            oldRect: Rect,
            newRect: Rect
        ): ExpandableAdEvent {
            // Captured under other names so the overrides below don't resolve to themselves.
            val eventType = type
            val eventRatio = ratio
            val eventWidth = width
            val eventHeight = height
            val eventOldRect = oldRect
            val eventNewRect = newRect
            // The anonymous object keeps identity equals and hashCode, so two events with the same
            // values are not equal.
            return object : ExpandableAdEvent {
                override val type: Type = eventType
                override val ratio: Ratio = eventRatio
                override val width: Int = eventWidth
                override val height: Int = eventHeight
                override val oldRect: Rect = eventOldRect
                override val newRect: Rect = eventNewRect
            }
        }
    }
}
