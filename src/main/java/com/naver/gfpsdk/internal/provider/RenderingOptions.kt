/*
 * Gives every rendering options type the click handler that renderers use.
 */
package com.naver.gfpsdk.internal.provider

import com.naver.ads.util.ClickHandler

internal interface RenderingOptions {
    val clickHandler: ClickHandler
}
