package app.sdk

import app.graphql.RequestAd

/** Banner ads kept across a configuration change, by unit id. */
internal object AdCache {
    private val ads = HashMap<String, RequestAd?>()

    fun put(unitId: String, ad: RequestAd?) {
        ads[unitId] = ad
    }

    fun contains(unitId: String): Boolean = ads.containsKey(unitId)

    fun get(unitId: String): RequestAd? = ads[unitId]

    fun remove(unitId: String) {
        ads.remove(unitId)
    }
}
