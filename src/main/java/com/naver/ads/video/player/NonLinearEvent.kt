/*
 * Represents the events that can occur on a non-linear ad, each bound to the ResolvedNonLinear it
 * concerns and exposed through VastEventProvider. Because the class is sealed, a when over its
 * subclasses is exhaustive.
 */
package com.naver.ads.video.player

import com.naver.ads.video.VideoAdErrorCode
import com.naver.ads.video.vast.ResolvedNonLinear

internal sealed class NonLinearEvent(val resolvedNonLinear: ResolvedNonLinear) : VastEventProvider {

    class Click(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    class CreativeView(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    class AcceptInvitation(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    class AdExpand(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    class AdCollapse(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    class Minimize(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    class Close(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    class OverlayViewDuration(resolvedNonLinear: ResolvedNonLinear) : NonLinearEvent(resolvedNonLinear)

    /**
     * Only the error event carries extra data: the VideoAdErrorCode describing the failure.
     */
    class Error(
        resolvedNonLinear: ResolvedNonLinear,
        val errorCode: VideoAdErrorCode
    ) : NonLinearEvent(resolvedNonLinear)
}
