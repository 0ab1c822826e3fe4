package io.adrop.ads.interstitial

import app.ads.AdEvent
import app.ads.AdFormat
import app.ads.AdUnit
import android.app.Activity
import android.content.Context
import app.core.AdropSdk
import interstitial.InterstitialAdImpl
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import app.webview.AdWebViews

/**
 * Entry point for requesting and showing AdropInterstitialAd instance.
 *
 */
class AdropInterstitialAd {

  internal var impl : InterstitialAdImpl? = null
  val unitId: String get() = adUnit.id
  private val contextRef: WeakReference<Context>
  internal var adUnit: AdUnit

  /**
   * Set your subclass implementing this interface if you want to listen to interstitial ad events.
   */
  var interstitialAdListener: AdropInterstitialAdListener? = null

  val creativeId: String
    get() {
      // Takes the text after the last ":" and then after the first "_", or "" when there is no
      // "_". For example, "a:b_c_d" gives "b_c_d" and then "c_d".
      return impl?.requestAd?.id?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
    }

  /**
   * Returns true if the ad has loaded and is ready to display, false otherwise.
   * [show] shall be called after this method returns true.
   */
  val isLoaded: Boolean
    get() {
      return getAdropInterstitialAdImpl()?.let {
        val ad = it.requestAd
        !ad?.id.isNullOrEmpty()
      } ?: false
    }

  /**
   * Created on first use and created again after destroy() has set impl to null.
   */
  internal fun getAdropInterstitialAdImpl(): InterstitialAdImpl? {
    if (impl == null) {
      impl = InterstitialAdImpl(
        WeakReference(contextRef.get()),
        unitId,
        WeakReference(this),
      )
    }
    return impl
  }

  /**
   * Constructs a new AdropInterstitialAd object.
   *
   * @param context The target context.
   * @param unitId The ad unit identifier to request ads for.
   */

  constructor(context: Context, unitId: String) : this(WeakReference(context), unitId)

  internal constructor(
    contextRef: WeakReference<Context>,
    unitId: String,
  ) {
    this.contextRef = contextRef
    adUnit = AdUnit(unitId, AdFormat.INTERSTITIAL)
  }

  /**
   * Requests new interstitial ad when it is ready.
   */
  fun load() {
    val impl = getAdropInterstitialAdImpl() ?: return

    // The first matching case wins, so an ad that is already loaded reports a duplicated load even
    // while another load is in progress.
    val errorCode = when {
      impl.unitId.isEmpty() -> AdropErrorCode.ERROR_CODE_INVALID_UNIT
      !impl.requestAd?.id.isNullOrEmpty() -> AdropErrorCode.ERROR_CODE_AD_LOAD_DUPLICATED
      impl.isLoading -> AdropErrorCode.ERROR_CODE_AD_LOADING
      else -> null
    }
    if (errorCode != null) {
      impl.sendEvent(AdEvent.INVALID, errorCode)
      return
    }

    if (!AdropSdk.targetsValid) {
      impl.sendEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_NOT_TARGET_COUNTRY)
      return
    }

    try {
      AdropSdk.checkInitialized()
    } catch (e: Exception) {
      impl.sendEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_INITIALIZE)
      return
    }

    val sdk = AdropSdk
    sdk.launch { impl.refreshAppStatus(sdk) }

    // Inactive apps only get ads for the public test unit in production
    if (Adrop.isProduction && !AdropSdk.config.active &&
      !impl.unitId.contains("PUBLIC_TEST_UNIT_ID")
    ) {
      impl.sendEvent(AdEvent.INVALID, AdropErrorCode.ERROR_CODE_AD_INACTIVE)
      return
    }

    // Set before the fetch is launched so that a second load() reports ERROR_CODE_AD_LOADING
    // instead of starting another request.
    impl.isLoading = true
    val requestSdk = AdropSdk
    requestSdk.launch { impl.fetchAd(requestSdk) }
    requestSdk.config.fetchRemoteConfig()
  }

  /**
   * Show the interstitial with the given activity when the ad is ready.
   */
  fun show(fromActivity: Activity) {
    val impl = getAdropInterstitialAdImpl() ?: return

    val errorCode = when {
      impl.isLoading -> AdropErrorCode.ERROR_CODE_AD_LOADING
      impl.isShown -> AdropErrorCode.ERROR_CODE_AD_SHOWN
      impl.requestAd?.id.isNullOrEmpty() -> AdropErrorCode.ERROR_CODE_AD_EMPTY
      else -> null
    }
    if (errorCode != null) {
      impl.sendEvent(AdEvent.OPEN_INVALID, errorCode)
      return
    }

    try {
      impl.launchActivity(fromActivity)
      // Set only if launchActivity returns without throwing, so a failed launch leaves the ad
      // showable again.
      impl.isShown = true
    } catch (e: Exception) {
      impl.sendEvent(AdEvent.OPEN_INVALID, null)
    }
  }

  /**
   * Clears this object's references and impl's references and releases the ad's web view. A later
   * call builds a fresh impl.
   */
  fun destroy() {
    contextRef.clear()
    impl?.let {
      it.contextRef.clear()
      it.adRef.clear()
      it.requestAd?.id?.let { txId ->
        AdWebViews.destroyAsync(txId)
      }
    }
    impl = null
  }
}
