package com.naver.ads.example;

import android.app.Activity;
import android.view.ViewGroup;

import com.naver.ads.video.VastRequestSource;
import com.naver.ads.video.VideoAdErrorListener;
import com.naver.ads.video.VideoAdEvent;
import com.naver.ads.video.VideoAdsRequest;
import com.naver.ads.video.player.OutStreamVideoAdPlayback;
import com.naver.ads.video.player.OutStreamVideoPlayerController;

/**
 * The out-stream video example host: what an app does to show a video ad in its screen with
 * com.naver.ads' OutStreamVideoPlayerController (the SDK's player, over ExoPlayer). Its ad server is
 * the one -Dgfp.server.url names (the stand-in gfp.server.GfpServer answers /vast).
 */
public final class OutStreamExample {
    private OutStreamExample() {
    }

    /** The app's ad tag: an ad behind one wrapper document. */
    public static String adTagUrl() {
        return System.getProperty("gfp.server.url", "http://127.0.0.1:8096") + "/vast?wrappers=1&ad=ad1";
    }

    /**
     * Shows a video ad view as the activity's content and plays the ad of the ad tag in it; the
     * listeners hear the ad's events and errors. The app passes its activity's pause and resume on
     * to the controller (suspend and restore), and destroys it with the activity.
     */
    public static OutStreamVideoPlayerController play(Activity activity, String adTagUrl,
            VideoAdEvent.VideoAdEventListener events, VideoAdErrorListener errors) {
        OutStreamVideoAdPlayback playback = new OutStreamVideoAdPlayback(activity);
        activity.setContentView(playback, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        OutStreamVideoPlayerController controller =
                OutStreamVideoPlayerController.create(activity, playback, null, errors, events);
        controller.requestAndPlayAds(new VideoAdsRequest.Builder(new VastRequestSource.UrlSource(adTagUrl)).build());
        return controller;
    }
}
