package com.naver.ads.util

import android.content.Context

/** Opens an ad's click-through; answers whether it was handled. */
fun interface ClickHandler {
    fun handleClick(context: Context, vararg uris: String): Boolean
}
