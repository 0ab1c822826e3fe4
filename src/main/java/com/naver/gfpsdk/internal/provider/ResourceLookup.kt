/*
 * Looks up ad assets by string key, each getter returning its own nullable resource type, and
 * releases the lookup through destroy.
 */
package com.naver.gfpsdk.internal.provider

internal interface ResourceLookup {
    fun getTextAsset(key: String): MarkupResource?
    fun getVideoAsset(key: String): LabelResource?
    fun getMediaAsset(key: String): SlotTrackingInfo?
    fun getImageAsset(key: String): ResolvedAdImage?

    fun destroy()
    fun getDataAsset(key: String): VideoResource?
}
