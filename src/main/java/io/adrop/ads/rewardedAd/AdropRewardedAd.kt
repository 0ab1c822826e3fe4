/*
 * Wraps one rewarded ad unit. It holds the unit id and a RewardedResultReceiver, created on first
 * use, which carries the load flag, ad data and reward callback. load checks state, targeting and
 * initialization, then starts loading and preloading on the SDK's scope. show checks that a
 * loaded, unshown ad exists before launching the full-screen activity. destroy detaches the
 * receiver and releases the web view and player kept under the ad data id, so later calls begin
 * with a fresh receiver.
 */
package io.adrop.ads.rewardedAd

import android.app.Activity
import android.content.Context
import app.ads.AdEvent
import app.ads.AdFormat
import app.ads.AdUnit
import app.rewarded.RewardedResultReceiver
import app.rewarded.loadRewardedAd
import app.rewarded.preloadRewardedAd
import app.webview.AdWebViews
import app.core.AdropSdk
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import unnamed.PlayerReleaser

class AdropRewardedAd {
    private val contextRef: WeakReference<Context>

    internal var adUnit: AdUnit
    var rewardedAdListener: AdropRewardedAdListener? = null

    val unitId: String
        get() = this.adUnit.id

    private var adropRewardedAdImpl: RewardedResultReceiver? = null
    /**
     * The receiver is cached on first use, so load, show and destroy all act on one shared state
     * until destroy sets the field back to null.
     */
    internal fun getAdropRewardedAdImpl() =
        adropRewardedAdImpl ?: RewardedResultReceiver(WeakReference<Context>(contextRef.get()), unitId, WeakReference(this)).also {
            adropRewardedAdImpl = it
        }

    constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

    internal constructor(contextRef: WeakReference<Context>, unitId: String) {
        this.contextRef = contextRef
        this.adUnit = AdUnit(unitId, AdFormat.REWARDED)
    }

    fun destroy() {
        getAdropRewardedAdImpl()?.let { impl ->
            impl.contextRef.clear()
            impl.parentRef.clear()
            impl.rewardListener = null

            impl.adData?.id?.let { playId ->
                AdWebViews.destroyAsync(playId)
                PlayerReleaser.releaseAsync(playId)
            }
        }
        adropRewardedAdImpl = null
        contextRef.clear()
    }

    val creativeId: String
        get() {
            // Takes the text after the last ':' and then after the first '_', or empty when there
            // is no '_'; e.g. "a:b:unit_c1" gives "c1".
            return adropRewardedAdImpl?.adData?.id?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
        }

    fun isLoaded(): Boolean {
        return adropRewardedAdImpl?.adData?.id?.isNotEmpty() == true
    }

    fun load() {
        getAdropRewardedAdImpl()?.apply {
            // The checks run in order: an empty unit id is reported before a held ad, and a held
            // ad before a load in progress. Here the receiver's isLoaded flag marks a load that is
            // still running, not a finished one.
            val errorCode =
                if (unitId.isEmpty()) {
                    AdropErrorCode.ERROR_CODE_INVALID_UNIT
                } else if (adData?.id?.isNotEmpty() == true) {
                    AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
                } else if (this.isLoaded) {
                    AdropErrorCode.ERROR_CODE_AD_LOADING
                } else {
                    null
                }
            if (errorCode != null) {
                notifyEvent(AdEvent.INVALID, errorCode)
                return
            }

            val sdk = AdropSdk

            if (!sdk.targetsValid) {
                this.notifyEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
                return
            }

            try {
                sdk.checkInitialized()
            } catch (e: Exception) {
                this.notifyEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
                return
            }

            sdk.launch {
                loadRewardedAd(sdk, this@apply)
            }

            // Outside production, or for unit ids containing the public test marker, an inactive
            // config does not block preloading.
            if (Adrop.isProduction && !sdk.config.active && !this.unitId.contains("PUBLIC_TEST_UNIT_ID")) {
                this.notifyEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
                return
            }

            // Set before preloading, so a second load or an early show is rejected with
            // ERROR_CODE_AD_LOADING.
            isLoaded = true
            sdk.launch {
                preloadRewardedAd(sdk, this@apply)
            }
            sdk.config.fetchRemoteConfig()
        }
    }

    fun show(fromActivity: Activity, userDidEarnRewardHandler: (type: Int, amount: Int) -> Unit) {
        getAdropRewardedAdImpl()?.apply {
            val errorCode =
                if (this.isLoaded) {
                    AdropErrorCode.ERROR_CODE_AD_LOADING
                } else if (isShown == true) {
                    AdropErrorCode.ERROR_CODE_AD_SHOWN
                } else if (adData?.id?.isNotEmpty() != true) {
                    AdropErrorCode.ERROR_CODE_AD_EMPTY
                } else {
                    null
                }

            if (errorCode != null) {
                this.notifyEvent(AdEvent.OPEN_INVALID, errorCode)
                return
            }

            try {
                // The handler is stored before the activity starts so the reward type and amount
                // can reach it; isShown is set only if the launch did not throw.
                rewardListener = userDidEarnRewardHandler
                launchActivity(fromActivity)
                isShown = true
            } catch (e: Exception) {
                this.notifyEvent(AdEvent.OPEN_INVALID, null)
                return
            }
        }
    }
}
