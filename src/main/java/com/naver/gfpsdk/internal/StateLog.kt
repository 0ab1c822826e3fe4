package com.naver.gfpsdk.internal

import com.naver.gfpsdk.GfpError

/** The state log of an adapter: what happened, in which adapter, and the error if any. */
object StateLog {
    data class StateLogEntry(
        val event: String,
        val adapterName: String,
        val error: GfpError?,
    )

    @JvmStatic
    fun createEntry(event: String, adapterName: String) = StateLogEntry(event, adapterName, null)

    @JvmStatic
    fun createErrorEntry(event: String, adapterName: String, error: GfpError) = StateLogEntry(event, adapterName, error)
}
