/*
 * Holds an OMID verification vendor key, its parameters and a script URL parsed at construction. A
 * malformed URL makes construction fail with InvalidParameterException, which carries the parse
 * message.
 */
package com.naver.gfpsdk.internal

import java.net.MalformedURLException
import java.net.URL
import java.security.InvalidParameterException

internal class OmidVerificationResource(
    val vendorKey: String,
    val verificationParameters: String,
    mJavaScriptResourceUrl: String
) {
    val javaScriptResourceUrl: URL
    init {
        try {
            javaScriptResourceUrl = URL(mJavaScriptResourceUrl)
        } catch (e: MalformedURLException) {
            throw InvalidParameterException("Not ready to read omid verification script - " + e.message)
        }
    }
}
