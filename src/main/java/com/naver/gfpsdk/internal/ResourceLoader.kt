/*
 * Loads all images and parses all VAST video requests of a ResourceRequest, then reports one
 * result to a ResourceCallback. Each resolved value is stored under its "tag" extra and reported
 * to a MultiTaskHandler built with taskCount, through taskCompleted or taskFailed. The handler's
 * onAllTasksCompleted forwards the collected maps, and onCompletedByError forwards an
 * IllegalStateException carrying the message.
 */
package com.naver.gfpsdk.internal

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.enqueue
import com.naver.ads.image.ImageRequest
import com.naver.ads.util.MultiTaskHandler
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.VastParser
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.raw.Extension
import com.naver.gfpsdk.ResolvedImage
import kotlin.jvm.JvmStatic

internal object ResourceLoader {
    
    @JvmStatic
    fun load(resourceRequest: ResourceRequest, callback: ResourceCallback) {
        val taskCount = resourceRequest.taskCount
        // With nothing to load, no handler is built and the callback gets empty maps immediately,
        // on the calling thread.
        if (taskCount <= 0) {
            callback.onResponse(resourceRequest, ResourceResponse(emptyMap(), emptyMap()))
            return
        }

        // Both maps are keyed by each request's tag, and a repeated tag overwrites the earlier
        // entry. These same map instances are passed to ResourceResponse once all tasks finish.
        val images = mutableMapOf<String, ResolvedImage>()
        val vasts = mutableMapOf<String, ResolvedVast>()

        // Each image or VAST outcome below calls taskCompleted or taskFailed. The handler, created
        // with taskCount, decides which of these two overrides to call.
        val handler: MultiTaskHandler = object : MultiTaskHandler(taskCount) {
            override fun onAllTasksCompleted() {
                callback.onResponse(resourceRequest, ResourceResponse(images, vasts))
            }

            override fun onCompletedByError(errorMessage: String) {
                callback.onFailure(resourceRequest, IllegalStateException(errorMessage))
            }
        }

        val imageRequests = resourceRequest.imageRequests
        if (imageRequests.isNotEmpty()) {
            imageRequests.enqueue(object : ImageCallback {
                override fun onFailure(request: ImageRequest, e: Exception) {
                    handler.taskFailed(e.message ?: "Failed to request image.")
                }

                override fun onResponse(request: ImageRequest, response: Bitmap) {
                    // A missing tag counts as a failure even though the image loaded, because the
                    // result could not be keyed.
                    val tag = request.extra?.getString("tag")
                    if (tag != null) {
                        // System Resources set the drawable's density from the system
                        // configuration. Width and height are the bitmap's pixel size.
                        images[tag] = ResolvedImage(
                            drawable = BitmapDrawable(Resources.getSystem(), response),
                            uri = request.uri,
                            densityFactor = request.densityFactor,
                            width = response.width,
                            height = response.height
                        )
                        handler.taskCompleted()
                    } else  {
                        handler.taskFailed("Tag is required.")
                    }
                }
            })
        }

        val videoAdsRequests = resourceRequest.requests
        if (videoAdsRequests.isNotEmpty()) {
            for (videoAdsRequest in videoAdsRequests) {
                val source = videoAdsRequest.source
                // Only VAST sources can be parsed here. Any other source reports one failure right
                // away, without starting a parse.
                if (source is VastRequestSource) {
                    VastParser.create()
                        .parse(source, videoAdsRequest, object : VastParserListener {
                            override fun onParsedResolvedVast(resolvedVast: ResolvedVast) {
                                val tag = videoAdsRequest.extra?.getString("tag")
                                if (tag != null) {
                                    vasts[tag] = resolvedVast
                                    handler.taskCompleted()
                                } else  {
                                    handler.taskFailed("Tag is required.")
                                }
                            }

                            override fun onFailedToParse(error: VideoAdLoadError, extensions: List<Extension>) {
                                handler.taskFailed(error.message ?: "Failed to parse ResolvedVast.")
                            }
                        })
                } else {
                    handler.taskFailed("Source is not instance of VastRequestSource.")
                }
            }
        }
    }

}
