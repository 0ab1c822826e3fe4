/*
 * Maps each numeric extension type code to the fully qualified name of its configuration class;
 * findByExtensionType is the lookup from code to entry.
 */
package com.naver.gfpsdk.internal.provider

enum class ExtensionType(val extensionType: Int, val className: String) {
    EXPAND_VIDEO(
        extensionType = 102,
        className = "com.naver.gfpsdk.provider.expandvideo.ExpandVideoConfiguration"
    ),
    COUNTDOWN(
        extensionType = 103,
        className = "com.naver.gfpsdk.provider.countdown.CountDownConfiguration"
    ),
    EXPAND_IMAGE(
        extensionType = 104,
        className = "com.naver.gfpsdk.provider.expandimage.ExpandImageConfiguration"
    ),
    EXPAND_VIDEO_PLUS(
        extensionType = 105,
        className = "com.naver.gfpsdk.provider.expandvideoplus.ExpandVideoPlusConfiguration"
    ),
    DRAG_EXPAND_IMAGE(
        extensionType = 106,
        className = "com.naver.gfpsdk.provider.dragexpandimage.DragExpandImageConfiguration"
    ),
    EXPAND_VIDEO_PLUS_V2(
        extensionType = 107,
        className = "com.naver.gfpsdk.provider.expandvideoplusv2.ExpandVideoPlusV2Configuration"
    );

    companion object {
        /**
         * Returns null for a null code or for a code no entry has, such as 101; for 104 it returns
         * EXPAND_IMAGE. The null check sits inside the predicate, so a null code still scans every
         * entry and matches none.
         */
        @JvmStatic
        fun findByExtensionType(extensionType: Int?): ExtensionType? = values().find { extensionType != null && it.extensionType == extensionType }
    }
}
