/*
 * Turns the body of a video schedule request, run through BaseCaller with an optional cancellation
 * token and tags, into a VideoScheduleResponse parsed from JSON.
 */
package com.naver.gfpsdk.internal

import com.naver.ads.deferred.CancellationToken
import com.naver.ads.network.BaseCaller
import com.naver.gfpsdk.VideoScheduleResponse
import org.json.JSONException
import org.json.JSONObject

internal class VideoScheduleCaller(
    requestFactory: VideoScheduleRequest.RequestFactory,
    cancellationToken: CancellationToken?,
    tags: Map<Any?, Any?>
) :
    BaseCaller<VideoScheduleResponse>(requestFactory, cancellationToken, tags) {

    /**
     * Malformed JSON throws JSONException, and the parsed result is returned as it is, with no
     * null assertion.
     */
    @Throws(JSONException::class)
    override fun unmarshalResponseBody(body: String): VideoScheduleResponse =
        VideoScheduleResponse.createFromJSONObject(JSONObject(body))
}
