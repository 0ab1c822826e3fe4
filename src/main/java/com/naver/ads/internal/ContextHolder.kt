package com.naver.ads.internal

import android.content.Context
import com.naver.ads.network.NetworkTypeChangeDetector
import com.naver.ads.persistence.NasConsentFlags

/** The application context the SDK's stores read from, given at the SDK's start. */
internal object ContextHolder {

    @Volatile
    var applicationContext: Context? = null
        private set

    /** Holds [context]'s application context and starts what reads from it. */
    @JvmStatic
    fun initialize(context: Context) {
        val appContext = context.applicationContext ?: context
        applicationContext = appContext
        NasConsentFlags.initialize(appContext)
        NetworkTypeChangeDetector.initialize(appContext)
    }
}
