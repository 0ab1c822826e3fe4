/*
 * Holds a resolved native ad with its expiry, alt text and renderer, and its companion builds
 * resolved ads from an ad's JSON. Both resolveMedia and resolve hand JSON assets to an
 * AssetResolver. request queues image loads keyed by prefix plus asset key, and load fetches them
 * in one ResourceRequest. The build function then matches loaded images and text labels back to
 * their keys in a NativeResolvedAd. The result is a Deferred that fails if the load fails or the
 * build throws.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.net.Uri
import com.naver.ads.deferred.Deferred
import com.naver.ads.deferred.DeferredCompletionSource
import com.naver.ads.image.ImageRequest
import com.naver.gfpsdk.GfpAdChoicesData
import com.naver.gfpsdk.GfpNativeSimpleAdOptions
import com.naver.gfpsdk.GfpTheme
import com.naver.gfpsdk.ResolvedImage
import com.naver.gfpsdk.internal.AdInfo
import com.naver.gfpsdk.internal.AdLink
import com.naver.gfpsdk.internal.AdStyleVisual
import com.naver.gfpsdk.internal.NativeAdModels
import com.naver.gfpsdk.internal.model.MediaExtension
import com.naver.gfpsdk.internal.NativeAdType
import com.naver.gfpsdk.internal.NativeData
import com.naver.gfpsdk.internal.ResourceCallback
import com.naver.gfpsdk.internal.ResourceRequest
import com.naver.gfpsdk.internal.ResourceResponse
import com.naver.gfpsdk.internal.VideoAdsRequestParam
import com.naver.gfpsdk.internal.provider.nativead.template.slot.SlotTemplateType
import com.naver.gfpsdk.internal.style.LabelStyle
import com.naver.gfpsdk.provider.NativeAdResolveResult
import org.json.JSONObject

/**
 * A resolved native ad ready to render: what it resolved to, until when it may be shown, the alt
 * text of its media, and the renderer that draws it with options of type [T].
 */
