package com.naver.gfpsdk.provider

import android.content.Context

/** A provider that bids: its signals go with the ad call (the aap parameter). */
abstract class RtbProviderConfiguration : ProviderConfiguration() {
    /** The provider's bidding signals for the next ad call, null when it has none. */
    abstract fun getSignals(context: Context): String?
}
