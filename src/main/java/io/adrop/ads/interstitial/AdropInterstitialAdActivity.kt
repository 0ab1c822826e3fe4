/*
 * Full-screen activity that shows an interstitial web view already cached under the transaction id
 * from the launching intent, and reports show, open, URL-click, close and failure actions to the
 * launcher through a ResultReceiver carried in the same intent. onCreate runs setup, and any
 * exception there sends a fail action and finishes. onPause and onResume keep a foreground
 * timestamp in activity preferences, so onBackPressed can measure on-screen time without the time
 * spent in background. Both close paths send the close action, finish, and then destroy the cached
 * web view for txId.
 */
package io.adrop.ads.interstitial

import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.interstitial.InterstitialAdView
import io.adrop.ads.R
import app.webview.AdWebViews

class AdropInterstitialAdActivity : AppCompatActivity() {
  private var container : FrameLayout? = null

  private var txId : String = ""
  private var resultReceiver: ResultReceiver? = null

  private fun setup(savedInstanceState: Bundle?) {
    // Locks the screen to the orientation at launch; any value other than landscape, including
    // undefined, maps to portrait.
    val orientation = resources.configuration.orientation
    val defaultOrientation = when (orientation) {
      Configuration.ORIENTATION_PORTRAIT -> {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      }

      Configuration.ORIENTATION_LANDSCAPE -> {
        ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
      }

      else -> {
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
      }
    }
    requestedOrientation = defaultOrientation

    setContentView(R.layout.activity_adrop_interstitial_ad)

    container = findViewById(R.id.interstitial_container)

    // The typed getParcelableExtra exists only from API 33 (TIRAMISU); older releases need the
    // deprecated untyped form.
    resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      intent.getParcelableExtra(RESULT_RECEIVER_KEY, ResultReceiver::class.java)
    } else {
      @Suppress("DEPRECATION")
      intent.getParcelableExtra<ResultReceiver>(RESULT_RECEIVER_KEY)
    }

    intent.extras?.let { extras ->
      extras.getString(UNIT_ID_KEY)
      // A missing extra leaves txId as "", and the web view lookup below then uses that key.
      txId = extras.getString(TX_ID_KEY) ?: ""
    }

    // A cached view of another type makes this cast throw, and the catch in onCreate then reports
    // a fail action; a null result leaves the container empty.
    val webView = AdWebViews.getWebView(txId) as InterstitialAdView?
    if (webView != null) {
      container?.addView(webView)
      webView.setOnClickRequestedListener { url -> sendOpenUrl(url) }
      webView.setOnCloseRequestedListener { close() }
    }

