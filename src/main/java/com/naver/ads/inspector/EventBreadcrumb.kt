package com.naver.ads.inspector

/** One step the SDK records on its way, for a later report. */
data class EventBreadcrumb(
    val type: String,
    val category: String,
    val data: Map<String, Any?>,
    val message: String = "",
)
