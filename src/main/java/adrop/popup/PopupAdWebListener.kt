package adrop.popup

import app.webview.AdWebViewClient

/** A link followed in a popup page: the page's click. */
internal class PopupAdWebListener(
    private val adapter: PopupAdAdapter,
    private val item: PopupCreative,
) : AdWebViewClient.Listener {
    override fun onClick(url: String) {
        adapter.onClicked(item)
    }
}