internal abstract class NativeAdProvider<T>(
    val resolvedAd: ResolvedAd2,
    val resolveResult: NativeAdResolveResult,
    val expireTimeMillis: Long,
    val mediaAltText: String?,
    val renderer: NativeSimpleRenderer,
) {
    companion object {
        /** Images are requested at this density. */
        const val defaultScale = 2.0

        /** The native part of the ad (its adm, a JSON object). */
        fun getNativeData(adInfo: AdInfo) = NativeData(JSONObject(adInfo.adm))

        /**
         * These helpers each parse adm again through getNativeData, and org.json's JSONObject
         * throws on an adm that isn't valid JSON.
         */
        fun getAdStyleType(adInfo: AdInfo): NativeAdType? = NativeAdType.fromValue(getNativeData(adInfo).adStyle?.type)

        fun getAdMedia(adInfo: AdInfo): NativeAdModels.AdMedia? = getNativeData(adInfo).adMedia

        fun getAdStyle(adInfo: AdInfo): AdStyleVisual? = getNativeData(adInfo).adStyle?.visual

        /**
         * When main_image exists but has no alt, optString gives an empty string rather than null;
         * null comes only when main_image is missing.
         */
        fun getMediaKey(nativeData: NativeData): String? = nativeData.assets.optJSONObject("main_image")?.optString("alt")

        fun resolveTheme(options: GfpNativeSimpleAdOptions): GfpTheme = options.theme

        /** The privacy page with ad muting when the ad has one, else ad muting alone. */
        fun getAdChoicesData(adInfo: AdInfo, context: Context): GfpAdChoicesData =
            adInfo.privacyInfo?.url?.takeIf { it.isNotBlank() }?.let { GfpAdChoicesData.OptOut(it) }
                ?: GfpAdChoicesData.AdMute()

        /**
         * Loads the images of the ad and of its slots and gives the resolved ad; a slot whose
         * template the SDK does not know fails it.
         */
        @Suppress("UNUSED_PARAMETER")
        fun resolveMedia(
            nativeData: NativeData,
            scale: Double,
            videoAdsRequestParam: VideoAdsRequestParam,
            theme: GfpTheme? = null,
        ): Deferred<ResolvedAd2> {
            // The ad-level link, which slots and labels without a link of their own fall back to.
            val link = nativeData.link?.let { AdLink.createFromJSONObject(it) }
            // A missing slots array gives a length of zero through the fallback, so the !! calls
            // below run only when the array exists.
            val slots = nativeData.json.optJSONArray("slots")
            val assets = AssetResolver(scale, theme)
            val slotTemplates = (0 until (slots?.length() ?: 0)).map { i ->
                val slot = slots!!.getJSONObject(i)
                // An unknown template throws IllegalArgumentException directly from resolveMedia,
                // before any image is requested, instead of failing the Deferred.
                val template = requireNotNull(SlotTemplateType.fromVisualKey(slot.optString("template"))) {
                    "Unknown slot template: ${slot.optString("template")}"
                }
                // Slot images are keyed "slot<i>/<key>", so slot 0's main_image becomes
                // "slot0/main_image" and cannot collide with the ad's own "main_image", which is
                // requested below with an empty prefix.
                assets.request("slot$i/", slot.optJSONObject("assets") ?: JSONObject())
                template
            }
            assets.request("", nativeData.assets)
            // Any adMedia type other than "IMAGE" counts as rich media, and an ad with no adMedia
            // gets no media type.
            val mediaType = when (nativeData.adMedia?.type) {
                "IMAGE" -> NativeAdModels.MediaType.IMAGE
                null -> null
                else -> NativeAdModels.MediaType.RICH_MEDIA
            }
            // Runs after the image load completes. Slots are read again from the JSON by index,
            // which matches slotTemplates because both walk the same array in the same order.
            return assets.load { images ->
                val slotAds = slotTemplates.mapIndexed { i, template ->
                    val slot = slots!!.getJSONObject(i)
                    val slotAssets = slot.optJSONObject("assets") ?: JSONObject()
                    // Each tracker key maps to its list of URLs; a key whose value isn't an array
                    // gets an empty list.
                    val trackers = slot.optJSONObject("trackers")
                    // A slot's media type is IMAGE only when its assets contain main_image, and
                    // its link is its own when present, else the ad's.
                    ResolvedAdForTemplateImpl(
                        NativeResolvedAd(
                            assets.labels(slotAssets, AdLink.createFromJSONObject(slot.optJSONObject("link")) ?: link),
                            assets.images("slot$i/", slotAssets, images),
                            trackers?.keys()?.asSequence()?.associateWith { k ->
                                SlotTrackingInfo(trackers.optJSONArray(k)?.let { a -> (0 until a.length()).map(a::getString) }.orEmpty())
                            }.orEmpty(),
                            NativeAdModels.MediaType.IMAGE.takeIf { slotAssets.has("main_image") },
                            template = template.visualKey, link = AdLink.createFromJSONObject(slot.optJSONObject("link")) ?: link,
                        ),
                        template
                    )
                }
                // The top-level ad carries the slots built above; its labels without their own
                // link fall back to the ad link.
                NativeResolvedAd(
                    assets.labels(nativeData.assets, link), assets.images("", nativeData.assets, images),
                    mediaType = mediaType, slots = slotAds, link = link,
                )
            }
        }

        /** The resolved ad of a media extension: the texts and images its configuration names. */
        fun resolve(
            mediaExtension: MediaExtension,
            config: MediaExtensionAdRenderer.MediaExtensionConfiguration,
        ): Deferred<ResolvedAd2> {
            // Only the first page is read; with no pages, every key lookup misses and the ad
            // resolves with no labels or images.
            val page = mediaExtension.pages.firstOrNull() ?: JSONObject()
            // A key that appears in more than one list does no harm, because put on the same key
            // only overwrites it with the same object.
            val keys = config.requiredAssets() + config.optionalAssets() + config.requiredTexts() + config.optionalTexts()
            // Copies only the configured keys that exist as objects on the page; absent keys are
            // skipped, including required ones.
            val assets = JSONObject().apply { keys.forEach { k -> page.optJSONObject(k)?.let { put(k, it) } } }
            // No theme is passed, so labels resolved here never carry a theme, even when they are
            // styled.
            val resolver = AssetResolver(defaultScale, null).apply { request("", assets) }
            return resolver.load { images -> NativeResolvedAd(resolver.labels(assets, null), resolver.images("", assets, images)) }
        }
    }

    /** Reads an ad's assets: texts become labels, objects with a "src" images to load. */
    private class AssetResolver(private val scale: Double, private val theme: GfpTheme?) {
        /**
         * Filled by request and sent as one batch by load; any request made after load is not
         * included.
         */
        private val requests = mutableListOf<ImageRequest>()

        /**
         * Only objects with a non-blank src become requests, each tagged with prefix+key so that
         * images can look the result up by that key.
         */
        fun request(prefix: String, assets: JSONObject) {
            assets.keys().forEach { key ->
                assets.optJSONObject(key)?.optString("src")?.takeIf { it.isNotBlank() }?.let {
                    requests += ImageRequest(Uri.parse(it), scale, null, ResourceRequest.BundleFactory.createBundle(prefix + key))
                }
            }
        }

        /**
         * Objects with a text field become labels. An asset's own link wins over the fallback
         * link, and the theme is attached only when the asset has a style.
         */
        fun labels(assets: JSONObject, link: AdLink?): Map<String, LabelResource> =
            assets.keys().asSequence().mapNotNull { key ->
                assets.optJSONObject(key)?.takeIf { it.has("text") }?.let {
                    val style = it.optJSONObject("style")?.let(LabelStyle::from)
                    key to LabelResource(key, AdLink.createFromJSONObject(it.optJSONObject("link")) ?: link,
                        it.optString("text"), theme.takeIf { style != null }, style)
                }
            }.toMap()

        /**
         * Keys whose image didn't come back are dropped, so a failed image shows up as a missing
         * key rather than an error.
         */
        fun images(prefix: String, assets: JSONObject, loaded: Map<String, ResolvedImage>): Map<String, ResolvedAdImage> =
            assets.keys().asSequence().mapNotNull { key ->
                loaded[prefix + key]?.let { key to ResolvedAdImage(it, assets.optJSONObject(key)?.optString("alt")) }
            }.toMap()

        /**
         * Turns the callback-based ResourceRequest into a Deferred that the build result
         * completes.
         */
        fun load(build: (Map<String, ResolvedImage>) -> ResolvedAd2): Deferred<ResolvedAd2> {
            val source = DeferredCompletionSource<ResolvedAd2>()
            ResourceRequest.load(ResourceRequest(imageRequests = requests), object : ResourceCallback {
                override fun onResponse(request: ResourceRequest, response: ResourceResponse) {
                    // A build that throws fails the Deferred; a non-Exception throwable is wrapped
                    // in IllegalStateException, because setException takes an Exception.
                    runCatching { build(response.images) }
                        .onSuccess(source::setResult)
                        .onFailure { source.setException(it as? Exception ?: IllegalStateException(it)) }
                }

                // A failed load fails the Deferred without ever calling build.
                override fun onFailure(request: ResourceRequest, exception: Exception) = source.setException(exception)
            })
            return source.deferred
        }
    }
}
