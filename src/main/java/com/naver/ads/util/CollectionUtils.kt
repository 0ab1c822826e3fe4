package com.naver.ads.util

object CollectionUtils {

    /** The non-blank strings of all [collections], in order. */
    @JvmStatic
    fun toNotBlankStringList(vararg collections: Collection<String?>?): List<String> =
        collections.flatMap { it.orEmpty() }.filterNotNull().filter { it.isNotBlank() }
}
