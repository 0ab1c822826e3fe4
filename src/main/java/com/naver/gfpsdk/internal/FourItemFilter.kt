package com.naver.gfpsdk.internal

/**
 * Accepts only lists of exactly four items.
 */
object FourItemFilter : (List<Ad>) -> Boolean {
    /**
     * Three or five items fail. Only a count of exactly four passes.
     */
    override fun invoke(items: List<Ad>): Boolean {
        return items.size == 4
    }
}
