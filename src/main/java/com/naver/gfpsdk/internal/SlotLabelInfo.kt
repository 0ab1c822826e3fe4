/*
 * Mutable holder for a slot index, which starts at 0, and an optional label.
 */
package com.naver.gfpsdk.internal

class SlotLabelInfo {

    var index: Int = 0

    var label: String? = null
}