    // Skipped when the activity is recreated, so the launcher does not get show and open twice and
    // the timestamps survive.
    if (savedInstanceState == null) {
      // Send onShow and onOpen events
      resultReceiver?.send(
        RESULT_RECEIVER_CODE,
        Bundle().apply {
          putInt(
            RESULT_RECEIVER_ACTION_KEY,
            RESULT_RECEIVER_ACTION_ON_SHOW
          )
        }
      )
      resultReceiver?.send(
        RESULT_RECEIVER_CODE,
        Bundle().apply {
          putInt(
            RESULT_RECEIVER_ACTION_KEY,
            RESULT_RECEIVER_ACTION_ON_OPEN
          )
        }
      )

      // With both keys cleared, the first onResume reads 0 for each and stores exactly now as the
      // foreground start.
      with(getPreferences(Context.MODE_PRIVATE).edit()) {
        remove("interstitial_activity_foreground")
        remove("interstitial_activity_background")
        commit()
      }
    }
  }

  fun sendOpenUrl(url: String) {
    resultReceiver?.send(
      RESULT_RECEIVER_CODE,
      Bundle().apply {
        putInt(
          RESULT_RECEIVER_ACTION_KEY,
          RESULT_RECEIVER_ACTION_OPEN_URL
        )
        putString(
          RESULT_RECEIVER_OPEN_URL_KEY,
          url,
        )
      }
    )
  }

  fun close() {
    // Send onClose event
    resultReceiver?.send(
      RESULT_RECEIVER_CODE,
      Bundle().apply {
        putInt(
          RESULT_RECEIVER_ACTION_KEY,
          RESULT_RECEIVER_ACTION_ON_CLOSE
        )
      }
    )
    finish()
    AdWebViews.destroyAsync(txId)
  }

  override fun onBackPressed() {
    // Ignore Back button press for the first 30 seconds of viewing the ad, unless the ad view is gone
    val webView = AdWebViews.getWebView(txId)
    val now = System.currentTimeMillis()
    // If no start was ever stored, defaulting to now gives diff 0, so Back is ignored while the
    // view exists.
    val initialViewTime =
      getPreferences(Context.MODE_PRIVATE).getLong(
        "interstitial_activity_foreground",
        now
      )
    val diff = now - initialViewTime

    // Example: the start is stored at 100000 and Back is pressed at 110000, so diff is 10000,
    // below 30000, and the press is ignored.
    if (diff < 30_000L && webView != null) {
      // Ignore Back Button Press
      return
    }

    // Send onClose event
    resultReceiver?.send(
      RESULT_RECEIVER_CODE,
      Bundle().apply {
        putInt(
          RESULT_RECEIVER_ACTION_KEY,
          RESULT_RECEIVER_ACTION_ON_CLOSE
        )
      }
    )
    finish()
    AdWebViews.destroyAsync(txId)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // If setup fails before resultReceiver is read, the receiver is still null and no fail action
    // reaches the launcher.
    try {
      setup(savedInstanceState)
    } catch(e: Exception) {
      // Send onFail event
      resultReceiver?.send(
        RESULT_RECEIVER_CODE,
        Bundle().apply {
          putInt(
            RESULT_RECEIVER_ACTION_KEY,
            RESULT_RECEIVER_ACTION_ON_FAIL
          )
        }
      )
      finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    resultReceiver = null
    container?.removeAllViews()
  }

  override fun onPause() {
    super.onPause()

    with(getPreferences(Context.MODE_PRIVATE).edit()) {
      putLong("interstitial_activity_background", System.currentTimeMillis())
      commit()
    }
  }

  override fun onResume() {
    super.onResume()

    val now = System.currentTimeMillis()
    val foreground = getPreferences(Context.MODE_PRIVATE).getLong("interstitial_activity_foreground", 0)
    val background = getPreferences(Context.MODE_PRIVATE).getLong("interstitial_activity_background", 0)

    // Shift the foreground start by the time spent in background
    with(getPreferences(Context.MODE_PRIVATE).edit()) {
      // Example: start 1000, paused at 5000, resumed at 9000 gives 9000 - (5000 - 1000) = 5000, so
      // at 9000 the counted time is 4000, the time actually on screen.
      putLong("interstitial_activity_foreground", now - (background - foreground))
      remove("interstitial_activity_background")
      commit()
    }
  }

  /**
   * Each send uses result code 1002 and carries one action code under RESULT_RECEIVER_ACTION_KEY;
   * only the open-URL action adds the URL under RESULT_RECEIVER_OPEN_URL_KEY.
   */
  companion object {
    const val NO_ACTION: Int = 0
    const val TX_ID_KEY = "interstitial_tx_id"
    const val UNIT_ID_KEY = "interstitial_unit_id"
    const val RESULT_RECEIVER_KEY = "interstitial_result_receiver"
    const val RESULT_RECEIVER_CODE = 1002
    const val RESULT_RECEIVER_ACTION_KEY = "Adrop_Interstitial_Action"
    const val RESULT_RECEIVER_OPEN_URL_KEY = "Adrop_Interstitial_Open_Url"
    const val RESULT_RECEIVER_ACTION_ON_OPEN = 2000
    const val RESULT_RECEIVER_ACTION_OPEN_URL = 2001
    const val RESULT_RECEIVER_ACTION_ON_CLOSE = 2002
    const val RESULT_RECEIVER_ACTION_ON_SHOW = 2003
    const val RESULT_RECEIVER_ACTION_ON_FAIL = 2004
  }
}
