/*
 * Enumerates four feedback states: IDLE, CONFIRM, FEEDBACK and BLOCKED.
 */
package com.naver.gfpsdk.internal.provider

internal enum class FeedbackState {
    IDLE,
    CONFIRM,
    FEEDBACK,
    BLOCKED
}
