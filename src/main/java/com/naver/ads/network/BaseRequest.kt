/*
 * Gives Request implementations the cancellation token passed to the constructor.
 */
package com.naver.ads.network

import com.naver.ads.deferred.CancellationToken

abstract class BaseRequest(override val cancellationToken: CancellationToken?) : Request
