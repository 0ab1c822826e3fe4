package com.naver.gfpsdk.provider

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.naver.ads.util.DeviceUtils
import com.naver.gfpsdk.GfpNativeAdView

/**
 * The base of a simple native ad's template: it binds the ad's assets into its views and lays them
 * out scaled from its base size (dp) to the size it gets, keeping the base aspect ratio.
 */
abstract class NativeSimpleTemplateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    abstract val baseWidthInDp: Float
    abstract val baseHeightInDp: Float
    val baseHeightInPixels: Float get() = DeviceUtils.dpToPixelsAsFloat(context, baseHeightInDp)
    val measuredWidthInDp: Float get() = DeviceUtils.pixelsToDpAsFloat(context, measuredWidth)

    /** Binds the assets and gives the views that take clicks, by asset key. */
    abstract fun bindAndGetClickableViews(
        nativeAdView: GfpNativeAdView,
        nativeAssetProvider: NativeAssetProvider,
        isDarkMode: Boolean,
    ): Map<String, View>

    abstract fun measureAllChildrenWithRatio(width: Int, height: Int)

    fun getColorValue(resId: Int): Int = ContextCompat.getColor(context, resId)

    fun getDrawableValue(resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)

    /** Lays a child out at (x, y) of this view at its measured size. */
    fun layoutView(view: View, x: Number, y: Number) {
        view.layout(x.toInt(), y.toInt(), x.toInt() + view.measuredWidth, y.toInt() + view.measuredHeight)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The base size may depend on the width (a template picks its dimensions by it).
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec))
        val height = baseRatioHeight(widthMeasureSpec, heightMeasureSpec, baseWidthInDp, baseHeightInDp)
        measureAllChildrenWithRatio(width, height)
        setMeasuredDimension(width, height)
    }
}

/** A template's height: the exact height it is given, else the one of its base aspect ratio at its width. */
internal fun baseRatioHeight(widthMeasureSpec: Int, heightMeasureSpec: Int, baseWidthInDp: Float, baseHeightInDp: Float): Int =
    if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY || baseWidthInDp <= 0f) {
        View.MeasureSpec.getSize(heightMeasureSpec)
    } else {
        (View.MeasureSpec.getSize(widthMeasureSpec) * baseHeightInDp / baseWidthInDp).toInt()
    }
