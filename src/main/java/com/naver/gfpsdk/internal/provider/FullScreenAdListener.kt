package com.naver.gfpsdk.internal.provider

import android.content.res.Configuration

/**
 * The full-screen activity's lifecycle as the adapter hears it through [PopupAdState].
 */
internal interface FullScreenAdListener {
    fun onAdReadyToStart()
    fun onAdShown()
    fun onAdHidden()
    fun onAdDestroyed()
    fun onConfigurationChanged(newConfig: Configuration?)
}
