/*
 * Declares the public controller for an out-stream video ad: request and play, then resume, pause,
 * suspend, restore and finally destroy. The companion's create builds
 * OutStreamVideoPlayerControllerImpl wired to the given playback view, optional companion slot and
 * listeners.
 */
package com.naver.ads.video.player

import android.content.Context
import com.naver.ads.internal.video.OutStreamVideoPlayerControllerImpl
import com.naver.ads.video.VideoAdErrorListener
import com.naver.ads.video.VideoAdEvent
import com.naver.ads.video.VideoAdsRenderingOptions
import com.naver.ads.video.VideoAdsRequest

/**
 * 동영상 광고 재생 제어 인터페이스.
 */
interface OutStreamVideoPlayerController {

    /**
     * 광고 요청 및 재생 메서드.
     *
     * @param adsRequest 광고 요청
     */
    fun requestAndPlayAds(adsRequest: VideoAdsRequest)

    /**
     * 광고 요청 및 재생 메서드.
     *
     * @param adsRequest 광고 요청
     * @param adsRenderingOptions 광고 뷰 렌더링 옵션
     */
    fun requestAndPlayAds(adsRequest: VideoAdsRequest, adsRenderingOptions: VideoAdsRenderingOptions)

    /**
     * 재생 메서드.
     */
    fun resume()

    /**
     * 일시 정지 메서드.
     */
    fun pause()

    /**
     * 재생 정지 메서드.
     */
    fun suspend()

    /**
     * 복원 메서드.
     */
    fun restore()

    /**
     * 파괴 메서드.
     */
    fun destroy()

    companion object {

        /**
         * @param context 컨텍스트
         * @param adPlayback 광고 재생 콘텐츠
         * @param companionAdSlot 컴패니언 모듈
         * @param adErrorListener 오류 이벤트 리스너
         * @param adEventListener 광고 이벤트 리스너
         * @return [OutStreamVideoPlayerController] 구현체
         */
        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            adPlayback: OutStreamVideoAdPlayback,
            companionAdSlot: CompanionAdSlot?,
            adErrorListener: VideoAdErrorListener? = null,
            adEventListener: VideoAdEvent.VideoAdEventListener? = null
        ): OutStreamVideoPlayerController {
            // Arguments pass straight to the implementation in the same order, so a null companion
            // slot or listener is passed on unchanged.
            return OutStreamVideoPlayerControllerImpl(
                context,
                adPlayback,
                companionAdSlot,
                adErrorListener,
                adEventListener
            )
        }
    }
}
