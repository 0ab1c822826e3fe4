/*
 * Holds a banner ad view inside a FrameLayout and forwards loading, impression timing and cleanup
 * to it. Either constructor stores the unit id and builds the inner host, registering it with the
 * SDK visibility tracker. If building fails, the host stays unset and the host getter returns
 * null. load reports an invalid unit or an internal error through the listener before it asks the
 * host to load. destroy stops the impression timer, unregisters the host from the tracker and
 * destroys it.
 */
package io.adrop.ads.banner

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import app.ads.AdFormat
import app.ads.AdUnit
import banner.impl.AdropBannerView
import banner.ImpressionTimerTask
import banner.impl.ImpressionVisibilityListener
import app.core.AdropSdk
import io.adrop.ads.R
import io.adrop.ads.model.AdropErrorCode
import java.lang.ref.WeakReference
import java.util.Timer

class AdropBanner : FrameLayout {
    internal lateinit var _host: AdropBannerView
    private lateinit var adUnit: AdUnit
    var refreshWhenClicked: Boolean = true
    var _impressionTimer: Timer? = null
    var listener: AdropBannerListener? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.adrop_banner, 0, 0)
        // A missing unit id attribute becomes an empty string, which load later rejects as an
        // invalid unit.
        val unitId: String = typedArray.getString(R.styleable.adrop_banner_adrop_unit_id) ?: ""
        typedArray.recycle()
        createHost(context, unitId, attrs)
    }

    constructor(context: Context, unitId: String) : super(context) {
        createHost(context, unitId, null)
    }

    /**
     * Reading the lateinit field before it is assigned throws. The exception is caught here, so
     * callers get null instead.
     */
    internal val host: AdropBannerView? get() {
        return try {
            this._host
        } catch (e: Exception) { null }
    }

    fun createHost(context: Context, unitId: String, attributes: AttributeSet?) {
        // The unit id is set before the host is built, so adUnit exists for load and creativeId
        // even when host creation fails.
        this.unitId = unitId
        try {
            _host = AdropBannerView(context, attributes, WeakReference(this))
            val sdk = AdropSdk
            sdk.visibilityTracker.track(
                _host,
                ImpressionVisibilityListener(this)
            )
            addView(_host, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        } catch (e: Exception) { }
    }

    internal fun startImpressionTimer() {
        // Only one impression timer exists at a time. Its task fires once after 500 ms, and a new
        // timer can start only after stopImpressionTimer clears the field.
        if (_impressionTimer == null) {
            _impressionTimer = Timer().also { it.schedule(ImpressionTimerTask(this), 500) }
        }
    }

    internal fun stopImpressionTimer() {
        _impressionTimer?.cancel()
        _impressionTimer = null
    }

    override fun onDetachedFromWindow() {
        val cxt = context
        // The host saves to a cache only when an Activity is being recreated, for example on
        // rotation.
        if (cxt is Activity && cxt.isChangingConfigurations) {
            host?.saveToCache()
        }
        super.onDetachedFromWindow()
    }

    fun destroy() {
        stopImpressionTimer()
        host?.let { host ->
            val registry = AdropSdk.visibilityTracker
            // Removing the tracker entry, clearing its listener and then running its command on
            // its executor unregisters the host before it is destroyed.
            val entry = registry.trackedViews.remove(host)
            if (entry != null) {
                entry.listener = null
                val queue = entry.executor
                val command = entry.command
                queue.execute(command)
            }
            host.destroy()
        }
        removeAllViews()
    }

    /** Getter / Setter of unit id. */
    var unitId: String
        get() = adUnit.id
        set(value) {
            adUnit = AdUnit(value, AdFormat.BANNER)
        }

    /** Load an Adrop Banner */
    fun load() {
        // The empty unit id is checked first, so it gives the invalid-unit error even when the
        // host is also missing.
        if (adUnit.id.isEmpty()) {
            listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INVALID_UNIT)
            return
        }
        if (host == null) {
            listener?.onAdFailedToReceive(this, AdropErrorCode.ERROR_CODE_INTERNAL)
            return
        }
        host?.loadAd()
    }

    /** Get the current active creative id. */
    val creativeId: String get() {
        // Returns an empty string when no host was created.
        return host?.creativeId ?: ""
    }
}
