/*
 * Looks up ad assets by string key, each getter returning its own nullable resource type, and
 * releases the lookup through destroy.
 */
package com.naver.gfpsdk.internal.provider

internal interface ResourceLookup {
    fun getResource(key: String): MarkupResource?
    fun getDataResource(key: String): LabelResource?
    fun getImageResource(key: String): SlotTrackingInfo?
    fun getTextResource(key: String): ResolvedAdImage?

    fun destroy()
    fun getVideoResource(key: String): VideoResource?
}
