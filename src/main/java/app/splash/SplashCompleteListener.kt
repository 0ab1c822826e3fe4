package app.splash

import android.content.Context
import util.CreativeDownloadTask

/** Stores a downloaded splash creative where the splash screen looks for it on its next start. */
internal object SplashCompleteListener : CreativeDownloadTask.Listener {
    override fun onDownloaded(context: Context, url: String, bytes: ByteArray?) {
        if (bytes == null) return
        SplashAdCache(context, "").getCacheFile(url)?.writeBytes(bytes)
    }
}
