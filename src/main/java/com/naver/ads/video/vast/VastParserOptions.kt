/*
 * Holds the settings a VastParser reads while loading VAST: redirect limit, load timeout,
 * multiple-ad permission, ad-choice flag and privacy URL. Options are built through Builder, which
 * starts from defaults of 5 redirects, 5000 for the timeout and no multiple ads. Each setter
 * returns the builder for chaining.
 */
package com.naver.ads.video.vast

interface VastParserOptions {
    val maxRedirects: Int
    val vastLoadTimeout: Long
    val allowMultipleAds: Boolean
    val adChoiceNeeded: Int
    val alteredPrivacyUrl: String?

    class Builder {
        // Setters apply no range checks, so zero or negative values reach the built options
        // unchanged.
        private var maxRedirects: Int = 5
        private var vastLoadTimeout: Long = 5000L
        private var allowMultipleAds: Boolean = false

        fun allowMultipleAds(allowMultipleAds: Boolean): Builder {
            this.allowMultipleAds = allowMultipleAds
            return this
        }

        fun maxRedirects(maxRedirects: Int): Builder {
            this.maxRedirects = maxRedirects
            return this
        }

        fun vastLoadTimeout(vastLoadTimeout: Long): Builder {
            this.vastLoadTimeout = vastLoadTimeout
            return this
        }

        // Values are captured when build() runs, so later builder changes do not affect options
        // already built.
        fun build(): VastParserOptions {
            return object : VastParserOptions {
                override val maxRedirects: Int = this@Builder.maxRedirects
                override val vastLoadTimeout: Long = this@Builder.vastLoadTimeout
                override val allowMultipleAds: Boolean = this@Builder.allowMultipleAds
                /**
                 * Builder has no setters for these two, so built options always report 0 and null.
                 */
                override val adChoiceNeeded: Int = 0
                override val alteredPrivacyUrl: String? = null
            }
        }
    }
}
