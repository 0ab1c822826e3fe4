/*
 * Empty marker interface; it only tags the types that implement it.
 */
package com.naver.gfpsdk.internal.provider

internal interface ProviderMarker
