package com.naver.ads.inspector

/** Takes the SDK's breadcrumbs. */
fun interface EventHub {
    fun addBreadcrumb(breadcrumb: EventBreadcrumb)
}
