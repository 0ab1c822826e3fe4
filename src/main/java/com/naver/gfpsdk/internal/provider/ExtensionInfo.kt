/*
 * Pairs a numeric extension type with a class name.
 */
package com.naver.gfpsdk.internal.provider

internal interface ExtensionInfo {
    val extensionType: Int
    val className: String
}
