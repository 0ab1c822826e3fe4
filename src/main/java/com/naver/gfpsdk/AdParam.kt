/*
 * Holds the targeting and page data for one ad request and turns it into query-string pieces.
 * Values are gathered on the nested Builder, whose add methods drop blank entries. build() passes
 * that builder to the private constructor, which reads each value once through the builder's
 * internal getters. The string getters join, encode or default those values for a request, and
 * fetchAdCallQuery hands the whole object to AdCallRequest to produce the encoded query. buildUpon
 * goes the other way and seeds a fresh Builder from the current values.
 */
package com.naver.gfpsdk

import android.content.Context
import android.net.Uri
import com.naver.ads.NasLogger
import com.naver.ads.deferred.Deferrer
import com.naver.gfpsdk.internal.AdCallRequest
import java.io.Serializable

class AdParam private constructor(builder: Builder) : Serializable {

    companion object {

        private const val TAG = "AdParam"

        const val EMPTY = ""
    }

    /**
     * Keeps the builder that produced this object; because the class is Serializable, the builder
     * is serialized along with it.
     */
    val builder: Builder = builder

    val adUnitId: String? = builder.getAdUnitId()

    /**
     * customParam, keywords and prebidParam are the builder's own mutable collections exposed
     * through read-only types, not copies, so adding to that builder after build() changes what
     * this object reports.
     */
    val customParam: Map<String, String> = builder.getCustomParam()

    private val currentPageUrl: String? = builder.getCurrentPageUrl()

    private val refererPageUrl: String? = builder.getRefererPageUrl()

    val keywords: Set<String> = builder.getKeywords()

    val prebidParam: Map<String, String> = builder.getPrebidParam()

    /**
     * This is the only property that can be reassigned after construction; buildUpon copies
     * whatever value it holds at the time of the call.
     */
    @set:Deprecated("Please set APS Parameter with 'AdParam.Builder'", ReplaceWith("AdParam.Builder#setApsParam(gfpApsAdParam: GfpApsAdParam)"))
    var apsParam: GfpApsAdParam? = builder.getApsAdParam()

    /**
     * LinkedHashSet keeps insertion order, which is the order getBlockExtension and
     * getBlockAdvertiser join the entries in.
     */
    val adDuplicationKeys: Set<String> = LinkedHashSet<String>()

    val advertiserDomains: Set<String> = LinkedHashSet<String>()

    val contentInfo: GfpContentInfo? = builder.getContentInfo()

    val vsi: String? = builder.getVsi()

    val vri: String? = builder.getVri()

    val vcl: Long? = builder.getVcl()

    val vsd: Long? = builder.getVsd()

    val vrr: Int? = builder.getVrr()

    /**
     * Only non-null scalar values are set, so absent fields stay null in the new builder. The
     * collections go through the set methods, which call the add methods and so apply the same
     * blank filtering.
     */
    fun buildUpon(): Builder {
        return Builder()
            .setCustomParam(customParam)
            .setKeywords(keywords)
            .setPrebidParam(prebidParam)
            .apply {
                adUnitId?.let { setAdUnitId(it) }
                apsParam?.let { setApsParam(it) }
                contentInfo?.let { setContentInfo(it) }
                currentPageUrl?.let { setCurrentPageUrl(it) }
                refererPageUrl?.let { setRefererPageUrl(it) }
                vsi?.let { setVsi(it) }
                vri?.let { setVri(it) }
                vcl?.let { setVcl(it) }
                vsd?.let { setVsd(it) }
                vrr?.let { setVrr(it) }
            }
    }

    /**
     * Exceptions from building the URL are caught, logged and passed to onFailure with their
     * message, or a fixed text when the message is null. On success only the encoded query part
     * reaches onSuccess, and if the URI has no query, neither callback is called.
     */
    fun fetchAdCallQuery(context: Context, callback: Callback) {
        Deferrer.callInBackground {
            kotlin.runCatching {
                AdCallRequest.buildUrlWithRtb(this, context)
            }.onFailure {
                NasLogger.w(TAG, "Fail to get AdCallUri(${it.message}).")
                callback.onFailure(it.message ?: "Fail to get AdCallUri")
            }.onSuccess {
                it.encodedQuery?.let(callback::onSuccess)
            }
        }
    }

    fun getApsParameter(): String = apsParam?.parameters ?: EMPTY

