/*
 * Holds one popup ad page and the frame layout where the adapter places that page's web view.
 */
package adrop.popup

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import io.adrop.ads.R

internal class PopupAdViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {
    val itemContainer: FrameLayout = view.findViewById(R.id.adrop_popup_ad_item_container)
}
