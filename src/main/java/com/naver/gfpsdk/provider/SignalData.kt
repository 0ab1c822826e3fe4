package com.naver.gfpsdk.provider

import android.content.Context
import com.naver.gfpsdk.internal.InitializationResponse

/**
 * Signal data for TPS (third party services)
 *
 * @property context Context This context must be an activity context.
 * @property provider Provider.
 */
internal data class SignalData(
    val context: Context,
    val provider: InitializationResponse.Provider
)
