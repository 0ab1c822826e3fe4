/*
 * An ImageView wired the same way as the frame layout in this package: a NasViewDecorator takes
 * its measuring and drawing along with resize mode, aspect ratio, corner radii and border. XML
 * attributes are read once in the constructor and pushed into the decorator, and the setters later
 * forward single changes. draw, dispatchDraw and onMeasure delegate entirely, handing the
 * decorator callbacks that reach ImageView's own versions. onSizeChanged runs the base method
 * first and then informs the decorator.
 */
package com.naver.ads.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.widget.ImageView
import com.naver.ads.common.R
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode

/**
 * Extends the platform ImageView directly rather than the AppCompat one, and the lint check that
 * flags this is silenced.
 */
@SuppressLint("AppCompatCustomView")
open class NasImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ImageView(context, attrs, defStyleAttr), NasDecorator {
    /**
     * Lazy, so it exists once the init block first touches it. The three lambdas give the
     * decorator a route to ImageView's super methods. Without them it could only call the
     * overrides below, which would loop back into it.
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
        // defStyleAttr is not passed, so only the XML attributes and the theme supply these
        // values.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.NasImageView,
        )

        // FIT is used both when the attribute is absent and when parse returns null for an unknown
        // integer.
        nasViewDecorator.setResizeMode(
            ResizeMode.parse(
                typedArray.getInt(
                    R.styleable.NasImageView_naver__ads__resize_mode,
                    ResizeMode.FIT.key,
                ),
            ) ?: ResizeMode.FIT,
        )

        // -1f is stored when the layout gives no aspect ratio.
        nasViewDecorator.setAspectRatio(
            typedArray.getFloat(
                R.styleable.NasImageView_naver__ads__aspect_ratio,
                -1f,
            ),
        )

        // Each corner below defaults to this value. So corner_radius 12dp with
        // corner_radius_bottom_left 4dp gives three 12dp corners and one 4dp corner, in pixels.
        val cornerRadius = typedArray.getDimension(
            R.styleable.NasImageView_naver__ads__corner_radius, 0f,
        )
        nasViewDecorator.setCornerRadius(
            typedArray.getDimension(
                R.styleable.NasImageView_naver__ads__corner_radius_top_left,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasImageView_naver__ads__corner_radius_top_right,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasImageView_naver__ads__corner_radius_bottom_right,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasImageView_naver__ads__corner_radius_bottom_left,
                cornerRadius,
            ),
        )

        nasViewDecorator.setBorderColor(
            typedArray.getColor(
                R.styleable.NasImageView_naver__ads__border_color,
                Color.TRANSPARENT,
            ),
        )

        nasViewDecorator.setBorderWidth(
            typedArray.getDimension(
                R.styleable.NasImageView_naver__ads__border_width,
                0f,
            ),
        )

        // Placed after the last read, since a recycled TypedArray must not be read.
        typedArray.recycle()
    }

    final override fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    /**
     * The only open setter. Overriding it does not catch single-value calls, which go to the
     * decorator directly.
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
     * The decorator must leave a measured dimension set, via the super dispatcher or otherwise, or
     * View throws IllegalStateException.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }
}
