package com.naver.ads

/**
 * How an SDK's crashes would be reported (its token, version, the packages that are its own, extra
 * fields). The reporter itself (internal/NeloReporter) stays out of the build, so these options are
 * only kept.
 */
data class NeloReportOptions(
    val neloTextToken: String,
    val projectVersion: String,
    val basePackages: Set<String>,
    val extras: Map<String, String>
)
