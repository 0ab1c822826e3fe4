package com.naver.gfpsdk.internal

internal abstract class SafeRequestTask2<Request> : AbstractStatefulLoader<Request>() {

    // Any throwable raised while loading is reported as a failure instead of propagating.
    override fun initialize(request: Request) {
        try {
            doLoad(request)
        } catch (throwable: Throwable) {
            // Catching Throwable sends Errors to fail() as well as exceptions.
            fail(throwable)
        }
    }
}
