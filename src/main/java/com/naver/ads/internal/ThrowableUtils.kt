/*
 * Helpers that turn a throwable into text and test whether stack frames come from given package
 * prefixes. The prefix tests always add PACKAGE_PREFIX to the caller's list. hasPrefixedFrame
 * checks a throwable and its causes, and hasPrefixedThreadFrame checks a thread's current stack.
 */
package com.naver.ads.internal

import java.io.PrintWriter
import java.io.StringWriter

const val PACKAGE_PREFIX = "com.naver.ads."

fun Throwable.causeToString(): String? {
    return this.cause?.toString()
}

fun Throwable.stackTraceToString(): String {
    val stringWriter = StringWriter()
    printStackTrace(PrintWriter(stringWriter))
    return stringWriter.toString()
}

fun Throwable?.hasPrefixedFrame(prefixes: Collection<String>): Boolean {
    var current = this
    var previous: Throwable? = null

    // Walks the cause chain, stopping when a throwable repeats as its own cause.
    while (current != null && current != previous) {
        for (element in current.stackTrace) {
            if (element.className.startsWithAnyPrefix(prefixes)) {
                return true
            }
        }
        previous = current
        current = current.cause
    }
    return false
}

fun Thread?.hasPrefixedThreadFrame(prefixes: Collection<String>): Boolean {
    if (this == null) return false

    // The stack is read at call time, and a null thread gives false.
    return this.stackTrace?.any { element ->
        element.className.startsWithAnyPrefix(prefixes)
    } ?: false
}

fun String.startsWithAnyPrefix(prefixes: Collection<String>): Boolean {
    // An empty prefixes list still matches, so "com.naver.ads.Foo" returns true with no prefixes
    // given.
    val allPrefixes = listOf(PACKAGE_PREFIX) + prefixes
    return allPrefixes.any { prefix -> this.startsWith(prefix) }
}
