/*
 * The VAST parser behind VastParser.create: reads a document with Android's XmlPullParser, follows
 * each Wrapper ad to its VASTAdTagURI (at most options.maxRedirects of them), merges the wrappers'
 * trackers into the inline ad they lead to and picks each linear creative's media file by the
 * optimization options' MIME types and bitrate. A failure is a VideoAdLoadError carrying the VAST
 * error code, which is also sent to the error URLs of the wrappers read so far.
 */
package com.naver.ads.internal.video

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.Xml
import com.naver.ads.deferred.DeferredExecutors
import com.naver.ads.deferred.Deferrer
import com.naver.ads.network.DefaultCaller
import com.naver.ads.network.DefaultRequest
import com.naver.ads.network.raw.HttpRequestProperties
import com.naver.ads.video.VastRequestSource
import com.naver.ads.video.VideoAdLoadError
import com.naver.ads.video.VideoAdsOptimizationOptions
import com.naver.ads.video.vast.ResolvedAd
import com.naver.ads.video.vast.ResolvedAdMediaInfo
import com.naver.ads.video.vast.ResolvedAdPodInfo
import com.naver.ads.video.vast.ResolvedCompanion
import com.naver.ads.video.vast.ResolvedCreative
import com.naver.ads.video.vast.ResolvedIcon
import com.naver.ads.video.vast.ResolvedLinear
import com.naver.ads.video.vast.ResolvedVast
import com.naver.ads.video.vast.SelectedAd
import com.naver.ads.video.vast.Tracking
import com.naver.ads.video.vast.TrackingEvent
import com.naver.ads.video.vast.VastParser
import com.naver.ads.video.vast.VastParserListener
import com.naver.ads.video.vast.VastParserOptions
import com.naver.ads.video.vast.raw.AdSystem
import com.naver.ads.video.vast.raw.AdType
import com.naver.ads.video.vast.raw.Advertiser
import com.naver.ads.video.vast.raw.Category
import com.naver.ads.video.vast.raw.Extension
import com.naver.ads.video.vast.raw.MediaFile
import com.naver.ads.video.vast.raw.Pricing
import com.naver.ads.video.vast.raw.StaticResource
import com.naver.ads.video.vast.raw.Verification
import com.naver.ads.video.vast.raw.ViewableImpression
import org.xmlpull.v1.XmlPullParser
import java.io.Serializable
import java.io.StringReader
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * One instance can serve many parses: its only state is the fixed optimization options, and each
 * parse gets its own Chain.
 */
