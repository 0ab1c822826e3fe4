package adrop.popup

import android.content.Context
import android.util.AttributeSet
import app.webview.CachedAdView

/** The web view of one popup page; its links are the page's clicks (PopupAdWebListener). */
internal class PopupAdContext(context: Context, attrs: AttributeSet?) : CachedAdView(context, attrs)
