package com.naver.gfpsdk.internal

/**
 * A filter that accepts all ad items regardless of their count or content.
 */
object AcceptAllFilter : (List<Ad>) -> Boolean {
    /**
     * Also accepts empty lists, so callers get no minimum item count.
     */
    override fun invoke(items: List<Ad>): Boolean {
        return true
    }
}