    // Joins the entries with '|', skipping blank ones after the first.
    internal fun getBlockExtension(): String = if (adDuplicationKeys.isEmpty()) {
        EMPTY
    } else {
        // reduce starts from the first element, so that element is kept even when blank: ["a", "",
        // "b"] gives "a|b", while [" ", "b"] gives " |b".
        adDuplicationKeys.reduce { first, second ->
            if (second.isNotBlank()) {
                "$first|$second"
            } else {
                first
            }
        }
    }

    /**
     * Uses the same joining as getBlockExtension, applied to advertiserDomains.
     */
    internal fun getBlockAdvertiser(): String = if (advertiserDomains.isEmpty()) {
        EMPTY
    } else {
        advertiserDomains.reduce { first, second ->
            if (second.isNotBlank()) {
                "$first|$second"
            } else {
                first
            }
        }
    }

    /**
     * true returns the Uri.encode form from the no-argument overload and false the raw value; an
     * unset URL gives EMPTY either way.
     */
    fun getCurrentPageUrl(isEncodingNeeded: Boolean): String {
        var result: String = EMPTY
        currentPageUrl?.let {
            val temp: String = if (isEncodingNeeded) getCurrentPageUrl() else it
            if (temp != null) {
                result = temp
            }
        }
        return result
    }

    fun getRefererPageUrl(isEncodingNeeded: Boolean): String {
        var result: String = EMPTY
        refererPageUrl?.let {
            val temp = if (isEncodingNeeded) getRefererPageUrl() else it
            if (temp != null) {
                result = temp
            }
        }
        return result
    }

    // Encoded "key:value" pairs of the non-blank entries, separated by ','.
    fun getPrebidParameter(): String {
        // Example: {"a b": "1", "": "x", "k": "v"} maps to ["a%20b:1", null, "k:v"] and folds to
        // "a%20b:1,k:v". The first item replaces the blank accumulator, so no leading comma
        // appears, and the order follows the map's iteration order.
        return prebidParam.map { entry ->
            if (entry.key.isBlank() or entry.value.isBlank()) {
                null
            } else {
                "${Uri.encode(entry.key)}:${Uri.encode(entry.value)}"
            }
        }.fold(EMPTY) { acc, item ->
            if (item == null) {
                acc
            } else if (acc.isBlank()) {
                item
            } else {
                "$acc,$item"
            }
        }
    }

    /**
     * Returns EMPTY when no content info is set; otherwise the format is whatever
     * GfpContentInfo.serialize produces.
     */
    internal fun getSerializedContentInfo(): String {
        return contentInfo?.serialize() ?: EMPTY
    }

    /**
     * Uri.encode percent-encodes reserved characters, including ':' and '/', so the whole URL
     * becomes a single encoded component.
     */
    fun getCurrentPageUrl(): String =
        currentPageUrl?.let { Uri.encode(it) } ?: EMPTY

    fun getRefererPageUrl(): String =
        refererPageUrl?.let { Uri.encode(it) } ?: EMPTY

    /**
     * The public setters take non-null values and return the builder for chaining. The internal
     * overloads of the same names accept null, so they can also clear a field, and they return
     * Unit.
     */
    class Builder : Serializable {

        private var adUnitId: String? = null

        private val customParam: MutableMap<String, String> = mutableMapOf()

        private var currentPageUrl: String? = null

        private var refererPageUrl: String? = null

        private val keywords: MutableSet<String> = mutableSetOf()

        private val prebidParam: MutableMap<String, String> = mutableMapOf()

        private var apsAdParam: GfpApsAdParam? = null

        private var contentInfo: GfpContentInfo? = null

        private var vsi: String? = null

        private var vri: String? = null

        private var vcl: Long? = null

        private var vsd: Long? = null

        private var vrr: Int? = null

        /**
         * A blank key or value is ignored, and a repeated key replaces the earlier value.
         */
        fun addCustomParam(key: String, value: String): Builder {
            if (key.isNotBlank() and value.isNotBlank()) {
                customParam[key] = value
            }
            return this
        }

        /**
         * Blank keywords are ignored, and the set drops duplicates.
         */
        fun addKeyword(keyword: String): Builder {
            if (keyword.isNotBlank()) {
                keywords.add(keyword)
            }
            return this
        }

        fun addPrebidParam(key: String, value: String): Builder {
            if (key.isNotBlank() and value.isNotBlank()) {
                prebidParam[key] = value
            }
            return this
        }

        /**
         * Can be called more than once; every AdParam built from the same builder shares its
         * collections.
         */
        fun build(): AdParam {
            return AdParam(this)
        }

