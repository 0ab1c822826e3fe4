package com.naver.gfpsdk.internal

/**
 * Runs the request and completes; any throwable is reported as a failure.
 */
abstract class SafeRequestTask<Request : Any> : AbstractStatefulLoader<Request>() {

    override fun run(request: Request) {
        // Throwable also catches Errors, so complete runs only when doLoad returns normally.
        try {
            doLoad(request)
            complete()
        } catch (e: Throwable) {
            fail(e)
        }
    }
}
