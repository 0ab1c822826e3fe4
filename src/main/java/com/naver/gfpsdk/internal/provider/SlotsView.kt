/*
 * Inflates the slots layout into itself and exposes that layout's recycler view and grid layout to
 * SlotsView2. SlotsViewFactory builds it through the SlotsView2.Factory interface.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import androidx.recyclerview.widget.RecyclerView
import com.naver.gfpsdk.ResolvedTheme
import com.naver.gfpsdk.ext.nda.R

internal class SlotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : SlotsView2(context, attrs, defStyleAttr) {
    override val recyclerView: RecyclerView

    override val gridLayout: GridLayout

    /**
     * Both views are looked up immediately after inflation, so gfp__ad__slots_view must contain
     * both ids.
     */
    init {
        inflate(context, R.layout.gfp__ad__slots_view, this)

        recyclerView = findViewById(R.id.recycler_view)
        gridLayout = findViewById(R.id.gfp_ad__ad_slot_grid_view)
    }

    class SlotsViewFactory : SlotsView2.Factory {
        override fun create(context: Context, resolvedTheme: ResolvedTheme): SlotsView2 {
            // Builds the view from the context alone, with default attributes and style.
            return SlotsView(context)
        }
    }
}