        internal fun getAdUnitId(): String? = adUnitId

        internal fun getApsAdParam(): GfpApsAdParam? = apsAdParam

        internal fun getContentInfo(): GfpContentInfo? {
            return contentInfo
        }

        internal fun getCurrentPageUrl(): String? = currentPageUrl

        internal fun getCustomParam(): Map<String, String> = customParam

        internal fun getKeywords(): Set<String> = keywords

        internal fun getPrebidParam(): Map<String, String> = prebidParam

        internal fun getRefererPageUrl(): String? = refererPageUrl

        internal fun getVcl(): Long? = vcl

        internal fun getVri(): String? = vri

        internal fun getVrr(): Int? = vrr

        internal fun getVsd(): Long? = vsd

        internal fun getVsi(): String? = vsi

        fun setAdUnitId(adUnitId: String): Builder {
            this.adUnitId = adUnitId
            return this
        }

        internal fun setAdUnitId(adUnitId: String?) {
            this.adUnitId = adUnitId
        }

        internal fun setApsAdParam(apsAdParam: GfpApsAdParam?) {
            this.apsAdParam = apsAdParam
        }

        /**
         * Sets the APS parameters.
         *
         * @param gfpApsAdParam the parameters of APS.
         */
        fun setApsParam(gfpApsAdParam: GfpApsAdParam): Builder {
            this.apsAdParam = gfpApsAdParam
            return this
        }

        /**
         * Sets the Content Information.
         *
         * @param contentInfo the Content Information.
         * @see GfpContentInfo
         */
        fun setContentInfo(contentInfo: GfpContentInfo): Builder {
            this.contentInfo = contentInfo
            return this
        }

        internal fun setContentInfo(contentInfo: GfpContentInfo?) {
            this.contentInfo = contentInfo
        }

        fun setCurrentPageUrl(currentPageUrl: String): Builder {
            this.currentPageUrl = currentPageUrl
            return this
        }

        internal fun setCurrentPageUrl(currentPageUrl: String?) {
            this.currentPageUrl = currentPageUrl
        }

        /**
         * Merges into the existing map rather than replacing it. Entries with a null key or value
         * are skipped here, and blank ones by addCustomParam.
         */
        fun setCustomParam(customParam: Map<out String?, String?>): Builder {
            customParam.forEach {
                val key = it.key
                val value = it.value
                if (key != null && value != null) {
                    addCustomParam(key, value)
                }
            }
            return this
        }

        /**
         * Adds to the existing keywords; null and blank entries are dropped.
         */
        fun setKeywords(keywords: Set<String?>): Builder {
            keywords.forEach {
                if (it != null) {
                    addKeyword(it)
                }
            }
            return this
        }

        /**
         * Merges in the same way as setCustomParam, through addPrebidParam.
         */
        fun setPrebidParam(prebidParam: Map<out String?, String?>): Builder {
            prebidParam.forEach {
                val key = it.key
                val value = it.value
                if (key != null && value != null) {
                    addPrebidParam(key, value)
                }
            }
            return this
        }

        fun setRefererPageUrl(refererPage: String): Builder {
            this.refererPageUrl = refererPage
            return this
        }

        internal fun setRefererPageUrl(refererPage: String?) {
            this.refererPageUrl = refererPage
        }

        fun setVcl(vcl: Long): Builder {
            this.vcl = vcl
            return this
        }

        internal fun setVcl(vcl: Long?) {
            this.vcl = vcl
        }

        fun setVri(vri: String): Builder {
            this.vri = vri
            return this
        }

        internal fun setVri(vri: String?) {
            this.vri = vri
        }

        fun setVrr(vrr: Int): Builder {
            this.vrr = vrr
            return this
        }

        internal fun setVrr(vrr: Int?) {
            this.vrr = vrr
        }

        fun setVsd(vsd: Long): Builder {
            this.vsd = vsd
            return this
        }

        internal fun setVsd(vsd: Long?) {
            this.vsd = vsd
        }

        fun setVsi(vsi: String): Builder {
            this.vsi = vsi
            return this
        }

        internal fun setVsi(vsi: String?) {
            this.vsi = vsi
        }
    }

    /**
     * fetchAdCallQuery reports through at most one of these methods, and through none when the
     * built URI has no query.
     */
    interface Callback {

        fun onFailure(error: String)

        fun onSuccess(result: String)
    }
}
