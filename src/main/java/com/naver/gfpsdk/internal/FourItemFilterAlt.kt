/*
 * Accepts a list of ads only when it holds exactly four items.
 */
package com.naver.gfpsdk.internal

object FourItemFilterAlt : (List<Ad>) -> Boolean {
    override fun invoke(items: List<Ad>): Boolean {
        return items.size == 4
    }
}
