/*
 * Exposes a media extension configuration together with the renderer factory type used to render
 * it.
 */
package com.naver.gfpsdk.internal.provider

internal interface RenderingSource {
    val renderingInfo: MediaExtensionAdRenderer.MediaExtensionConfiguration

    val renderingOptionsType: MediaExtensionAdRenderer.MediaExtensionRendererFactory<out MediaExtensionView>
}
