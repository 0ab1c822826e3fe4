package com.naver.ads.image

import android.net.Uri
import android.os.Bundle
import com.naver.ads.image.decode.Decoder
import com.naver.ads.image.decode.LimitedDecoder
import com.naver.ads.image.tramsform.Transformation

/**
 * One image to load from [uri]. The bitmap is marked with [densityFactor] times the default
 * density (an image made for 2x screens has 2.0), decoded by [decoderFactory] (by default with the
 * size cap of [LimitedDecoder]) and then passed through [transformation]. [extra] travels along for
 * the caller.
 */
class ImageRequest @JvmOverloads constructor(
    val uri: Uri,
    val densityFactor: Double = 1.0,
    val transformation: Transformation? = null,
    val extra: Bundle? = null,
    val decoderFactory: Decoder.Factory = LimitedDecoder.Factory(),
)
