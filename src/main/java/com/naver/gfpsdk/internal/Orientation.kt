package com.naver.gfpsdk.internal

/**
 * Layout orientation and its integer value.
 */
enum class Orientation(val value: Int) {
    /**
     * Each constant has an explicit value, so reordering constants leaves the value unchanged.
     */
    HORIZONTAL(0), VERTICAL(1)
}
