package com.naver.gfpsdk.internal

abstract class GridLayoutConfig(
    val orientation: Orientation,
    val horizontalItemSpaceInDp: Float,
    val verticalItemSpaceInDp: Float,
    val spanCount: Int,
    val shouldApplyAllRichMediaPaddingToParent: Boolean,
) {
    /**
     * By default no span group is full span; subclasses decide per group.
     */
    open fun isFullSpanAt(spanGroupIndex: Int): Boolean = false

    // Never treated as full span when all rich media padding goes to the parent.
    fun isFullSpanForGroup(spanGroupIndex: Int): Boolean =
        if (shouldApplyAllRichMediaPaddingToParent) false else isFullSpanAt(spanGroupIndex)

    /**
     * By default each position occupies one of spanCount spans.
     */
    open fun getSpanSize(position: Int): Int = 1
}
