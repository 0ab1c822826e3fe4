/*
 * Base for decoders that turn one FetchResult into a Bitmap; each Factory call builds a new
 * decoder, and decode reports failures as IOException.
 */
package com.naver.ads.image.decode

import android.graphics.Bitmap
import com.naver.ads.internal.image.FetchResult
import java.io.IOException

public abstract class Decoder(val fetchResult: FetchResult) {

    @Throws(IOException::class)
    public abstract fun decode(): Bitmap

    public interface Factory {
        public fun create(fetchResult: FetchResult): Decoder
    }
}
