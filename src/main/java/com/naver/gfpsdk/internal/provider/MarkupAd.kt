/*
 * Builds a markup ad from ad info. The markup is trimmed and checked, wrapped in a template when
 * it is not a whole HTML document, and paired with the response size into one web resource under
 * the key main_markup. MarkupAdRenderer looks up that same key, so the two must agree. The
 * remaining methods reach the web view controller through the renderer and return null while it
 * has none.
 */
package com.naver.gfpsdk.internal.provider

import android.view.View
import com.naver.ads.util.Validate
import com.naver.ads.webview.AdWebViewSize
import com.naver.gfpsdk.GfpBannerAdSize
import com.naver.gfpsdk.internal.AdInfo
import java.util.regex.Pattern

/**
 * Represents an ad with markup resource.
 */
internal class MarkupAd(
    resolvedAd: ResolvedAd2,
    private val renderer: MarkupAdRenderer
) : BaseExpandableAd<MarkupAdRenderingOptions>(resolvedAd) {

    companion object {
        private const val ADM_PLACEHOLDER = "{{adm}}"

        private const val SDK_INIT_PLACEHOLDER = "<!--{{SDK_INIT_CODE}}-->"
        private const val BRIDGE_SCRIPT = "<script>window.gladBridge = {RUNTIME: 'InApp'};</script>"

        private const val PRIV_URL_PLACEHOLDER = "%%PRIV_URL%%"
        private const val MUTE_URL_PLACEHOLDER = "%%MUTE_URL%%"
        /**
         * With matches() the whole string must fit. Because . does not cross line breaks, <html
         * must begin on the first line and only same-line text may follow </html>.
         */
        private val HTML_PATTERN = Pattern.compile(".*<html[\\s\\S]+</html>.*")

        @Throws(IllegalArgumentException::class)
        @JvmStatic
        fun create(adInfo: AdInfo): MarkupAd {
            var adm = Validate.checkStringNotBlank(adInfo.adm.trim(), "Ad Markup is blank.")

            // If adm is not an HTML document, it need to be decorated with a template.
            val isHtmlDocument = HTML_PATTERN.matcher(adm).matches()
            if (!isHtmlDocument) {
                // When ad URLs are missing, both URL placeholders are replaced by empty strings.
                val (privUrl, muteUrl) = adInfo.adUrls?.run {
                    this.privUrl to this.muteUrl
                } ?: ("" to "")

                // The placeholders are filled in the template before the markup is inserted, so
                // placeholder text inside the markup itself is left as it is.
                val template = Validate.checkStringNotBlank(adInfo.template, "Template is blank.")
                    .replace(SDK_INIT_PLACEHOLDER, BRIDGE_SCRIPT)
                    .replace(PRIV_URL_PLACEHOLDER, privUrl)
                    .replace(MUTE_URL_PLACEHOLDER, muteUrl)
                Validate.checkState(
                    template.contains(ADM_PLACEHOLDER),
                    "Template has no target string for replacing adm."
                )

                adm = template.replace(ADM_PLACEHOLDER, adm)
            }

            val markupSize = Validate.checkNotNull(adInfo.responseSize, "Response size is null.")
            Validate.checkState(markupSize.width > 0 && markupSize.height > 0, "Invalid response size.")

            val resource = MarkupResource(
                id = "main_markup",
                markupContent = adm,
                baseUrl = adInfo.baseUrl,
                size = AdWebViewSize(markupSize.width, markupSize.height),
            )

            val resolvedAd = ResolvedAd2(
                markupResources = mapOf("main_markup" to resource),
            )
            return MarkupAd(resolvedAd, MarkupAdRenderer(resolvedAd))
        }
    }

    override fun getRenderer(): RenderingListener<MarkupAdRenderingOptions> {
        return renderer
    }

    /**
     * Pause and resume do nothing until render has created a controller.
     */
    fun pauseAd() {
        getController()?.onPause()
    }

    fun resumeAd() {
        getController()?.onResume()
    }

    fun getAdSize(): GfpBannerAdSize? {
        return getController()?.adSize
    }

    fun getAdView(): View? {
        return getController()?.adWebViewContainer
    }

    fun getController(): MarkupWebViewController? {
        return renderer.getController()
    }
}
