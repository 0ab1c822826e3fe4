/*
 * A FrameLayout that hands its measuring and drawing to a NasViewDecorator and feeds it resize
 * mode, aspect ratio, corner radii and border settings. The constructor copies these settings from
 * XML attributes into the decorator, and the public setters forward later changes. The measure and
 * draw overrides only call the decorator. The decorator also receives callbacks into FrameLayout's
 * own implementations, so it decides when the base behaviour runs.
 */
package com.naver.ads.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import com.naver.ads.common.R
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode

open class NasFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), NasDecorator {

    /**
     * Built on first access, which the init block triggers. Each lambda reaches the FrameLayout
     * super method. Calling draw, dispatchDraw or onMeasure on the view instead would re-enter the
     * overrides below and recurse.
     */
    private val nasViewDecorator: NasViewDecorator by lazy {
        NasViewDecorator(
            this,
            ViewDecorator.SuperOnMeasureDispatcher { widthMeasureSpec, heightMeasureSpec ->
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            },
            ViewDecorator.SuperDrawDispatcher { canvas ->
                super.draw(canvas)
            },
            { canvas -> super.dispatchDraw(canvas) },
        )
    }

    init {
        // defStyleAttr is not passed here, so only the XML attributes and the theme supply these
        // values.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.NasFrameLayout,
        )

        // A missing attribute yields FIT's key. An integer that parse does not recognise gives
        // null, which also falls back to FIT.
        nasViewDecorator.setResizeMode(
            ResizeMode.parse(
                typedArray.getInt(
                    R.styleable.NasFrameLayout_naver__ads__resize_mode,
                    ResizeMode.FIT.key,
                ),
            ) ?: ResizeMode.FIT,
        )
        nasViewDecorator.setAspectRatio(
            typedArray.getFloat(
                R.styleable.NasFrameLayout_naver__ads__aspect_ratio,
                -1f,
            ),
        )
        // The shared radius is each corner's fallback. With corner_radius 8dp and
        // corner_radius_top_left 0dp, top-left gets 0 and the other three get 8dp, all converted
        // to pixels by getDimension.
        val cornerRadius = typedArray.getDimension(
            R.styleable.NasFrameLayout_naver__ads__corner_radius,
            0f,
        )
        nasViewDecorator.setCornerRadius(
            typedArray.getDimension(
                R.styleable.NasFrameLayout_naver__ads__corner_radius_top_left,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasFrameLayout_naver__ads__corner_radius_top_right,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasFrameLayout_naver__ads__corner_radius_bottom_right,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasFrameLayout_naver__ads__corner_radius_bottom_left,
                cornerRadius,
            ),
        )
        nasViewDecorator.setBorderColor(
            typedArray.getColor(
                R.styleable.NasFrameLayout_naver__ads__border_color,
                Color.TRANSPARENT,
            ),
        )
        nasViewDecorator.setBorderWidth(
            typedArray.getDimension(
                R.styleable.NasFrameLayout_naver__ads__border_width,
                0f,
            ),
        )

        // Must come after every read, because a recycled TypedArray must not be accessed again.
        typedArray.recycle()
    }

    final override fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    /**
     * Left open, unlike the other setters, so subclasses can intercept per-corner radii. The
     * single-value overload goes straight to the decorator and never passes through here.
     */
    override fun setCornerRadius(
        topLeft: Float,
        topRight: Float,
        bottomRight: Float,
        bottomLeft: Float,
    ) {
        nasViewDecorator.setCornerRadius(
            topLeft,
            topRight,
            bottomRight,
            bottomLeft,
        )
    }

    final override fun setBorderColor(borderColor: Int) {
        nasViewDecorator.setBorderColor(borderColor)
    }

    final override fun setBorderWidth(borderWidth: Float) {
        nasViewDecorator.setBorderWidth(borderWidth)
    }

    final override fun setAspectRatio(aspectRatio: Float) {
        nasViewDecorator.setAspectRatio(aspectRatio)
    }

    final override fun setAspectRatioListener(aspectRatioListener: AspectRatioListener?) {
        nasViewDecorator.setAspectRatioListener(aspectRatioListener)
    }

    final override fun setResizeMode(resizeMode: ResizeMode) {
        nasViewDecorator.setResizeMode(resizeMode)
    }

    override fun draw(canvas: Canvas) {
        nasViewDecorator.draw(canvas)
    }

    override fun dispatchDraw(canvas: Canvas) {
        nasViewDecorator.dispatchDraw(canvas)
    }

    /**
     * View requires a measured dimension to be set before this returns, so the decorator must call
     * the super dispatcher or set one itself.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }
}
