/*
 * Extends Resource with an optional AdLink; implementations may return null when there is no link.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.gfpsdk.internal.AdLink

internal interface KeyedLinkResource : Resource {
    val link: AdLink?
}
