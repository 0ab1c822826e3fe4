/*
 * Declares abstract adapter bases for four formats. Each passes its constructor arguments straight
 * to GfpAdAdapter and adds nothing else. Their internal constructors mean only code in this module
 * can call them.
 */
package com.naver.gfpsdk.provider

import android.content.Context
import android.os.Bundle
import com.naver.gfpsdk.AdParam
import com.naver.gfpsdk.internal.Ad
import com.naver.gfpsdk.internal.EventLogSender

/*
 * The adapter bases of the formats whose adapters are not in this SDK (ProviderConfiguration names
 * one per format).
 */

abstract class GfpBannerAdAdapter internal constructor(
    context: Context, adParam: AdParam, ad: Ad, eventReporter: EventLogSender, extraParameters: Bundle
) : GfpAdAdapter(context, adParam, ad, eventReporter, extraParameters)

/**
 * This base has the same shape as the others. The base a class extends is the only thing that
 * tells its format apart.
 */
abstract class GfpInterstitialAdAdapter internal constructor(
    context: Context, adParam: AdParam, ad: Ad, eventReporter: EventLogSender, extraParameters: Bundle
) : GfpAdAdapter(context, adParam, ad, eventReporter, extraParameters)

abstract class GfpVideoAdAdapter internal constructor(
    context: Context, adParam: AdParam, ad: Ad, eventReporter: EventLogSender, extraParameters: Bundle
) : GfpAdAdapter(context, adParam, ad, eventReporter, extraParameters)

abstract class GfpCombinedAdAdapter internal constructor(
    context: Context, adParam: AdParam, ad: Ad, eventReporter: EventLogSender, extraParameters: Bundle
) : GfpAdAdapter(context, adParam, ad, eventReporter, extraParameters)
