/*
 * Gathers the string keys that name native ad fields, such as advertiser, title, images, video,
 * icon and call to action, as compile-time constants so every caller uses the same spelling.
 */
package com.naver.gfpsdk.internal

internal object NativeAdFieldNames {
    const val ADVERTISER = "advertiser"
    const val TITLE = "title"
    const val BODY = "body"
    const val MAIN_IMAGE = "main_image"
    const val MAIN_BLUR_IMAGE = "main_blur_image"
    const val MAIN_VIDEO = "main_video"
    const val MAIN_VIDEO_THUMBNAIL_IMAGE = "main_video_thumbnail_image"
    const val MAIN_BLUR_VIDEO_THUMBNAIL_IMAGE = "main_blur_video_thumbnail_image"
    const val ICON = "icon"
    const val CALL_TO_ACTION = "call_to_action"
    const val NOTICE = "notice"
    const val SOCIAL_CONTEXT = "social_context"
    const val MAIN_MARKUP = "main_markup"
    const val SLOT_IMPRESSION_PIXEL = "slot_impression_1px"
}
