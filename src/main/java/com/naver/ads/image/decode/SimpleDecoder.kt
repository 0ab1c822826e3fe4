/*
 * Decodes a StreamFetchResult's stream into a Bitmap in one pass, with default options and no size
 * check. The stream is closed afterwards, and the Factory creates one decoder per fetch result.
 */
package com.naver.ads.image.decode

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.naver.ads.internal.image.FetchResult
import com.naver.ads.internal.image.StreamFetchResult
import java.io.IOException
import java.io.InputStream

public class SimpleDecoder(fetchResult: FetchResult) : Decoder(fetchResult) {

    @Throws(IOException::class)
    private fun decodeInputStream(inputStream: InputStream): Bitmap {
        // use closes the stream whether decoding returns a bitmap, returns null or throws; a null
        // result becomes an IOException after the block.
        return (inputStream.use { stream ->
            try {
                BitmapFactory.decodeStream(stream, null, null)
            } catch (outOfMemoryError: OutOfMemoryError) {
                // Rewrapping the error means callers see only IOException, as the Throws
                // annotation declares.
                throw IOException("Failed to decode bitmap.", outOfMemoryError)
            }
        } ?: throw IOException("Failed to decode bitmap. bitmap is null."))
    }

    @Throws(IOException::class)
    override fun decode(): Bitmap {
        return when (fetchResult) {
            is StreamFetchResult -> {
                decodeInputStream(fetchResult.inputStream())
            }
        }
    }

    public class Factory : Decoder.Factory {
        override fun create(fetchResult: FetchResult): Decoder {
            return SimpleDecoder(fetchResult)
        }
    }
}
