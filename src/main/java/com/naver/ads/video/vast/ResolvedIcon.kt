package com.naver.ads.video.vast

import android.os.Parcelable

/** An icon of a linear creative (e.g. the AdChoices one); [duration] and [offset] are milliseconds. */
interface ResolvedIcon : ResourcesProvider, Parcelable {
    val program: String?
    val width: Int
    val height: Int
    val xPosition: String?
    val yPosition: String?
    val duration: Long
    val offset: Long
    val apiFramework: String?
    val clickThroughUrlTemplate: String?
    val clickTrackingUrlTemplates: List<String>
    val customClickUrlTemplates: List<String>
    val impressionUrlTemplates: List<String>
}