internal class DefaultVastParser(
    preOptimizationOptions: VideoAdsOptimizationOptions? = null,
) : VastParser {
    /**
     * Supplies the MIME type order and the bitrate cap that pickMediaFile and adMediaInfo read; a
     * default set is used when none is given.
     */
    private val optimization = preOptimizationOptions ?: VastParser.PreOptimizationOptions()

    /** What one parse has read so far: the extensions and the wrappers' error URLs. */
    private class Chain {
        // Extensions are appended as each Wrapper or InLine element is read, so after a failure
        // they cover the elements read before the error.
        val extensions = mutableListOf<Extension>()
        // Holds the Error URLs of inline elements as well as wrappers; resolve pings each one with
        // the failure's code.
        val errorUrls = mutableListOf<String>()
    }

    /**
     * Runs resolve off the calling thread and reports to listener from Deferrer's completion
     * callback. The Chain is made here so the callback can still read the extensions after resolve
     * has thrown.
     */
    override fun parse(source: VastRequestSource, options: VastParserOptions, listener: VastParserListener) {
        val chain = Chain()
        Deferrer.callInBackground { runCatching { resolve(source, options, chain) } }.addCompleteCallback { done ->
            done.result!!.fold(listener::onParsedResolvedVast) { e ->
                val error = e as? VideoAdLoadError ?: VideoAdLoadError(900, e.message ?: "VAST parsing failed.", e)
                // Any exception other than VideoAdLoadError becomes code 900 here; such exceptions
                // passed through resolve without pinging the collected Error URLs.
                listener.onFailedToParse(error, chain.extensions.toList())
            }
        }
    }

    /**
     * Runs resolve on the calling thread and blocks through every wrapper fetch; failures are
     * thrown, and the extensions collected in the Chain are dropped.
     */
    override fun parseAsync(source: VastRequestSource, options: VastParserOptions): ResolvedVast =
        resolve(source, options, Chain())

    private fun resolve(source: VastRequestSource, options: VastParserOptions, chain: Chain): ResolvedVast {
        try {
            // An XML source is parsed as given; a URL source first costs one fetch bounded by
            // vastLoadTimeout.
            val xml = when (source) {
                is VastRequestSource.XmlSource -> source.value
                is VastRequestSource.UrlSource -> fetch(source.value, options)
            }
            val ads = resolveAds(xml, options, emptyList(), chain)
            // Empty when the document has no Ad, when no Ad has an InLine or a Wrapper, or when
            // the wrappers lead only to such documents.
            if (ads.isEmpty()) throw VideoAdLoadError(303, "The VAST document has no ad.")
            // Numbers the flattened ads in order: with three ads the first gets
            // ResolvedAdPodInfo(1, 3) and the last gets ResolvedAdPodInfo(3, 3). A wrapper that
            // resolves to two inline ads takes two positions.
            return ResolvedVast(ads.mapIndexed { i, ad -> ad.copy(adPodInfo = ResolvedAdPodInfo(i + 1, ads.size)) })
        } catch (e: VideoAdLoadError) {
            // Each collected URL gets its [ERRORCODE] macro replaced, for example by 302 after too
            // many wrappers. It is then requested in the background, and the error is rethrown
            // without waiting for or checking the response.
            chain.errorUrls.forEach { url ->
                val caller = caller(url.replace("[ERRORCODE]", e.errorCode.toString()))
                Deferrer.callInBackground { caller.execute() }
            }
            throw e
        }
    }

    /** The inline ads a document resolves to; [wrappers] are the Wrapper elements that led to it, outermost first. */
    private fun resolveAds(xml: String, options: VastParserOptions, wrappers: List<Node>, chain: Chain): List<DefaultSelectedAd> {
        val vast = try {
            Node.read(xml)
        } catch (e: Exception) {
            // Any read failure, including an element left unclosed or a document with no element,
            // maps to 100.
            throw VideoAdLoadError(100, "The VAST document is not well-formed XML.", e)
        }
        // The root name is compared exactly, so a root cased differently, such as <vast>, fails
        // with 101.
        if (vast.name != "VAST") throw VideoAdLoadError(101, "The document is not VAST: <${vast.name}>.")
        // Only direct Ad children of the root count, in document order; without allowMultipleAds
        // every Ad after the first is ignored.
        val ads = vast.all("Ad").let { if (options.allowMultipleAds) it else it.take(1) }
        // Each Ad yields either no ad, one inline ad, or, through a wrapper, every inline ad of
        // the fetched document. The flattened list keeps that nesting order.
        return ads.flatMap { ad ->
            val wrapper = ad.child("Wrapper")
            val inline = ad.child("InLine")
            (wrapper ?: inline)?.let { element ->
                chain.extensions += element.extensions()
                chain.errorUrls += element.values("Error")
            }
            when {
                inline != null -> listOf(select(ad, inline, wrappers, options))
                wrapper != null -> {
                    // wrappers counts the wrappers already followed. With maxRedirects 2, the
                    // first and second are followed and a third throws 302; with 0, any wrapper
                    // throws.
                    if (wrappers.size >= options.maxRedirects) {
                        throw VideoAdLoadError(302, "More than ${options.maxRedirects} wrappers.")
                    }
                    // Checks the wrapper that led to this document: only the exact text false
                    // stops the chain, and any other value or a missing attribute lets it go on.
                    if (wrappers.lastOrNull()?.attr("followAdditionalWrappers") == "false") {
                        throw VideoAdLoadError(300, "A wrapper that allows no more wrappers led to one.")
                    }
                    // The URL text is trimmed, and a blank one counts as missing.
                    val url = wrapper.value("VASTAdTagURI")
                        ?: throw VideoAdLoadError(300, "A wrapper without VASTAdTagURI.")
                    // A failed fetch throws 301 from fetch. Each level appends its wrapper, so
                    // deeper calls see the chain outermost first.
                    resolveAds(fetch(url, options), options, wrappers + wrapper, chain)
                }
                else -> emptyList()
            }
        }
    }

    private fun caller(url: String) =
        DefaultCaller(DefaultRequest.Factory(HttpRequestProperties.Builder().uri(Uri.parse(url)).build()), null, emptyMap())

    /** The document at [url], read within the options' vastLoadTimeout. */
    private fun fetch(url: String, options: VastParserOptions): String {
        // The timeout applies to each document, so two wrappers and an inline document may take up
        // to three vastLoadTimeout periods in all.
        val call = FutureTask { caller(url).execute().body.body }
        DeferredExecutors.BACKGROUND_EXECUTOR.execute(call)
        return try {
            call.get(options.vastLoadTimeout, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            // Timeout, interruption and a failed request wrapped in ExecutionException all land
            // here. cancel interrupts a request that is still running, and every case becomes 301
            // with the cause kept.
            call.cancel(true)
            throw VideoAdLoadError(301, "The VAST document at $url could not be loaded.", e)
        }
    }

    /** The inline ad with its wrappers' trackers merged in, and its first playable linear creative chosen. */
    private fun select(ad: Node, inline: Node, wrappers: List<Node>, options: VastParserOptions): DefaultSelectedAd {
        // Wrappers come outermost first, then the inline element. Merged lists follow that order,
        // and where the last value is taken, the inline element wins.
        val elements = wrappers + inline
        // Every Linear of every wrapper creative; their trackers and click trackers are added to
        // each inline Linear, not matched by position.
        val wrapperLinears = wrappers.flatMap { it.path("Creatives", "Creative", "Linear") }
        // Within each Creative, its Linear results come first and then its companions; each
        // companion takes the required attribute of its CompanionAds parent.
        val creatives = inline.path("Creatives", "Creative").flatMap { creative ->
            creative.all("Linear").map { linear(it, wrapperLinears) } +
                creative.all("CompanionAds").flatMap { ads -> ads.all("Companion").map { companion(it, ads.attr("required")) } }
        }
        val linears = creatives.filterIsInstance<ResolvedLinear>()
        // The first linear in creative order that has a pickable media file supplies both linear
        // and mediaFile. Linears without one are skipped, and when none qualifies both stay null.
        val picked = linears.firstNotNullOfOrNull { l -> pickMediaFile(l.mediaFiles)?.let { l to it } }
        // Only the outermost wrapper's attributes are read below. With no wrapper, fallbackOnNoAd
        // is null, allowMultipleAds is false and followAdditionalWrappers is true.
        val outer = wrappers.firstOrNull()
        // toBoolean is true only for the text true in any case, so an attribute such as yes or 1
        // reads as false. A given alteredPrivacyUrl replaces the AdChoices icon's click-through as
        // adChoiceUrl.
        return DefaultSelectedAd(
            id = ad.attr("id"),
            adSystem = inline.child("AdSystem")?.let { AdSystem(it.text(), it.attr("version")) },
            adTitle = inline.value("AdTitle"),
            description = inline.value("Description"),
            advertiser = inline.child("Advertiser")?.let { Advertiser(it.attr("id"), it.text()) },
            pricing = inline.child("Pricing")?.let { Pricing(it.attr("model"), it.attr("currency"), it.text()) },
            survey = inline.value("Survey"),
            errorUrlTemplates = elements.flatMap { it.values("Error") },
            impressionUrlTemplates = elements.flatMap { it.values("Impression") },
            categories = inline.all("Category").map { Category(it.attr("authority"), it.text()) },
            blockedAdCategories = wrappers.flatMap { it.values("BlockedAdCategories") },
            viewableImpression = elements.mapNotNull { it.child("ViewableImpression") }.lastOrNull()?.let {
                // ViewableImpression comes from the last element that has one, so the inline
                // element's overrides any wrapper's.
                ViewableImpression(it.values("Viewable"), it.values("NotViewable"), it.values("ViewUndetermined"))
            },
            extensions = elements.flatMap { it.extensions() },
            adVerifications = elements.flatMap { it.path("AdVerifications", "Verification") }.map {
                Verification(it.attr("vendor"), it.values("JavaScriptResource"), it.value("VerificationParameters"))
            },
            creatives = creatives,
            adType = AdType.parse(ad.attr("adType")),
            sequence = ad.attr("sequence")?.toIntOrNull(),
            adChoiceUrl = options.alteredPrivacyUrl
                ?: linears.flatMap { it.icons }.find { it.program == "AdChoices" }?.clickThroughUrlTemplate,
            expires = inline.value("Expires")?.toIntOrNull(),
            adServingId = inline.value("AdServingId"),
            adPodInfo = null,
            fallbackOnNoAd = outer?.attr("fallbackOnNoAd")?.toBoolean(),
            allowMultipleAds = outer?.attr("allowMultipleAds")?.toBoolean() ?: false,
            followAdditionalWrappers = outer?.attr("followAdditionalWrappers")?.toBoolean() ?: true,
            linear = picked?.first,
            mediaFile = picked?.second,
            adMediaInfo = picked?.let { ResolvedAdMediaInfo(it.second.url, optimization.maxBitrateKbps) },
        )
    }

    /**
     * The files of the first wanted MIME type that has any; of those the highest bitrate within
     * maxBitrateKbps (any, when it is not positive), else the lowest.
     */
    private fun pickMediaFile(files: List<MediaFile>): MediaFile? {
        // MIME types are tried in the options' order, compared ignoring case. The first type that
        // any file has decides, and files of other types are dropped even if they would fit the
        // cap. No match returns null.
        val wanted = optimization.mimeTypes.firstNotNullOfOrNull { mime ->
            files.filter { mime.mimeType.equals(it.type, ignoreCase = true) }.ifEmpty { null }
        } ?: return null
        val max = optimization.maxBitrateKbps
        // A missing bitrate counts as 0, so it always passes the cap. With bitrates 500, 1200 and
        // 3000: a cap of 2000 picks 1200, a cap of 400 finds none within and falls back to 500,
        // and a cap of 0 picks 3000.
        return wanted.filter { max <= 0 || (it.bitrate ?: 0) <= max }.maxByOrNull { it.bitrate ?: 0 }
            ?: wanted.minByOrNull { it.bitrate ?: 0 }
    }

    private fun linear(linear: Node, wrapperLinears: List<Node>): ResolvedLinear {
        // A missing or malformed Duration gives 0, which also makes any percentage skip offset 0.
        val duration = millis(linear.value("Duration")) ?: 0L
        // Wrapper linears come first, so their trackers and click trackers come before the inline
        // ones.
        val all = wrapperLinears + linear
        return ResolvedLinear(
            duration = duration,
            skipOffset = linear.attr("skipoffset")?.let {
                // With a 20000 ms duration, 25% gives 5000 and 00:00:05 also gives 5000; a
                // fractional percentage such as 12.5% fails toLongOrNull and gives null.
                if (it.endsWith("%")) it.dropLast(1).toLongOrNull()?.let { p -> duration * p / 100 } else millis(it)
            },
            mediaFiles = linear.path("MediaFiles", "MediaFile").mapNotNull { file ->
                file.text()?.let {
                    // Only a MediaFile element with nonblank text becomes a file. Width and height
                    // default to 0, and bitrate falls back to maxBitrate, else stays null.
                    MediaFile(
                        it, file.attr("delivery"), file.attr("type"), file.int("width") ?: 0, file.int("height") ?: 0,
                        file.int("bitrate") ?: file.int("maxBitrate"),
                    )
                }
            },
            icons = linear.path("Icons", "Icon").map(::icon),
            trackingEvents = all.flatMap { trackings(it) },
            clickThroughUrlTemplate = linear.value("VideoClicks", "ClickThrough"),
            clickTrackingUrlTemplates = all.flatMap { it.path("VideoClicks", "ClickTracking") }.mapNotNull { it.text() },
        )
    }

    /**
     * adSlotID is read before the adSlotId spelling, and xmlEncoded comes from the first
     * HTMLResource only.
     */
    private fun companion(node: Node, required: String?) = DefaultResolvedCompanion(
        width = node.int("width") ?: 0,
        height = node.int("height") ?: 0,
        expandedWidth = node.int("expandedWidth"),
        expandedHeight = node.int("expandedHeight"),
        assetWidth = node.int("assetWidth"),
        assetHeight = node.int("assetHeight"),
        adSlotId = node.attr("adSlotID") ?: node.attr("adSlotId"),
        altText = node.value("AltText"),
        renderingMode = ResolvedCompanion.RenderingMode.parse(node.attr("renderingMode")),
        required = ResolvedCompanion.Required.parse(required),
        xmlEncoded = node.child("HTMLResource")?.attr("xmlEncoded")?.toBoolean(),
        staticResources = node.staticResources(),
        iFrameResources = node.values("IFrameResource"),
        htmlResources = node.values("HTMLResource"),
        trackingEvents = trackings(node),
        clickThroughUrlTemplate = node.value("CompanionClickThrough"),
        clickTrackingUrlTemplates = node.values("CompanionClickTracking"),
    )

    /**
     * duration and offset are attributes in the same HH:MM:SS form as Duration, each 0 when
     * missing or malformed; customClickUrlTemplates is always empty.
     */
    private fun icon(node: Node) = DefaultResolvedIcon(
        program = node.attr("program"),
        width = node.int("width") ?: 0,
        height = node.int("height") ?: 0,
        xPosition = node.attr("xPosition"),
        yPosition = node.attr("yPosition"),
        duration = millis(node.attr("duration")) ?: 0L,
        offset = millis(node.attr("offset")) ?: 0L,
        apiFramework = node.attr("apiFramework"),
        clickThroughUrlTemplate = node.value("IconClicks", "IconClickThrough"),
        clickTrackingUrlTemplates = node.path("IconClicks", "IconClickTracking").mapNotNull { it.text() },
        customClickUrlTemplates = emptyList(),
        impressionUrlTemplates = node.values("IconViewTracking"),
        staticResources = node.staticResources(),
        iFrameResources = node.values("IFrameResource"),
        htmlResources = node.values("HTMLResource"),
    )

    /**
     * A Tracking element is dropped when its event attribute is not a known TrackingEvent or its
     * URL text is blank.
     */
    private fun trackings(node: Node) = node.path("TrackingEvents", "Tracking").mapNotNull { t ->
        TrackingEvent.parse(t.attr("event"))?.let { event -> t.text()?.let { Tracking(event, it) } }
    }

    /** "HH:MM:SS" or "HH:MM:SS.mmm" in milliseconds. */
    private fun millis(time: String?): Long? {
        // Exactly three parts are needed, so 01:30 gives null, while 00:01:30.500 gives (0 + 60) *
        // 1000 + 30500 = 90500.
        val parts = time?.trim()?.split(":")?.takeIf { it.size == 3 } ?: return null
        val seconds = parts[2].toDoubleOrNull() ?: return null
        val h = parts[0].toLongOrNull() ?: return null
        val m = parts[1].toLongOrNull() ?: return null
        return (h * 3600 + m * 60) * 1000 + Math.round(seconds * 1000)
    }

    private fun Node.staticResources() = all("StaticResource").map { StaticResource(it.attr("creativeType"), it.text()) }

    /**
     * Each Extension's content is kept as the escaped XML text that innerXml rebuilds.
     */
    private fun Node.extensions() = path("Extensions", "Extension").map { Extension(it.attr("type"), it.innerXml()) }

    /** An element of a read document: its attributes, its text and its child elements. */
    private class Node(val name: String, val attrs: Map<String, String>) {
        val children = mutableListOf<Node>()
        /**
         * Collects every TEXT event of this element, so text split around child elements is joined
         * into one string; CDATA sections also arrive through next() as TEXT.
         */
        val content = StringBuilder()

        fun attr(name: String) = attrs[name]
        fun int(name: String) = attrs[name]?.trim()?.toIntOrNull()
        /**
         * Trimmed, with blank text as null, so value and values skip empty elements.
         */
        fun text() = content.toString().trim().ifEmpty { null }
        fun child(name: String) = children.firstOrNull { it.name == name }
        fun all(name: String) = children.filter { it.name == name }
        /**
         * Steps down one name at a time and keeps every match: path of Creatives then Creative
         * returns each Creative of each Creatives child, in document order.
         */
        fun path(vararg names: String) = names.fold(listOf(this)) { nodes, n -> nodes.flatMap { it.all(n) } }
        /**
         * Only the first match is read, so a blank first element gives null even when a later one
         * has text.
         */
        fun value(vararg names: String) = path(*names).firstOrNull()?.text()
        fun values(name: String) = all(name).mapNotNull { it.text() }

        /**
         * Escapes this element's text with TextUtils.htmlEncode, then appends each child rebuilt
         * as a tag with escaped attributes. All of the text comes before the children, so mixed
         * content loses its interleaving.
         */
        fun innerXml(): String = TextUtils.htmlEncode(content.toString().trim()) + children.joinToString("") { c ->
            "<${c.name}${c.attrs.entries.joinToString("") { " ${it.key}=\"${TextUtils.htmlEncode(it.value)}\"" }}>${c.innerXml()}</${c.name}>"
        }

        companion object {
            fun read(xml: String): Node {
                val parser = Xml.newPullParser()
                parser.setInput(StringReader(xml))
                val open = ArrayDeque<Node>()
                var root: Node? = null
                while (true) {
                    when (parser.next()) {
                        XmlPullParser.START_TAG -> {
                            val node = Node(parser.name, (0 until parser.attributeCount).associate {
                                parser.getAttributeName(it) to parser.getAttributeValue(it)
                            })
                            // The first element opened while the stack is empty becomes the root.
                            open.lastOrNull()?.children?.add(node) ?: run { root = node }
                            open.addLast(node)
                        }
                        // Text outside any element, such as whitespace around the root, is
                        // dropped.
                        XmlPullParser.TEXT -> open.lastOrNull()?.content?.append(parser.text)
                        // The pull parser rejects an end tag that does not match, so popping keeps
                        // the stack in step with the document.
                        XmlPullParser.END_TAG -> open.removeLast()
                        XmlPullParser.END_DOCUMENT -> {
                            // The parser ends a cut-off text without an error: an element left open is one.
                            require(open.isEmpty()) { "<${open.last().name}> is not closed" }
                            // Both this and the require above surface in resolveAds as code 100.
                            return root ?: throw IllegalArgumentException("no element")
                        }
                    }
                }
            }
        }
    }
}

