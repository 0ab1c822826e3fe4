package com.naver.ads.animation

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/** The CSS timing curves, as cubic Bézier interpolators. */
object CubicBezierInterpolator {
    /** CSS ease-in: cubic-bezier(0.42, 0, 1, 1). */
    @JvmField
    val EASE_IN: Interpolator = PathInterpolator(0.42f, 0f, 1f, 1f)
}
