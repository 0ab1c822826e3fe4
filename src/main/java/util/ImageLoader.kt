package util

import android.widget.ImageView
import com.squareup.picasso.Picasso

/** Loads an image URL into a view (Picasso); an empty URL leaves the view as it is. */
object ImageLoader {
    /** [fit]: scale the image into the view's bounds. */
    @JvmStatic
    fun load(view: ImageView, url: String?, fit: Boolean) {
        if (url.isNullOrEmpty()) return
        val request = Picasso.get().load(url)
        if (fit) request.fit().centerInside()
        request.into(view)
    }
}
