/*
 * Holds a user's targeting properties as an immutable value; every property defaults to null or an
 * empty map, so an instance built with no arguments carries no user data.
 */
package com.naver.gfpsdk.internal

import com.naver.gfpsdk.properties.UserProperties

/** The user's properties; cookieString is the cookies as a Cookie header value ("k=v; k2=v2"), null without cookies. */
internal data class UserPropertiesImpl(
    override val id: String? = null,
    override val yob: Int? = null,
    override val country: String? = null,
    override val language: String? = null,
    override val gender: UserProperties.Gender? = null,
    override val abt: String? = null,
    override val contentId: String? = null,
    override val cookies: Map<String, String> = emptyMap(),
    override val customParameter: Map<String, String> = emptyMap(),
    override val tagForChildDirectedTreatment: Boolean? = null,
    override val tagForUnderAgeOfConsent: Boolean? = null
) : UserProperties {
    /**
     * Recomputed on every read from the cookies map rather than stored, with entries joined in the
     * map's iteration order.
     */
    override val cookieString: String?
        get() = cookies.entries.joinToString("; ") { "${it.key}=${it.value}" }.ifEmpty { null }

    companion object {
        /**
         * Returns an instance with every property left at its default.
         */
        fun create(): UserProperties = UserPropertiesImpl()
    }
}
