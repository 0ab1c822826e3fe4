package app.rewarded

import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.ads.AdEvent
import app.core.AdropSdk
import app.graphql.RequestAd
import app.graphql.RequestAdQuery
import app.network.ApiRepository
import app.webview.AdWebViews
import unnamed.PlayerReleaser

/** The try report of a rewarded load. */
internal suspend fun loadRewardedAd(sdk: AdropSdk, receiver: RewardedResultReceiver) {
    sdk.api.sendEvent(AdEvent.AD_TRY, "AD_TRY", receiver.unitId)
}

/**
 * Requests the unit's ad and readies it on the main thread: the video of the creative's
 * `<source src>` in an ExoPlayer held by a PlayerView (PlayerReleaser) and the creative in a
 * RewardedWebView (AdWebViews), both under the ad's id. Ends the load (isLoaded) with VALID or
 * INVALID.
 */
internal suspend fun preloadRewardedAd(sdk: AdropSdk, receiver: RewardedResultReceiver) {
    val api = sdk.api.api
    val result = api.executeCall(api.client.query(RequestAdQuery(ApiRepository.buildInput(receiver.unitId))))
    val adData = result.response?.data?.requestAd
    if (result.errorCode == null && adData?.creative != null) {
        sdk.mainExecutor.execute { prepareRewardedAd(receiver, adData) }
    } else {
        receiver.isLoaded = false
        receiver.notifyEvent(AdEvent.INVALID, result.errorCode)
    }
}

private fun prepareRewardedAd(receiver: RewardedResultReceiver, adData: RequestAd) {
    val context = receiver.contextRef.get()
    if (context == null) {
        receiver.isLoaded = false
        return
    }
    val video = Regex("<source\\s+src=\"([^\"]+)\"").find(adData.creative ?: "")?.groupValues?.get(1)
    val player = ExoPlayer.Builder(context).build()
    video?.let {
        player.setMediaItem(MediaItem.fromUri(it))
        player.prepare()
    }
    PlayerReleaser.playerViews[adData.id] = PlayerView(context).apply {
        useController = false
        this.player = player
    }
    AdWebViews.loadHtml(adData.id, RewardedWebView(context, null), adData.creative) { errorCode ->
        receiver.isLoaded = false
        when {
            !RewardedResultReceiver.hasContext(receiver, adData) -> PlayerReleaser.releaseAsync(adData.id)
            errorCode == null -> {
                receiver.adData = adData
                receiver.notifyEvent(AdEvent.VALID, null)
            }
            else -> {
                AdWebViews.destroyAsync(adData.id)
                PlayerReleaser.releaseAsync(adData.id)
                receiver.notifyEvent(AdEvent.INVALID, errorCode)
            }
        }
    }
}
