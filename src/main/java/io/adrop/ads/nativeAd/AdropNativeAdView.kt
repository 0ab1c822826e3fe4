/*
 * Binds an AdropNativeAd to views the app supplies and turns touches on them into click reports
 * and page launches. The app first registers views through the public setters, which check types
 * and keep optional click listeners. It then calls setNativeAd, which loads images, installs touch
 * listeners, moves the ad's loader into the media view and starts visibility tracking. Every
 * installed touch listener goes through the companion helpers, which count a click only when the
 * finger is released inside the touched view's bounds. destroy stops tracking and drops the held
 * views and listeners.
 */
package io.adrop.ads.nativeAd

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.nativead.NativeAdVisibilityListener
import app.core.AdropSdk
import app.view.VisibilityTracker
import util.ImageLoader
import util.UrlLauncher
import logging.Logger

class AdropNativeAdView (context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var iconView: View? = null
    private var headLineView: View? = null
    private var mediaView: AdropMediaView? = null
    private var advertiserView: View? = null
    private var callToActionView: View? = null
    private var iconClickListener: OnClickListener? = null
    private var headLineClickListener: OnClickListener? = null
    private var advertiserClickListener: OnClickListener? = null
    /**
     * Read only inside setNativeAd and setMedia, so it must be set before setNativeAd is called.
     * When true, the whole container opens the destination and the loader gets
     * setPreventClick(true).
     */
    var isEntireClick: Boolean = false
    private val logger: Logger = Logger(AdropNativeAdView::class.java)
    private var profileNameView: View? = null
    private var profileLogoView: View? = null
    private var profileNameClickListener: OnClickListener? = null
    private var profileLogoClickListener: OnClickListener? = null
    /**
     * Does nothing unless setAdvertiserView stored a TextView earlier, because advertiserView
     * stays null otherwise.
     */
    private fun setAdvertiser(adropNativeAd: AdropNativeAd) {
        advertiserView?.setOnTouchListener { view, motionEvent ->
            onAdvertiserTouch(this@AdropNativeAdView, adropNativeAd, view, motionEvent)
        }
    }

    /**
     * The listener is stored even when the view is rejected. It is consulted only from a touch on
     * the stored advertiser view.
     */
    fun setAdvertiserView(view: View, listener: OnClickListener? = null) {
        if (view is TextView) {
            advertiserView = view
        } else {
            logger.log("${view} cannot be cast to TextView")
        }
        advertiserClickListener = listener
    }

    fun setBodyView(view: View) {
        if (view !is TextView) {
            logger.log("${view} cannot be cast to TextView")
        }
    }

    /**
     * Button extends TextView, so Buttons pass this check too.
     */
    fun setCallToActionView(view: View) {
        if (view is TextView) {
            callToActionView = view
        } else {
            logger.log("${view} cannot be cast to Button or TextView")
        }
    }

    /**
     * Passes no listener, so a release inside the view always opens destinationURL.
     */
    private fun setCallToAction(adropNativeAd: AdropNativeAd) {
        callToActionView?.setOnTouchListener { view, motionEvent ->
            onCallToActionTouch(this@AdropNativeAdView, adropNativeAd, view, motionEvent)
        }
    }

    fun setHeadLineView(view: View, listener: OnClickListener? = null) {
        if (view is TextView) {
            headLineView = view
        } else {
            logger.log("${view} cannot be cast to TextView")
        }
        headLineClickListener = listener
    }

    private fun setHeadLine(adropNativeAd: AdropNativeAd) {
        headLineView?.setOnTouchListener { view, motionEvent ->
            onHeadLineTouch(this@AdropNativeAdView, adropNativeAd, view, motionEvent)
        }
    }

    /**
     * No type check here. Any View is kept, and setProfileLogo loads an image into it only if it
     * is an ImageView.
     */
    fun setProfileLogoView(view: View, listener: OnClickListener? = null) {
        profileLogoView = view
        profileLogoClickListener = listener
    }

    private fun setProfileLogo(adropNativeAd: AdropNativeAd) {
        val logoView = profileLogoView

        if (logoView is ImageView) {
            ImageLoader.load(logoView, adropNativeAd.profile.displayLogo, false)
        }
        // The touch listener is installed whatever the view's type, so a non-image view still
        // reports clicks and opens the profile link.
        logoView?.setOnTouchListener { view, motionEvent ->
            onProfileLogoTouch(this@AdropNativeAdView, adropNativeAd, view, motionEvent)
        }
    }

    fun setProfileNameView(view: View, listener: OnClickListener? = null) {
        profileNameView = view
        profileNameClickListener = listener
    }

    private fun setProfileName(adropNativeAd: AdropNativeAd) {
        profileNameView?.setOnTouchListener { view, motionEvent ->
            onProfileNameTouch(this@AdropNativeAdView, adropNativeAd, view, motionEvent)
        }
    }

    fun setIconView(view: View, listener: OnClickListener? = null) {
        if (view is ImageView) {
            iconView = view
        } else {
            logger.log("${view} cannot be cast to ImageView")
        }
        iconClickListener = listener
    }

    private fun setIcon(adropNativeAd: AdropNativeAd) {
        val icon = iconView

        // A view rejected by setIconView is never stored, so icon is null here and neither the
        // image nor the touch listener is set.
        if (icon is ImageView) {
            ImageLoader.load(icon, adropNativeAd.icon, false)
        }
        icon?.setOnTouchListener { view, motionEvent ->
            onIconTouch(this@AdropNativeAdView, adropNativeAd, view, motionEvent)
        }
    }

    fun setMediaView(view: AdropMediaView) {
        mediaView = view
    }

    private fun setMedia(adropNativeAd: AdropNativeAd) {
        // A released ad's loader is not attached, which leaves the media view's current content
        // unchanged.
        if (adropNativeAd.isDestroyed()) {
            return
        }

        // An Android view can have only one parent. The loader is detached from any earlier
        // container, such as another AdropNativeAdView, before addView, which would otherwise
        // throw IllegalStateException.
        val parent: ViewParent? = adropNativeAd.loader.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(adropNativeAd.loader)
        }
        // Clears earlier content so that only this ad's loader is shown. With no media view set,
        // the loader is left detached.
        mediaView?.also {
            it.removeAllViews()
            it.addView(adropNativeAd.loader)
        }
        adropNativeAd.loader.setPreventClick(isEntireClick)
    }

    fun setNativeAd(ad: AdropNativeAd) {
        // A destroyed ad is ignored completely, so views bound by an earlier call keep their old
        // listeners.
        if (ad.isDestroyed()) {
            return
        }

        setIcon(ad)
        setHeadLine(ad)
        setMedia(ad)
        setAdvertiser(ad)
        setCallToAction(ad)
        setProfileLogo(ad)
        setProfileName(ad)

        val adrop: AdropSdk = AdropSdk
        // The tracker is given this container, not the loader, so visibility is judged on the
        // whole ad layout.
        adrop.visibilityTracker.track(
            this@AdropNativeAdView,
            NativeAdVisibilityListener(this@AdropNativeAdView, ad)
        )

        // When isEntireClick is false, a click listener left by an earlier call is cleared. A view
        // without one is left alone, as setOnClickListener would make it clickable.
        if (isEntireClick) {
            setOnClickListener { view ->
                openDestination(ad, this@AdropNativeAdView, view)
            }
        } else if (hasOnClickListeners()) {
            setOnClickListener(null)
        }
    }

    fun destroy() {
        val adrop: AdropSdk = AdropSdk

        // Removing the entry stops further tracking. Its view is nulled and its command is then
        // run once on its own executor.
        val entry: VisibilityTracker.Entry? = adrop.visibilityTracker.trackedViews.remove(this@AdropNativeAdView)
        if (entry != null) {
            entry.view = null
            entry.executor.execute(entry.command)
        }

        // Profile views and their listeners are not cleared here, so they stay held until the next
        // setter call.
        iconView = null
        headLineView = null
        mediaView = null
        advertiserView = null
        callToActionView = null
        iconClickListener = null
        headLineClickListener = null
        advertiserClickListener = null

    }

    fun handleTouch(view: View, event: MotionEvent, adropNative: AdropNativeAd, listener: OnClickListener?) {
        when (event.action) {
            // 0 is ACTION_DOWN. Nothing happens on the press itself, and all the work waits for
            // the release.
            0 -> return
            1 -> {
                // The bounds are in the view's local coordinates, the same as event.x and event.y.
                // For left=10, right=110, top=20 and bottom=70 this gives Rect(0,0,100,50). A
                // release at x=120, or exactly at x=100 since contains excludes the right edge,
                // counts as outside and reports nothing.
                val rect: Rect = Rect(0, 0, view.right - view.left, view.bottom - view.top)
                if (!rect.contains(event.x.toInt(), event.y.toInt())) {
                    return
                }
                // The click is reported before the app listener or the URL launch runs, so it is
                // counted even if those throw.
                adropNative.loader.reportClick()
                // With no app listener the SDK opens destinationURL itself. A supplied listener
                // replaces that launch but not the report.
                if (listener == null) {
                    UrlLauncher.launch(context, adropNative.destinationURL)
                } else {
                    listener.onClick(view)
                }
            }
            else -> return
        }
    }

    companion object {
        /**
         * Used only for the whole-container click set up when isEntireClick is true. The view
         * argument is not read.
         */
        private fun openDestination(adropNative: AdropNativeAd, adView: AdropNativeAdView, view: View) {
            adropNative.loader.reportClick()
            UrlLauncher.launch(adView.context, adropNative.destinationURL)
        }
        /**
         * Returning true consumes every event, so the advertiser view's own click handling never
         * sees the touch.
         */
        private fun onAdvertiserTouch(adView: AdropNativeAdView, adropNative: AdropNativeAd, view: View, motionEvent: MotionEvent): Boolean {
            adView.handleTouch(view, motionEvent, adropNative, adView.advertiserClickListener)
            return true
        }
        private fun onCallToActionTouch(adView: AdropNativeAdView, adropNative: AdropNativeAd, view: View, motionEvent: MotionEvent): Boolean {
            adView.handleTouch(view, motionEvent, adropNative, null)
            // For a Button, false lets the Button's own press feedback and click handling go on
            // after the report. Any other TextView consumes the event.
            return view !is Button
        }
        private fun onHeadLineTouch(adView: AdropNativeAdView, adropNative: AdropNativeAd, view: View, motionEvent: MotionEvent): Boolean {
            adView.handleTouch(view, motionEvent, adropNative, adView.headLineClickListener)
            return true
        }
        private fun onIconTouch(adView: AdropNativeAdView, adropNative: AdropNativeAd, view: View, motionEvent: MotionEvent): Boolean {
            adView.handleTouch(view, motionEvent, adropNative, adView.iconClickListener)
            return true
        }
        private fun onProfileLogoTouch(adView: AdropNativeAdView, adropNative: AdropNativeAd, view: View, motionEvent: MotionEvent): Boolean {
            // Repeats handleTouch's release and bounds check, but when no listener is set it opens
            // profile.link instead of destinationURL.
            val listener: OnClickListener? = adView.profileLogoClickListener
            when (motionEvent.action) {
                1 -> {
                    val rect: Rect = Rect(0, 0, view.right - view.left, view.bottom - view.top)
                    if (rect.contains(motionEvent.x.toInt(), motionEvent.y.toInt())) {
                        adropNative.loader.reportClick()
                        if (listener == null) {
                            UrlLauncher.launch(adView.context, adropNative.profile.link)
                        } else {
                            listener.onClick(view)
                        }
                    }
                }
                else -> {
                }
            }
            return view !is Button
        }
        private fun onProfileNameTouch(adView: AdropNativeAdView, adropNative: AdropNativeAd, view: View, motionEvent: MotionEvent): Boolean {
            // Works the same as onProfileLogoTouch, using the name view's listener. A profile link
            // that is missing becomes "" through AdropNativeAd.profile.
            val listener: OnClickListener? = adView.profileNameClickListener
            when (motionEvent.action) {
                1 -> {
                    val rect: Rect = Rect(0, 0, view.right - view.left, view.bottom - view.top)
                    if (rect.contains(motionEvent.x.toInt(), motionEvent.y.toInt())) {
                        adropNative.loader.reportClick()
                        if (listener == null) {
                            UrlLauncher.launch(adView.context, adropNative.profile.link)
                        } else {
                            listener.onClick(view)
                        }
                    }
                }
                else -> {
                }
            }
            return view !is Button
        }
    }
}
