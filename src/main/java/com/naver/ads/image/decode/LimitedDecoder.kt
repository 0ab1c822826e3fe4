/*
 * Decodes a fetched image stream in two passes. The first reads only the dimensions and checks the
 * estimated size, at four bytes per pixel, against a threshold; the buffered stream is then
 * rewound and fully decoded. The Factory passes its threshold into each decoder it creates.
 * Oversized images, out-of-memory errors and null bitmaps all surface as IOException.
 */
package com.naver.ads.image.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.naver.ads.internal.image.FetchResult
import com.naver.ads.internal.image.StreamFetchResult
import java.io.BufferedInputStream
import java.io.IOException
import java.io.InputStream
import kotlin.math.roundToInt

public class LimitedDecoder(
    fetchResult: FetchResult,
    private val thresholdBytes: Int = 0
) : Decoder(fetchResult) {

    // Reads the bounds first and rejects images whose estimated size exceeds the threshold.
    @Throws(IOException::class)
    private fun decodeWithLimit(inputStream: InputStream): Bitmap {
        // use closes the source stream once decoding ends, whether it returns or throws.
        inputStream.use {
            // A threshold of zero or less falls back to the companion maximum.
            val threshold = if (thresholdBytes > 0) thresholdBytes else LimitedDecoder.maxThresholdBytes
            return (try {
                BufferedInputStream(it).use { bis ->
                    bis.mark(LimitedDecoder.maxThresholdBytes)
                    val options = getBitmapFactoryOption()
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(bis, null, options)
                    // Example: 2000 x 2000 x 4 = 16,000,000 bytes passes the default 16,777,215,
                    // while 2100 x 2000 x 4 = 16,800,000 is rejected before any pixels are
                    // allocated.
                    if (options.outWidth * options.outHeight * LimitedDecoder.bytesPerPixel > threshold) {
                        throw IOException(
                            "Failed to decode bitmap. Bitmap size is bigger than ${(threshold / 1024 / 1024f).roundToInt()} mb " +
                                    "(w: ${options.outWidth}, h: ${options.outHeight})."
                        )
                    }
                    options.inJustDecodeBounds = false
                    // Rewinds to the mark so the second decode sees the stream from its first byte
                    // again.
                    bis.reset()
                    BitmapFactory.decodeStream(bis, null, options)
                }
            } catch (outOfMemoryError: OutOfMemoryError) {
                throw IOException("Failed to decode bitmap.", outOfMemoryError)
            }) ?: throw IOException("Failed to decode bitmap. bitmap is null.")
        }
    }

    @Throws(IOException::class)
    override fun decode(): Bitmap {
        return when (fetchResult) {
            is StreamFetchResult -> {
                decodeWithLimit(fetchResult.inputStream())
            }
        }
    }

    internal companion object {
        /**
         * 2^31 - 1 shifted right by 7 gives 16,777,215 bytes, which the error message rounds to 16
         * mb.
         */
        const val maxThresholdBytes = Int.MAX_VALUE shr 7
        const val bytesPerPixel = 4.0
    }

    internal fun getBitmapFactoryOption(): BitmapFactory.Options {
        return BitmapFactory.Options()
    }

    public class Factory(
        private val thresholdBytes: Int = 0
    ) : Decoder.Factory {
        override fun create(fetchResult: FetchResult): Decoder {
            return LimitedDecoder(fetchResult, thresholdBytes)
        }
    }
}
