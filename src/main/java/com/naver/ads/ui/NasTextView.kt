/*
 * A TextView that hands measuring and drawing to a NasViewDecorator and feeds it resize mode,
 * aspect ratio, corner radii and border. The constructor loads those settings from XML attributes
 * into the decorator and then tightens the text's vertical metrics, while the setters forward
 * later changes. The draw and measure overrides pass straight to the decorator along with
 * callbacks into TextView's super methods. onSizeChanged calls super before handing the new size
 * on.
 */
package com.naver.ads.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.widget.TextView
import com.naver.ads.common.R
import com.naver.ads.ui.AspectRatioDecorator.AspectRatioListener
import com.naver.ads.ui.AspectRatioDecorator.ResizeMode

open class NasTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextView(context, attrs, defStyleAttr), NasDecorator {

    /**
     * First touched by the init block. The lambdas are the decorator's only way to reach
     * TextView's own draw, dispatchDraw and onMeasure, since calling them on the view would
     * re-enter the overrides below.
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
        // defStyleAttr is not passed, so a default style named by it does not supply these
        // attributes.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.NasTextView,
        )

        // Absent and unrecognised values both end up as FIT.
        nasViewDecorator.setResizeMode(
            ResizeMode.parse(
                typedArray.getInt(
                    R.styleable.NasTextView_naver__ads__resize_mode,
                    ResizeMode.FIT.key,
                ),
            ) ?: ResizeMode.FIT,
        )

        nasViewDecorator.setAspectRatio(
            typedArray.getFloat(
                R.styleable.NasTextView_naver__ads__aspect_ratio,
                -1f,
            ),
        )

        // Fallback for the four corners below. corner_radius 6dp alone makes all four corners 6dp,
        // and adding corner_radius_top_right 0dp squares just that one.
        val cornerRadius = typedArray.getDimension(
            R.styleable.NasTextView_naver__ads__corner_radius, 0f,
        )
        nasViewDecorator.setCornerRadius(
            typedArray.getDimension(
                R.styleable.NasTextView_naver__ads__corner_radius_top_left,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasTextView_naver__ads__corner_radius_top_right,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasTextView_naver__ads__corner_radius_bottom_right,
                cornerRadius,
            ),
            typedArray.getDimension(
                R.styleable.NasTextView_naver__ads__corner_radius_bottom_left,
                cornerRadius,
            ),
        )

        nasViewDecorator.setBorderColor(
            typedArray.getColor(
                R.styleable.NasTextView_naver__ads__border_color,
                Color.TRANSPARENT,
            ),
        )

        nasViewDecorator.setBorderWidth(
            typedArray.getDimension(
                R.styleable.NasTextView_naver__ads__border_width,
                0f,
            ),
        )

        // Recycled once all attributes are read, and the array must not be used after this.
        typedArray.recycle()

        // 텍스트 위아래의 폰트 여백을 제거함
        includeFontPadding = false
        // isFallbackLineSpacing exists only from API 28, so older devices skip it. This and the
        // assignment above run after TextView's constructor has applied XML attributes, so they
        // override any font padding or fallback spacing set in the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 기본 폰트 행간을 조정함
            isFallbackLineSpacing = false
        }
    }

    final override fun setCornerRadius(cornerRadius: Float) {
        nasViewDecorator.setCornerRadius(cornerRadius)
    }

    /**
     * Open, unlike its sibling setters. Single-value calls bypass it, so an override here sees
     * only four-corner calls.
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
     * A measured dimension must be set before this returns, either through the super dispatcher or
     * by the decorator itself.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        nasViewDecorator.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Base method first, then the decorator with the new and old sizes.
        super.onSizeChanged(w, h, oldw, oldh)
        nasViewDecorator.onSizeChanged(w, h, oldw, oldh)
    }
}
