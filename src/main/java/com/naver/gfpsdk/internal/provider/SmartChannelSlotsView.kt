/*
 * Slots view that inflates its layout, hands the recycler view and grid layout found there to its
 * SlotsView2 base, and adds a right-edge gradient image. The gradient drawable is chosen once at
 * construction from the theme's dark mode. On each measure pass the gradient is hidden when the
 * view is at least 550dp wide. Otherwise it is measured to a width tied to the view's height.
 */
package com.naver.gfpsdk.internal.provider

import android.content.Context
import android.util.AttributeSet
import android.widget.GridLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.core.content.ContextCompat
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.MeasureUtils
import com.naver.gfpsdk.ResolvedTheme
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.isDarkMode

internal class SmartChannelSlotsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    resolvedTheme: ResolvedTheme
) : SlotsView2(context, attrs, defStyleAttr) {
    /**
     * Factory for the base class; it passes the theme through and leaves attrs and style at their
     * defaults.
     */
    class SmartChannelSlotsViewFactory() : SlotsView2.Factory {
        override fun create(
            context: Context,
            resolvedTheme: ResolvedTheme
        ) = SmartChannelSlotsView(context = context, resolvedTheme = resolvedTheme)
    }

    override val recyclerView: RecyclerView
    private val slotGrid2: GridLayout
    private val gridThresholdPx = DeviceUtils.dpToPixels(context, 550f)

    // width of the right gradient relative to the view's measured height
    private val gradientWidthRatio = 0.625f
    private val rightGradient: ImageView

    init {
        // Inflation must come first because the lookups below need the inflated children.
        inflate(context, R.layout.gfp__ad__smart_channel_slots_view, this)
        recyclerView = findViewById(R.id.gfp__ad__recycler_view)
        slotGrid2 = findViewById(R.id.gfp__ad__slot_grid_view)
        rightGradient = findViewById(R.id.gfp__ad__slot_right_gradient)
        rightGradient.apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    context,
                    if (resolvedTheme.isDarkMode(context))
                        R.drawable.gfp__ad__smartchannel_right_gradient_dark
                    else
                        R.drawable.gfp__ad__smartchannel_right_gradient_light
                )
            )
        }
    }

    /**
     * Gives the base class the grid found in the inflated layout.
     */
    override val gridLayout: GridLayout get() = slotGrid2

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Example: with a 100px measured height, the gradient is measured to exactly 62 by 100px;
        // at 550dp or wider it is hidden instead.
        if (measuredWidth >= gridThresholdPx) {
            rightGradient.visibility = GONE
        } else {
            rightGradient.visibility = VISIBLE
            MeasureUtils.measureExactly(
                rightGradient,
                (measuredHeight * gradientWidthRatio).toInt(),
                measuredHeight
            )
        }
    }
}
