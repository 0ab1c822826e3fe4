/*
 * String constants naming the fullscreen events for configuration change, ready to show, destroy,
 * hidden and shown.
 */
package com.naver.gfpsdk.internal.provider

object FullscreenEvent {

    const val CONFIG_CHANGE = "com.naver.gfpsdk.nda.fullscreen.config_change"
    const val READY_TO_SHOW = "com.naver.gfpsdk.nda.fullscreen.ready_to_show"
    const val DESTROY = "com.naver.gfpsdk.nda.fullscreen.destroy"
    const val HIDDEN = "com.naver.gfpsdk.nda.fullscreen.hidden"
    const val SHOWN = "com.naver.gfpsdk.nda.fullscreen.shown"
}
