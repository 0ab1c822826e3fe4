package com.naver.gfpsdk

import android.content.Context

/** The style an ad is drawn in: its background colour in the given context, or null for none. */
interface AdStyleOption {
    fun getBackgroundColor(context: Context): Int?
}