/** Parcels itself as a Serializable: one CREATOR serves every subclass. */
internal abstract class SerializableParcelable : Parcelable, Serializable {
    override fun describeContents() = 0

    /**
     * Writes the whole object with Java serialization, so every property value must itself be
     * Serializable or writing fails.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeSerializable(this)

    companion object {
        // @JvmField exposes CREATOR as the static field that Android's Parcel looks up; it is
        // declared once here for all subclasses.
        @JvmField
        val CREATOR = object : Parcelable.Creator<SerializableParcelable> {
            // Returns the subclass instance that was written, typed as the base class.
            @Suppress("DEPRECATION")
            override fun createFromParcel(parcel: Parcel) = parcel.readSerializable() as SerializableParcelable

            override fun newArray(size: Int) = arrayOfNulls<SerializableParcelable>(size)
        }
    }
}

/**
 * A data class, so resolve can set adPodInfo through copy; it parcels through
 * SerializableParcelable.
 */
internal data class DefaultSelectedAd(
    override val id: String?,
    override val adSystem: AdSystem?,
    override val adTitle: String?,
    override val description: String?,
    override val advertiser: Advertiser?,
    override val pricing: Pricing?,
    override val survey: String?,
    override val errorUrlTemplates: List<String>,
    override val impressionUrlTemplates: List<String>,
    override val categories: List<Category>,
    override val blockedAdCategories: List<String>,
    override val viewableImpression: ViewableImpression?,
    override val extensions: List<Extension>,
    override val adVerifications: List<Verification>,
    override val creatives: List<ResolvedCreative>,
    override val adType: AdType?,
    override val sequence: Int?,
    override val adChoiceUrl: String?,
    override val expires: Int?,
    override val adServingId: String?,
    override val adPodInfo: ResolvedAdPodInfo?,
    override val fallbackOnNoAd: Boolean?,
    override val allowMultipleAds: Boolean,
    override val followAdditionalWrappers: Boolean,
    override val linear: ResolvedLinear?,
    override val mediaFile: MediaFile?,
    override val adMediaInfo: ResolvedAdMediaInfo?,
) : SerializableParcelable(), SelectedAd

/**
 * Serializable but not Parcelable; it travels inside a DefaultSelectedAd's creatives when that ad
 * is serialized.
 */
internal data class DefaultResolvedCompanion(
    override val width: Int,
    override val height: Int,
    override val expandedWidth: Int?,
    override val expandedHeight: Int?,
    override val assetWidth: Int?,
    override val assetHeight: Int?,
    override val adSlotId: String?,
    override val altText: String?,
    override val renderingMode: ResolvedCompanion.RenderingMode?,
    override val required: ResolvedCompanion.Required?,
    override val xmlEncoded: Boolean?,
    override val staticResources: List<StaticResource>,
    override val iFrameResources: List<String>,
    override val htmlResources: List<String>,
    override val trackingEvents: List<Tracking>,
    override val clickThroughUrlTemplate: String?,
    override val clickTrackingUrlTemplates: List<String>,
) : ResolvedCompanion, Serializable

internal data class DefaultResolvedIcon(
    override val program: String?,
    override val width: Int,
    override val height: Int,
    override val xPosition: String?,
    override val yPosition: String?,
    override val duration: Long,
    override val offset: Long,
    override val apiFramework: String?,
    override val clickThroughUrlTemplate: String?,
    override val clickTrackingUrlTemplates: List<String>,
    override val customClickUrlTemplates: List<String>,
    override val impressionUrlTemplates: List<String>,
    override val staticResources: List<StaticResource>,
    override val iFrameResources: List<String>,
    override val htmlResources: List<String>,
) : SerializableParcelable(), ResolvedIcon
