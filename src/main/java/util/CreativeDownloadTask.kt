package util

import android.content.Context
import java.net.URL

/** Downloads a creative (an image URL) and hands its bytes to the listener; a failed download hands null. */
class CreativeDownloadTask(
    private val context: Context,
    private val url: String,
    private val listener: Listener,
) {
    fun interface Listener {
        fun onDownloaded(context: Context, url: String, bytes: ByteArray?)
    }

    suspend fun run() {
        val bytes = try {
            URL(url).openStream().use { it.readBytes() }
        } catch (e: Exception) {
            null
        }
        listener.onDownloaded(context, url, bytes)
    }
}
