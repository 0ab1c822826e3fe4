package com.naver.gfpsdk.internal.provider.nativead.template.slot

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.naver.ads.util.ClickHandler
import com.naver.ads.util.DeviceUtils
import com.naver.gfpsdk.GfpError
import com.naver.gfpsdk.GfpErrorType
import com.naver.gfpsdk.GfpNativeAdOptions
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.internal.ViewExtensions
import com.naver.gfpsdk.internal.provider.NativeAdBindingData
import com.naver.gfpsdk.internal.provider.NativeNormalAd
import com.naver.gfpsdk.internal.provider.RenderingListener.RenderingEventListener
import com.naver.gfpsdk.internal.provider.ResolvedAdForTemplate
import com.naver.gfpsdk.isDarkMode
import com.naver.gfpsdk.provider.baseRatioHeight

/**
 * The base of a slot template: it binds one slot's assets into its views, keeps the slot's aspect
 * ratio case (the template's size in dp for this slot) and scales its children to the width it gets.
 */
internal abstract class SlotNativeTemplateView<T : SlotNativeTemplateView.AspectRatioCase> @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), ViewExtensions {
    /** A template's size for one slot, in dp. */
    interface AspectRatioCase {
        val widthInDp: Float
        val heightInDp: Float
    }

    var aspectRatioCase: T? = null
    val layout: T? get() = aspectRatioCase
    private var forcedBaseHeightInDp: Float? = null

    open val baseWidthInDp: Float get() = aspectRatioCase?.widthInDp ?: 0f
    val baseHeightInDp: Float get() = forcedBaseHeightInDp ?: aspectRatioCase?.heightInDp ?: 0f
    val baseWidthInPixels: Float get() = DeviceUtils.dpToPixelsAsFloat(context, baseWidthInDp)
    val measuredWidthInDp: Float get() = DeviceUtils.pixelsToDpAsFloat(context, measuredWidth)

    abstract fun getDescription(): CharSequence

    abstract fun measureAllChildrenWithRatio(width: Int, height: Int)

    abstract fun collectClickableViews(
        nativeAdView: GfpNativeAdView,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        isDarkMode: Boolean,
    ): Map<String, View>

    /** Lays a child out at (left, top) of this view at its measured size. */
    @JvmName("layoutChildAt")
    fun layoutAt(view: View, left: Int, top: Int) = view.layoutAt(left, top)

    fun resolveImageDescription(resolvedAdForTemplate: ResolvedAdForTemplate): String? =
        resolvedAdForTemplate.resolveImageDescription()

    /** A view's text when it shows, else null (for the slot's description). */
    fun getVisibleText(view: TextView): String? = view.getVisibleText()

    /** Takes the slot's case (from the cell or the parent's size) and binds the slot's assets. */
    @Suppress("UNCHECKED_CAST")
    fun bindAndGetClickableViews(
        adView: GfpNativeAdView,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        isDarkMode: Boolean,
        position: Int,
        forceBaseHeight: Float?,
    ): Map<String, View> {
        if (aspectRatioCase == null) {
            aspectRatioCase = resolvedAdForTemplate.createAspectRatioCase(parent as? ViewGroup ?: this, position) as T?
        }
        forcedBaseHeightInDp = forceBaseHeight
        return collectClickableViews(adView, resolvedAdForTemplate, isDarkMode).also {
            contentDescription = getDescription()
        }
    }

    /** A slot laid out in a grid: binds it and renders it as a normal native ad. */
    fun bindAndRenderView(
        adView: GfpNativeAdView,
        nativeAdOptions: GfpNativeAdOptions,
        callback: RenderingEventListener,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        clickHandler: ClickHandler,
        indexInSlots: Int,
    ) {
        runCatching {
            val nativeAd = NativeNormalAd.create(resolvedAdForTemplate, nativeAdOptions)
            nativeAd.setAdEventListener(callback)
            nativeAd.setAdErrorListener(callback)
            val isDarkMode = nativeAdOptions.getRenderingInitializer().getResolvedTheme().isDarkMode(context)
            val clickableViews = bindAndGetClickableViews(adView, resolvedAdForTemplate, isDarkMode, indexInSlots, null)
            nativeAd.render(context, NativeAdBindingData(clickHandler, clickableViews, adView, nativeAdOptions))
        }.onFailure {
            callback.onAdError(GfpError(GfpErrorType.NATIVE_RENDERING_ERROR, "GFP_FAILED_TO_BIND_SLOT_VIEW", it.message))
        }
    }

    /** The width the parent gives; the height follows the case's aspect ratio unless it is exact. */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = baseRatioHeight(widthMeasureSpec, heightMeasureSpec, baseWidthInDp, baseHeightInDp)
        measureAllChildrenWithRatio(width, height)
        setMeasuredDimension(width, height)
    }
}

internal typealias BaseTemplateView<T> = SlotNativeTemplateView<T>

/** A text view's text when it is shown, else null. */
internal fun TextView.getVisibleText(): String? = text?.toString()?.takeIf { visibility == View.VISIBLE }
