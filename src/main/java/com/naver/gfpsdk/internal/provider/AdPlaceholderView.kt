/*
 * Draws a placeholder box: a solid background with a small image centred inside it. The colour and
 * the image are picked once, in the constructor, from the resolved theme's dark or light mode.
 * During measuring, the box takes the sizes the parent offers, and the image is held at a fixed
 * size in dp.
 */
package com.naver.gfpsdk.internal.provider

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.MeasureUtils
import com.naver.gfpsdk.ResolvedTheme
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ViewExtensions
import com.naver.gfpsdk.isDarkMode

@SuppressLint("ViewConstructor")
internal class AdPlaceholderView(context: Context, resolvedTheme: ResolvedTheme) :
    FrameLayout(context),
    ViewExtensions {

    private val placeholderImage: ImageView = ImageView(context)

    init {
        // Wrap-content size with CENTER gravity keeps the image in the middle, whatever size the
        // frame gets.
        placeholderImage.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        addView(placeholderImage)

        // The colour and the drawable are switched as a pair, so the image always matches its
        // background.
        if (resolvedTheme.isDarkMode(context)) {
            setBackgroundColor(getColor(R.color.gfp__ad__placeholder_image_background_dark))
            placeholderImage.setImageResource(R.drawable.gfp__ad__placeholder_image_dark)
        } else {
            setBackgroundColor(getColor(R.color.gfp__ad__placeholder_image_background_light))
            placeholderImage.setImageResource(R.drawable.gfp__ad__placeholder_image_light)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Only the size part of each spec is read and the mode is ignored, so the frame reports
        // exactly what the parent offers, even under a wrap-content spec.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The image is forced to 22 by 20 dp, about 44 by 40 pixels on a 2x-density screen,
        // whatever its drawable's own size.
        MeasureUtils.measureExactly(
            placeholderImage,
            DeviceUtils.dpToPixels(context, WIDTH_DP),
            DeviceUtils.dpToPixels(context, HEIGHT_DP)
        )
        setMeasuredDimension(width, height)
    }

    companion object {
        private const val WIDTH_DP = 22f
        private const val HEIGHT_DP = 20f
    }
}
