/*
 * Wraps one OMID ad session around a web view, a native display view or a native video view. The
 * companion factories build the session context and configuration, and they return null if an
 * IllegalArgumentException is thrown. Callers must start tracking before impressions or video
 * events are reported, because trackImpression and dispatchVideoEvent do nothing until started is
 * true. The flags impressionSent, started and videoPrepared are shared state, and finishTracking
 * clears them together with the session. Video trackers also hold MediaEvents, and
 * startVideoTracking must run before later video events are forwarded.
 */
package com.naver.gfpsdk.internal

import android.view.View
import android.webkit.WebView
import com.iab.omid.library.navercorp.adsession.AdEvents
import com.iab.omid.library.navercorp.adsession.AdSession
import com.iab.omid.library.navercorp.adsession.AdSessionConfiguration
import com.iab.omid.library.navercorp.adsession.AdSessionContext
import com.iab.omid.library.navercorp.adsession.CreativeType
import com.iab.omid.library.navercorp.adsession.ImpressionType
import com.iab.omid.library.navercorp.adsession.Owner
import com.iab.omid.library.navercorp.adsession.VerificationScriptResource
import com.iab.omid.library.navercorp.adsession.media.InteractionType
import com.iab.omid.library.navercorp.adsession.media.MediaEvents
import com.iab.omid.library.navercorp.adsession.media.PlayerState
import com.iab.omid.library.navercorp.adsession.media.Position
import com.iab.omid.library.navercorp.adsession.media.VastProperties
import com.naver.ads.NasLogger

