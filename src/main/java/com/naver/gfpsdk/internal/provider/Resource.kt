/*
 * Common contract for resources identified by a string key.
 */
package com.naver.gfpsdk.internal.provider

internal interface Resource {
    val key: String
}
