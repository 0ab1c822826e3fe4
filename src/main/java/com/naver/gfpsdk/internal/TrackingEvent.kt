/*
 * Lists ad tracking events, each with the key it is reported under and whether it fires only once,
 * plus a `triggered` flag per constant.
 */
package com.naver.gfpsdk.internal

internal enum class TrackingEvent(override val key: String, override val isOneTime: Boolean) :
    EventTracker.EventTrackerType {
    ACK_IMPRESSION("ackImpressions", true),
    CLICKED("clicks", false),
    COMPLETED("completions", true),
    MUTED("mute", true),
    ATTACHED("attached", true),
    RENDERED_IMPRESSION("renderedImpressions", true),
    VIEWABLE_IMPRESSION("viewableImpressions", true),
    LOAD_ERROR("loadErrors", true),
    START_ERROR("startErrors", false),
    LAZY_RENDER_MEDIA_FAILED("lazyRenderMediaFailed", true),
    CLOSED("close", true),
    V_IMP_1PX("vimp1px", true),
    V_IMP_100("vimp100", true),
    V_IMP_100P("vimp100p", true),
    BOUNCE("bounce", false)
    ;

    /**
     * Each enum constant is a single instance, so this flag is shared by every user of that
     * constant in the process; only code inside the enum can set it.
     */
    final override var triggered: Boolean = false
        private set
}