internal class OmidVisibilityTracker private constructor(
    configuration: AdSessionConfiguration,
    context: AdSessionContext,
    adView: View,
) {

    var adSession: AdSession? = null
    var mediaEvents: MediaEvents? = null
    var adEvents: AdEvents? = null
    var impressionSent = false
    var started = false
    var videoPrepared = false

    /**
     * The session is created and the ad view registered during construction. Any
     * IllegalArgumentException thrown here reaches the factory's catch block, which then returns
     * null.
     */
    init {
        adSession = AdSession.createAdSession(configuration, context)
        adEvents = AdEvents.createAdEvents(adSession)
        adSession?.registerAdView(adView)
    }

    /**
     * Only createNativeVideoTracker calls this. In other trackers mediaEvents stays null, so the
     * mediaEvents?. calls do nothing.
     */
    fun initMediaEvents() {
        mediaEvents = MediaEvents.createMediaEvents(adSession)
    }

    /**
     * Sends at most one impression per session. A repeated call only logs. A call made before
     * startTracking logs a warning and is dropped, and impressionSent stays false, so a later call
     * after start can still send the impression.
     */
    fun trackImpression() {
        if (impressionSent) {
            NasLogger.i(TAG, "[OMID] Duplication Impression")
        } else if (!started) {
            NasLogger.w(TAG, "[OMID] Not Started, But Impression Occurred")
        } else {
            adEvents?.impressionOccurred()
            impressionSent = true
            NasLogger.i(TAG, "[OMID] Impression - id: ${adSession?.adSessionId}")
        }
    }

    /**
     * If mediaEvents or adEvents is missing, the plain loaded event is sent. Otherwise it reports
     * VAST properties for non-skippable, autoplaying, standalone media.
     */
    fun notifyLoaded() {
        if (mediaEvents == null || adEvents == null) {
            adEvents?.loaded()
        } else {
            val vastProperties =
                VastProperties.createVastPropertiesForNonSkippableMedia(true, Position.STANDALONE)
            adEvents?.loaded(vastProperties)
        }
        NasLogger.i(TAG, "[OMID] Load - id: ${adSession?.adSessionId}")
    }

    /**
     * started becomes true only when a session exists, so a tracker whose session was cleared by
     * finishTracking cannot be started again.
     */
    fun startTracking() {
        adSession?.run {
            start()
            started = true
            NasLogger.i(TAG, "[OMID] Start to track - id: ${adSession?.adSessionId}")
        }
    }

    /**
     * The session is finished only if it was started. The session and ad events are then dropped
     * and the flags reset, so later impression calls are rejected as not started.
     */
    fun finishTracking() {
        if (started) {
            adSession?.finish()
        }
        adSession = null
        adEvents = null
        started = false
        impressionSent = false
        videoPrepared = false
        NasLogger.i(TAG, "[OMID] Finish tracking")
    }

    /**
     * Marks the video as prepared and sends the OMID start event with the given length and a
     * player volume of 1. Before startTracking this call is ignored, and dispatchVideoEvent then
     * keeps dropping video events.
     */
    fun startVideoTracking(videoLength: Float) {
        if (started) {
            videoPrepared = true
            mediaEvents?.start(videoLength, 1f)
        }
    }

    /**
     * Forwards an event only after both startTracking and startVideoTracking have run. IMPRESSION
     * goes through trackImpression, so its once-only rule still holds. ERROR is reported the same
     * way as a skip, and a volume change always reports a volume of 1.
     */
    fun dispatchVideoEvent(eventType: AdEvent2) {
        if (!started) {
            return
        }
        if (!videoPrepared) {
            NasLogger.w(TAG, "[OMID] Video session is not prepared id: ${adSession?.adSessionId}")
            return
        }

        NasLogger.i(TAG, "[OMID] Video Event - type: ${eventType.name} | id: ${adSession?.adSessionId}")
        when (eventType) {
            AdEvent2.CLICK -> mediaEvents?.adUserInteraction(InteractionType.CLICK)
            AdEvent2.VD_BUFFER_START -> mediaEvents?.bufferStart()
            AdEvent2.ERROR, AdEvent2.VD_SKIP -> mediaEvents?.skipped()
            AdEvent2.VD_1Q -> mediaEvents?.firstQuartile()
            AdEvent2.VD_COMPLETE -> mediaEvents?.complete()
            AdEvent2.IMPRESSION -> trackImpression()
            AdEvent2.VD_PAUSE -> mediaEvents?.pause()
            AdEvent2.VD_BUFFER_END -> mediaEvents?.bufferFinish()
            AdEvent2.VD_RESUME -> mediaEvents?.resume()
            AdEvent2.VD_MID -> mediaEvents?.midpoint()
            AdEvent2.VD_FULLSCREEN -> mediaEvents?.playerStateChange(PlayerState.FULLSCREEN)
            AdEvent2.VD_3Q -> mediaEvents?.thirdQuartile()
            AdEvent2.VD_NORMAL -> mediaEvents?.playerStateChange(PlayerState.NORMAL)
            AdEvent2.VD_VOLUME_CHANGE -> mediaEvents?.volumeChange(1f)
            else -> NasLogger.w(TAG, "Empty VideoEvent - ${eventType.name}")
        }
    }

    companion object {
        const val TAG = "OmidVisibilityTracker"
        /**
         * EMPTY fills the content URL and custom reference data arguments of every session context
         * built below.
         */
        const val EMPTY = ""

        @JvmStatic
        fun getHtmlDisplayTracker(webView: WebView): OmidVisibilityTracker? {
            return try {
                val context = AdSessionContext.createHtmlAdSessionContext(
                    OmidManager.partner, webView, EMPTY, EMPTY
                )
                val configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.HTML_DISPLAY,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NONE,
                    false
                )
                NasLogger.i(TAG, "[OMID] getHtmlDisplayTracker")
                OmidVisibilityTracker(configuration, context, webView)
            } catch (e: IllegalArgumentException) {
                NasLogger.w(TAG, "[OMID] Fail to create HtmlDisplayTracker - ${e.message}")
                null
            }
        }

        @JvmStatic
        fun createNativeDisplayTracker(
            adView: View,
            omidVendors: Set<OmidVerificationResource>
        ): OmidVisibilityTracker? {
            return try {
                val context = AdSessionContext.createNativeAdSessionContext(
                    OmidManager.partner,
                    OmidManager.omidJavaScript,
                    toVerificationResources(omidVendors),
                    EMPTY, EMPTY
                )
                val configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.NATIVE_DISPLAY,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NONE,
                    false
                )
                NasLogger.i(TAG, "[OMID] createNativeDisplayTracker")
                OmidVisibilityTracker(configuration, context, adView)
            } catch (e: IllegalArgumentException) {
                NasLogger.w(TAG, "[OMID] Fail to create NativeDisplayTracker - ${e.message}")
                null
            }
        }

        @JvmStatic
        fun createNativeVideoTracker(
            videoView: View,
            omidVendors: Set<OmidVerificationResource>
        ): OmidVisibilityTracker? {
            return try {
                val context = AdSessionContext.createNativeAdSessionContext(
                    OmidManager.partner,
                    OmidManager.omidJavaScript,
                    toVerificationResources(omidVendors),
                    EMPTY, EMPTY
                )
                val configuration = AdSessionConfiguration.createAdSessionConfiguration(
                    CreativeType.VIDEO,
                    ImpressionType.VIEWABLE,
                    Owner.NATIVE,
                    Owner.NATIVE,
                    false
                )
                OmidVisibilityTracker(configuration, context, videoView).apply {
                    initMediaEvents()
                    NasLogger.i(TAG, "[OMID] createNativeVideoTracker")
                }
            } catch (e: IllegalArgumentException) {
                NasLogger.w(TAG, "[OMID] Fail to create NativeVideoTracker - ${e.message}")
                null
            }
        }

        /**
         * Builds one script resource per vendor and passes parameters only when both the vendor
         * key and the parameters are non-empty. If creating a vendor's resource throws, the error
         * is logged and that vendor is skipped, so three vendors with one failing resource give a
         * list of two.
         */
        fun toVerificationResources(
            vendors: Set<OmidVerificationResource>
        ): List<VerificationScriptResource> {
            val scriptResourceList = mutableListOf<VerificationScriptResource>()
            for (vendor in vendors) {
                val resource = try {
                    if (vendor.vendorKey.isEmpty() || vendor.verificationParameters.isEmpty()) {
                        VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                            vendor.javaScriptResourceUrl
                        )
                    } else {
                        VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            vendor.vendorKey,
                            vendor.javaScriptResourceUrl,
                            vendor.verificationParameters
                        )
                    }
                } catch (e: Exception) {
                    NasLogger.w(TAG, e.message)
                    null
                }
                resource?.let(scriptResourceList::add)
            }
            return scriptResourceList
        }
    }
}
