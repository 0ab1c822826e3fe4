/*
 * An AdProviderException whose message reports the inherited adProvider as blacklisted.
 */
package com.naver.gfpsdk.internal

internal class BlacklistedAdProviderException(
    renderType: AdProvider,
    creativeType: CreativeType2,
    productType: AdType
) : AdProviderException(renderType, creativeType, productType) {

    override val message: String
        get() = "Ad Provider[$adProvider] Blacklisted"

}
