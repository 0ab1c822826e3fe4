package app.util

import android.util.Base64

internal object Utils {
    /** The api key as sent in the remote-config request: Base64 of its UTF-8 bytes. */
    fun encode(value: String): String = Base64.encodeToString(value.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
}
