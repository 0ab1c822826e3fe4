/*
 * Describes a resolved companion creative, adding size, slot, rendering and requirement attributes
 * to the creative and resource lists it inherits.
 */
package com.naver.ads.video.vast

interface ResolvedCompanion : ResolvedCreative, ResourcesProvider {
    /**
     * Base width and height are mandatory; all other dimensions may be absent.
     */
    val width: Int
    val height: Int
    val expandedWidth: Int?
    val expandedHeight: Int?
    val assetWidth: Int?
    val assetHeight: Int?
    val adSlotId: String?
    val altText: String?
    val renderingMode: RenderingMode?
    val required: Required?
    val xmlEncoded: Boolean?

    enum class Required {
        ALL,
        ANY,
        NONE;

        companion object {
            @JvmStatic
            fun parse(value: String?): Required? {
                return values().find {
                    it.name.equals(value, ignoreCase = true)
                }
            }
        }
    }

    enum class RenderingMode {
        DEFAULT,
        END_CARD,
        CONCURRENT;

        companion object {
            @JvmStatic
            fun parse(value: String?): RenderingMode? {
                return values().find { mode ->
                    mode.name.equals(value, ignoreCase = true)
                }
            }
        }
    }
}
