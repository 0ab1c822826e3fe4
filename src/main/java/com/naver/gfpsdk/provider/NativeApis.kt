package com.naver.gfpsdk.provider

import android.view.View
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.GfpNativeSimpleAdView

/** A loaded native ad as its adapter hands it on; Callback is how the ad reports to its adapter. */
interface NativeNormalApi {
    /** Binds the ad to the host's view: its texts into the host's text views, its media and ad choices. */
    fun trackView(adView: GfpNativeAdView)

    fun untrackView()

    interface Callback {
        fun onPrepared(api: NativeNormalApi)
        fun onApiError(error: GfpError)
        fun onStartTrackingView()
        fun onTrackViewSuccess(view: View)
        fun onUntrackView()
    }
}

/** A loaded native simple ad as its adapter hands it on; Callback is how the ad reports to its adapter. */
interface NativeSimpleApi {
    /** Draws the ad in the host's view. */
    fun trackView(adView: GfpNativeSimpleAdView)

    fun untrackView()

    interface Callback {
        fun onPrepared(api: NativeSimpleApi)
        fun onApiError(error: GfpError)
        fun onStartTrackingView()
        fun onTrackViewSuccess(view: View)
        fun onUntrackView()
    }
}
