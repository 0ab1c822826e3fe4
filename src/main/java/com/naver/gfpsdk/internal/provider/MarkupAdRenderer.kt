/*
 * Renders the main markup resource in a web view. render builds web view options from the resource
 * and the caller's rendering options, creates a controller, attaches a listener and fills the
 * controller with the markup. The listener turns controller callbacks into ad events, clicks,
 * mutes and errors on this renderer. Failures during creation are caught and reported as load
 * errors. destroy detaches the listener and drops the controller, after which getController
 * returns null.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import com.naver.ads.util.Validate
import com.naver.ads.webview.AdWebViewControllerListener
import com.naver.ads.webview.AdWebViewErrorCode
import com.naver.ads.webview.AdWebViewRenderingOptions
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.internal.provider.NdaAdWebViewRenderingOptions as WebViewRenderingOptions

internal class MarkupAdRenderer(resolvedAd: ResolvedAd2) : BaseAdRenderer<MarkupAdRenderingOptions>(resolvedAd) {
    /**
     * This is checked at construction, so a resolved ad without a main_markup resource makes the
     * constructor throw rather than failing later in render.
     */
    private val mainMarkup =
        Validate.checkNotNull(resolvedAd.getResource("main_markup"), "Main markup is required.")
    private var controller: MarkupWebViewController? = null

    override fun render(
        context: Context,
        renderingOptions: MarkupAdRenderingOptions,
        callback: RenderingListener.RenderingEventListener,
    ) {
        super.render(context, renderingOptions, callback)
        try {
            val options = AdWebViewRenderingOptions(
                mainMarkup.baseUrlString,
                mainMarkup.size,
                renderingOptions.placementType,
                renderingOptions.clickHandler
            )
            val webViewOptions = WebViewRenderingOptions(
                isJsTagUsed = renderingOptions.isJsTagUsed,
                bannerLayoutType = renderingOptions.bannerLayoutType,
                hostParam = renderingOptions.adOptions.getHostParam(),
                resolvedTheme = renderingOptions.adOptions.getRenderingInitializer().getResolvedTheme()
            )
            MarkupWebViewController(
                context = context,
                renderingOptions = options,
                markupWebViewOptions = webViewOptions
            ).apply {
                // The controller is stored before its listener is set and its content is filled.
                // It is therefore reachable through getController while fillContent runs, and it
                // stays stored even if fillContent throws.
                this@MarkupAdRenderer.controller = this
                setControllerListener(WebViewListener())
                fillContent(mainMarkup.markupContent)
            }
        } catch (t: Throwable) {
            // Failures are classified by a case-insensitive "webview" in the message. A null message
            // counts as an internal error. Either way the failure is reported as a load error, not
            // rethrown.
            val message = t.message ?: ""
            // Example: a message such as "Failed to load WebView" yields
            // GFP_MISSING_WEBVIEW_PROVIDER, and any other message yields GFP_INTERNAL_ERROR.
            val (code, desc) = if (message.contains("webview", ignoreCase = true)) {
                "GFP_MISSING_WEBVIEW_PROVIDER" to "Missing WebView provider."
            } else {
                "GFP_INTERNAL_ERROR" to "Unable to create AdWebViewController."
            }
            onAdError(
                GfpError(
                    type = GfpErrorType.LOAD_ERROR,
                    code = code,
                    description = desc
                )
            )
        }
    }

    fun getController(): MarkupWebViewController? = controller

    override fun destroy() {
        super.destroy()

        // The listener is cleared before the controller is destroyed, so callbacks raised during
        // teardown no longer reach this renderer.
        controller?.apply {
            setControllerListener(null)
            destroy()
        }
        controller = null
    }

    inner class WebViewListener : AdWebViewControllerListener {
        override fun onAdClicked() {
            this@MarkupAdRenderer.onAdClicked()
        }

        override fun onAdError(errorCode: AdWebViewErrorCode) {
            // Only a load failure maps to a no-fill load error. The three WebView and render
            // process cases map to an internal error. In every case the description comes from the
            // controller's error code.
            val (error, code) = when (errorCode) {
                AdWebViewErrorCode.FAILED_TO_LOAD -> GfpErrorType.LOAD_ERROR to "GFP_NO_FILL"
                AdWebViewErrorCode.WEBVIEW_NOT_AVAILABLE,
                AdWebViewErrorCode.RENDER_PROCESS_GONE_WITH_CRASH,
                AdWebViewErrorCode.RENDER_PROCESS_GONE_UNSPECIFIED -> GfpErrorType.INTERNAL_ERROR to "GFP_INTERNAL_ERROR"
            }
            this@MarkupAdRenderer.onAdError(
                GfpError(
                    type = error,
                    code = code,
                    description = errorCode.message
                )
            )
        }

        override fun onAdMuted() {
            this@MarkupAdRenderer.onAdMuted()
        }

        /**
         * Lifecycle events go to the rendering callback and are skipped while it is null.
         */
        override fun onAdLoaded() {
            callback?.onAdEvent(
                createAdEvent(AdEvent.AdEventType.MARKUP_AD_LOADED)
            )
        }

        override fun onAdUnloaded() {
            callback?.onAdEvent(
                createAdEvent(AdEvent.AdEventType.MARKUP_AD_UNLOADED)
            )
        }

        override fun onAdResize() {
            callback?.onAdEvent(
                createAdEvent(AdEvent.AdEventType.MARKUP_AD_RESIZED)
            )
        }

        override fun onAdMetaChanged(params: Map<String, String>) {
            callback?.onAdEvent(
                createAdEvent(AdEvent.AdEventType.MARKUP_AD_META_CHANGED, params)
            )
        }
    }
}
