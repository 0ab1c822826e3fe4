/*
 * Binds popup ad creatives into RecyclerView pages by moving each creative's cached web view into
 * the page's container. On bind, the web view found by creative id is detached from any old
 * parent, attached, and given a fresh client whose listener refers back to this adapter and the
 * item.
 */
package adrop.popup

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.webview.AdWebViewClient
import app.webview.AdWebViews
import io.adrop.ads.R

internal class PopupAdAdapter(
    private val items: ArrayList<PopupCreative>,
    internal val onClicked: PopupAdItemClickListener
) : RecyclerView.Adapter<PopupAdViewHolder>() {
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PopupAdViewHolder {
        val view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_adrop_popup_ad, parent, false)
        return PopupAdViewHolder(view)
    }

    override fun onBindViewHolder(holder: PopupAdViewHolder, position: Int) {
        // The modulo maps positions past the list end back into it, so with 3 items, position 4
        // binds item 1.
        val item = items[position % items.size]
        val container = holder.itemContainer
        container.removeAllViews()
        container.setOnClickListener(null)
        val webView = AdWebViews.getWebView(item.creativeId)
        // Without a cached web view, the page is left empty.
        if (webView == null) {
            return
        }
        // Detach the cached web view from any previous container before reusing it
        val parent = webView.getParent()
        if (parent != null) {
            (parent as? ViewGroup)?.removeView(webView)
        }
        container.addView(webView)
        val client = AdWebViewClient()
        client.listener = PopupAdWebListener(this, item)
        webView.setWebViewClient(client)
    }
}
