/*
 * Represents a failed native ad resolve as an exception that carries an error subtype and an
 * optional resolve result. The two public constructors always set the subtype to
 * GFP_FAILED_TO_RESOLVE and take either a message or a cause. The internal constructors let the
 * caller choose the subtype.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.gfpsdk.provider.NativeAdResolveResult

internal class NativeAdResolveException : Exception {

    val errorSubType: String
    /**
     * Null whenever the exception is built from a subtype alone, or when the caller passes null.
     */
    val resolveResult: NativeAdResolveResult?

    constructor(
        resolveResult: NativeAdResolveResult?,
        message: String?,
    ) : super(message) {
        this.errorSubType = "GFP_FAILED_TO_RESOLVE"
        this.resolveResult = resolveResult
    }

    constructor(
        resolveResult: NativeAdResolveResult?,
        cause: Throwable?,
    ) : super(cause) {
        this.errorSubType = "GFP_FAILED_TO_RESOLVE"
        this.resolveResult = resolveResult
    }

    internal constructor(errorSubType: String, cause: Throwable?) : super(cause) {
        this.errorSubType = errorSubType
        this.resolveResult = null
    }

    internal constructor(errorSubType: String, message: String?) : super(message) {
        this.errorSubType = errorSubType
        this.resolveResult = null
    }

    internal constructor(
        errorSubType: String,
        resolveResult: NativeAdResolveResult?,
        cause: Throwable?,
    ) : super(cause) {
        this.errorSubType = errorSubType
        this.resolveResult = resolveResult
    }

    internal constructor(
        errorSubType: String,
        resolveResult: NativeAdResolveResult?,
        message: String?,
    ) : super(message) {
        this.errorSubType = errorSubType
        this.resolveResult = resolveResult
    }
}
