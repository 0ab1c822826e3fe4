/*
 * Holds media player views in a weak map by transaction id. It releases a view's player on the
 * main executor and removes its entry; an unknown id or a view without a player does nothing.
 */
package unnamed

import androidx.media3.ui.PlayerView
import app.core.AdropSdk
import java.util.WeakHashMap

internal object PlayerReleaser {

    @JvmField
    val playerViews = WeakHashMap<String, PlayerView>()

    @JvmStatic
    fun releaseAsync(txId: String) {
        AdropSdk.mainExecutor.execute { releasePlayer(txId) }
    }

    @JvmStatic
    fun releasePlayer(txId: String) {
        playerViews.remove(txId)?.player?.let { player ->
            player.release()
        }
    }
}
