/*
 * Lays out a shopping native-ad template: a square media area on top, then a discount and price
 * row, a product title and a badge below it. The companion's create turns the ad's properties and
 * the title's measured line count into a bit key and picks the matching LayoutCase, whose heights
 * and tops are fixed in dp against a 156dp base width. Once a case is set,
 * measureAllChildrenWithRatio scales text sizes and row heights to the real size and onLayout
 * scales the tops the same way. collectClickableViews fills texts, colors and visibility and
 * registers the views with the GfpNativeAdView.
 */
package com.naver.gfpsdk.internal.provider.nativead.template.slot

import android.content.Context
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.naver.ads.ui.NasFrameLayout
import com.naver.ads.ui.NasTextView
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.MeasureUtils
import com.naver.ads.util.TextViewUtils
import com.naver.gfpsdk.GfpMediaView
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ViewExtensions
import com.naver.gfpsdk.internal.provider.ResolvedAd2
import com.naver.gfpsdk.internal.provider.ResolvedAdForTemplate

internal class ShoppingNdaView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTemplateView<ShoppingNdaView.LayoutCase>(context, attrs, defStyleAttr), ViewExtensions {

    companion object {
        /**
         * Bits OR-ed together in create to form the key that picks a LayoutCase; the two title
         * flags never combine, since a measured title sets exactly one of them.
         */
        private const val FLAG_BODY = 1 // 1 << 0
        private const val FLAG_TITLE_ONE_LINE = 2 // 1 << 1
        private const val FLAG_TITLE_MULTI_LINE = 4 // 1 << 2
        private const val FLAG_BADGE = 8 // 1 << 3

        private const val BASE_HEIGHT_DP = 156f
        /**
         * 156dp is the design width; the media area is square, so the same value is also the media
         * height that every text row's top sits below.
         */
        private const val BASE_WIDTH_DP = 156f

        private const val MARGIN_4DP = 4f
        private const val TEXT_SIZE_16DP = 16f
        private const val LINE_SPACING_MULTIPLIER = 1.25f
        private const val BADGE_TEXT_SIZE_DP = 12f
        private const val PADDING_4DP = 4f

        /**
         * Property keys for the discount text and the two badge sources; collectClickableViews
         * also uses them as extra-text-view names and clickable map keys.
         */
        private const val DISCOUNT_KEY = "discount"
        private const val COUPON_KEY = "coupon"
        private const val LABEL_TEXT_KEY = "labeltext"

        /**
         * Chooses the layout case from the ad's properties alone, before any view exists. Returns
         * null when no LayoutCase has the resulting key, which happens for an ad with neither body
         * nor title (key 0) or with only a badge (key 8).
         */
        @JvmStatic
        fun create(viewGroup: ViewGroup, resolvedAd: ResolvedAd2, indexInSlots: Int): LayoutCase? {
            val context = viewGroup.context

            // Measures the title with a 16dp paint, the 156dp base width and 1.25 line spacing, so
            // the line count is the one the product text gets at design size.
            val titleMeasurementParams = with(TextViewUtils) { NasTextView(context).toTextMeasurementParams() }
                .copy(
                    textPaint = TextPaint().apply {
                        textSize = DeviceUtils.dpToPixelsAsFloat(context, TEXT_SIZE_16DP)
                    },
                    width = DeviceUtils.dpToPixels(context, BASE_WIDTH_DP),
                    lineSpacingMultiplier = LINE_SPACING_MULTIPLIER
                )

            val bodyProperty = resolvedAd.getProperty("body")
            val titleProperty = resolvedAd.getProperty("title")
            val titleValue = titleProperty?.textValue
            // A missing title or title text leaves the count null, and a count of 0 also sets no
            // title flag below.
            val titleLineCount = if (titleProperty != null && titleValue != null) {
                with(TextViewUtils) { titleMeasurementParams.getTextLineCount(titleValue) }
            } else null
            val badgeLabelTextProperty = resolvedAd.getProperty(LABEL_TEXT_KEY)
            val badgeCouponProperty = resolvedAd.getProperty(COUPON_KEY)

            // Example: a body, a title wrapping to 3 lines and a coupon give 1 or 4 or 8 = 13,
            // which is PRICE_PRODUCT2_BADGE; the discount property plays no part in the key.
            var caseKey = 0
            if (bodyProperty != null) {
                caseKey = caseKey or FLAG_BODY
            }
            if (titleLineCount != null && titleLineCount > 0) {
                if (titleLineCount == 1) {
                    caseKey = caseKey or FLAG_TITLE_ONE_LINE
                } else {
                    caseKey = caseKey or FLAG_TITLE_MULTI_LINE
                }
            }
            // Either badge source sets the same flag, in line with collectClickableViews, which
            // shows the coupon if present and otherwise the label text.
            if (badgeLabelTextProperty != null || badgeCouponProperty != null) {
                caseKey = caseKey or FLAG_BADGE
            }

            return LayoutCase.fromKey(caseKey)
        }
    }

    /**
     * Each case pairs a flag key with the total height in dp and the height, top margin and text
     * size of every row; a row the case lacks has height 0, so it takes no space in the stacking
     * sums below.
     */
    enum class LayoutCase(
        private val KEY: Int,
        private val HEIGHT_IN_DP: Float,
        DISCOUNT_PRICE_TOP_MARGIN_IN_DP: Float,
        val DISCOUNT_PRICE_HEIGHT_IN_DP: Float,
        val DISCOUNT_PRICE_TEXT_SIZE_IN_DP: Float,
        PRODUCT_TOP_MARGIN_IN_DP: Float,
        val PRODUCT_HEIGHT_IN_DP: Float,
        BADGE_TOP_MARGIN_IN_DP: Float,
        val BADGE_HEIGHT_IN_DP: Float
    ) : SlotNativeTemplateView.AspectRatioCase {
        PRICE(
            FLAG_BODY,
            HEIGHT_IN_DP = 186f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            DISCOUNT_PRICE_HEIGHT_IN_DP = 22f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 15f,
            PRODUCT_TOP_MARGIN_IN_DP = 0f,
            PRODUCT_HEIGHT_IN_DP = 0f,
            BADGE_TOP_MARGIN_IN_DP = 0f,
            BADGE_HEIGHT_IN_DP = 0f,
        ),
        /**
         * With no title the badge follows the price row after the 4dp product margin: top 164 + 22
         * + 4 = 190, bottom 190 + 18 = 208, which is the case height.
         */
        PRICE_BADGE(
            (FLAG_BODY or FLAG_BADGE),
            HEIGHT_IN_DP = 208f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            DISCOUNT_PRICE_HEIGHT_IN_DP = 22f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 15f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP,
            PRODUCT_HEIGHT_IN_DP = 0f,
            BADGE_TOP_MARGIN_IN_DP = 0f,
            BADGE_HEIGHT_IN_DP = 18.0f,
        ),
        PRICE_PRODUCT1(
            FLAG_BODY or FLAG_TITLE_ONE_LINE,
            HEIGHT_IN_DP = 213f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            DISCOUNT_PRICE_HEIGHT_IN_DP = 22f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 15f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP,
            PRODUCT_HEIGHT_IN_DP = 23f,
            BADGE_TOP_MARGIN_IN_DP = 0f,
            BADGE_HEIGHT_IN_DP = 0f,
        ),
        PRICE_PRODUCT2(
            FLAG_BODY or FLAG_TITLE_MULTI_LINE,
            HEIGHT_IN_DP = 236f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            DISCOUNT_PRICE_HEIGHT_IN_DP = 22f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 15f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP,
            PRODUCT_HEIGHT_IN_DP = 46f,
            BADGE_TOP_MARGIN_IN_DP = 0f,
            BADGE_HEIGHT_IN_DP = 0f,
        ),
        PRICE_PRODUCT1_BADGE(
            FLAG_BODY or FLAG_TITLE_ONE_LINE or FLAG_BADGE,
            HEIGHT_IN_DP = 239f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            DISCOUNT_PRICE_HEIGHT_IN_DP = 22f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 15f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP,
            PRODUCT_HEIGHT_IN_DP = 23f,
            BADGE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            BADGE_HEIGHT_IN_DP = 18.0f,
        ),
        PRICE_PRODUCT2_BADGE(
            FLAG_BODY or FLAG_TITLE_MULTI_LINE or FLAG_BADGE,
            HEIGHT_IN_DP = 262f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            DISCOUNT_PRICE_HEIGHT_IN_DP = 22f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 15f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP,
            PRODUCT_HEIGHT_IN_DP = 46f,
            BADGE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            BADGE_HEIGHT_IN_DP = 18.0f,
        ),
        /**
         * Without a body the discount row has zero height and margin, so the title starts at 156 +
         * 8 = 164 and ends at 164 + 23 = 187, the case height.
         */
        PRODUCT1(
            FLAG_TITLE_ONE_LINE,
            HEIGHT_IN_DP = 187f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = 0f,
            DISCOUNT_PRICE_HEIGHT_IN_DP = 0f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 0f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            PRODUCT_HEIGHT_IN_DP = 23f,
            BADGE_TOP_MARGIN_IN_DP = 0f,
            BADGE_HEIGHT_IN_DP = 0f,
        ),
        PRODUCT2(
            FLAG_TITLE_MULTI_LINE,
            HEIGHT_IN_DP = 210f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = 0f,
            DISCOUNT_PRICE_HEIGHT_IN_DP = 0f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 0f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            PRODUCT_HEIGHT_IN_DP = 46f,
            BADGE_TOP_MARGIN_IN_DP = 0f,
            BADGE_HEIGHT_IN_DP = 0f,
        ),
        PRODUCT1_BADGE(
            FLAG_TITLE_ONE_LINE or FLAG_BADGE,
            HEIGHT_IN_DP = 213f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = 0f,
            DISCOUNT_PRICE_HEIGHT_IN_DP = 0f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 0f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            PRODUCT_HEIGHT_IN_DP = 23f,
            BADGE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            BADGE_HEIGHT_IN_DP = 18.0f,
        ),
        PRODUCT2_BADGE(
            FLAG_TITLE_MULTI_LINE or FLAG_BADGE,
            HEIGHT_IN_DP = 236f,
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP = 0f,
            DISCOUNT_PRICE_HEIGHT_IN_DP = 0f,
            DISCOUNT_PRICE_TEXT_SIZE_IN_DP = 0f,
            PRODUCT_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            PRODUCT_HEIGHT_IN_DP = 46f,
            BADGE_TOP_MARGIN_IN_DP = MARGIN_4DP * 2, // 8.0
            BADGE_HEIGHT_IN_DP = 18.0f,
        ),
        ;

        // tops in dp, measured from the top of the square media area
        val DISCOUNT_PRICE_TOP_PX =
            DISCOUNT_PRICE_TOP_MARGIN_IN_DP + BASE_WIDTH_DP
        /**
         * Each top stacks on the previous row's top and height plus its own margin. Example for
         * PRICE_PRODUCT1_BADGE: discount 8 + 156 = 164, product 164 + 22 + 4 = 190, badge 190 + 23
         * + 8 = 221, and 221 + 18 = 239 matches HEIGHT_IN_DP.
         */
        val PRODUCT_TOP_PX =
            DISCOUNT_PRICE_TOP_PX + DISCOUNT_PRICE_HEIGHT_IN_DP + PRODUCT_TOP_MARGIN_IN_DP
        val BADGE_TOP_PX =
            PRODUCT_TOP_PX + PRODUCT_HEIGHT_IN_DP + BADGE_TOP_MARGIN_IN_DP

        /**
         * Every case has the same width, so the cases differ only in height.
         */
        private val WIDTH_IN_DP = BASE_WIDTH_DP

        fun getKey(): Int {
            return KEY
        }

        override val heightInDp: Float get() {
            return HEIGHT_IN_DP
        }

        override val widthInDp: Float get() {
            return WIDTH_IN_DP
        }

        companion object {
            /**
             * Linear scan over the ten cases; their keys are all distinct, so at most one matches.
             */
            @JvmStatic
            fun fromKey(key: Int): LayoutCase? {
                return values()
                    .firstOrNull { it.getKey() == key }
            }
        }
    }

    /**
     * Converted to pixels once at construction from the current density; the measure and layout
     * passes only multiply them by the scale ratio.
     */
    private val DISCOUNT_PRICE_GAP_PX: Float = DeviceUtils.dpToPixelsAsFloat(context, MARGIN_4DP)
    private val PRODUCT_TEXT_SIZE_PX: Float = DeviceUtils.dpToPixelsAsFloat(context, TEXT_SIZE_16DP)
    private val BADGE_TEXT_SIZE_PX: Float =
        DeviceUtils.dpToPixelsAsFloat(context, BADGE_TEXT_SIZE_DP)
    private val BADGE_PADDING_PX: Float = DeviceUtils.dpToPixelsAsFloat(context, PADDING_4DP)

    /**
     * Must run before the findViewById properties below: Kotlin runs property initializers and
     * init blocks in source order, and the children exist only after inflation into this view.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.gfp__ad__shopping_nda_view, this)
    }

    private val MEDIA_CONTAINER: NasFrameLayout = findViewById(R.id.media_container)
    private val MEDIA_VIEW: GfpMediaView = findViewById(R.id.media)
    private val DISCOUNT_VIEW: TextView = findViewById(R.id.discount)
    private val PRICE_VIEW: TextView = findViewById(R.id.price)
    private val PRODUCT_VIEW: TextView = findViewById(R.id.product)
    private val BADGE_VIEW: NasTextView = findViewById(R.id.badge)

    /**
     * Text size for both the discount and the price row, 0 while no case is set.
     */
    private val discountTextSizePixels: Float
        get() = DeviceUtils.dpToPixelsAsFloat(
            context,
            aspectRatioCase?.DISCOUNT_PRICE_TEXT_SIZE_IN_DP ?: 0.0f
        )

    /**
     * Row height as a fraction of baseHeightInDp; measureAllChildrenWithRatio multiplies it by the
     * real height, so the row keeps its share as the view grows. Example: 22dp over a base of
     * 220dp is 0.1, giving 30px at a 300px height.
     */
    private val discountHeightRatio: Float
        get() {
            val HEIGHT_IN_DP = aspectRatioCase?.run {
                DISCOUNT_PRICE_HEIGHT_IN_DP / baseHeightInDp
            } ?: 0.0f
            return HEIGHT_IN_DP
        }

    /**
     * The case top in dp converted to pixels at base size; onLayout then multiplies it by the
     * width ratio. With no case it is 0.
     */
    private val discountTopPixels: Float
        get() = DeviceUtils.dpToPixelsAsFloat(
            context,
            aspectRatioCase?.DISCOUNT_PRICE_TOP_PX ?: 0.0f
        )

    private val productHeightRatio: Float
        get() {
            val HEIGHT_IN_DP = aspectRatioCase?.run {
                PRODUCT_HEIGHT_IN_DP / baseHeightInDp
            } ?: 0.0f
            return HEIGHT_IN_DP
        }

    private val productTopPixels: Float
        get() = DeviceUtils.dpToPixelsAsFloat(
            context,
            aspectRatioCase?.PRODUCT_TOP_PX ?: 0.0f
        )

    private val badgeHeightRatio: Float
        get() {
            val HEIGHT_IN_DP = aspectRatioCase?.run {
                BADGE_HEIGHT_IN_DP / baseHeightInDp
            } ?: 0.0f
            return HEIGHT_IN_DP
        }

    private val badgeTopPixels: Float
        get() = DeviceUtils.dpToPixelsAsFloat(
            context,
            aspectRatioCase?.BADGE_TOP_PX ?: 0.0f
        )

    /**
     * Joins the product, discount, price and badge texts in that order, then the media
     * description, dropping null or blank parts and separating the rest with single spaces.
     */
    override fun getDescription(): CharSequence {
        return listOf(
            PRODUCT_VIEW.getVisibleText(),
            DISCOUNT_VIEW.getVisibleText(),
            PRICE_VIEW.getVisibleText(),
            BADGE_VIEW.getVisibleText(),
            MEDIA_VIEW.contentDescription
        )
            .filter { !it.isNullOrBlank() }
            .joinToString(" ")
    }

    override fun measureAllChildrenWithRatio(widthSize: Int, heightSize: Int) {
        // Real width over base width in pixels; every text size and the badge's side padding is
        // multiplied by it, so at twice the base width the 16dp title text becomes 32dp. The media
        // container is measured square, widthSize by widthSize.
        val scaleRatio = widthSize.toFloat() / baseWidthInPixels

        // mediaContainer
        MeasureUtils.measureExactly(MEDIA_CONTAINER, widthSize, widthSize)

        // discount
        val discountTextSize = discountTextSizePixels * scaleRatio
        val discountHeight = (discountHeightRatio * heightSize).toInt()
        DISCOUNT_VIEW.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountTextSize)
        // Measured twice: the at-most pass finds the text's natural width, then the exact pass
        // keeps that width and forces the case's row height, so onLayout can place the price right
        // after it.
        MeasureUtils.measureAtMost(DISCOUNT_VIEW, widthSize, discountHeight)
        MeasureUtils.measureExactly(DISCOUNT_VIEW, DISCOUNT_VIEW.measuredWidth, discountHeight)

        // price
        PRICE_VIEW.setTextSize(TypedValue.COMPLEX_UNIT_PX, discountTextSize)
        // The price shares the discount's text size and row height so both fill the same row.
        MeasureUtils.measureAtMost(PRICE_VIEW, widthSize, discountHeight)
        MeasureUtils.measureExactly(PRICE_VIEW, PRICE_VIEW.measuredWidth, discountHeight)

        // product
        val productHeight = (productHeightRatio * heightSize).toInt()
        PRODUCT_VIEW.setTextSize(TypedValue.COMPLEX_UNIT_PX, PRODUCT_TEXT_SIZE_PX * scaleRatio)
        // The product's at-most pass is bounded by the full height rather than its row height; the
        // exact pass then forces productHeight.
        MeasureUtils.measureAtMost(PRODUCT_VIEW, widthSize, heightSize)
        MeasureUtils.measureExactly(PRODUCT_VIEW, PRODUCT_VIEW.measuredWidth, productHeight)

        // badge
        val badgePadding = (BADGE_PADDING_PX * scaleRatio).toInt()
        // Padding is recomputed from the unscaled base on every pass, so repeated measures do not
        // compound it; only the sides scale, and the height is forced by badgeHeight below.
        BADGE_VIEW.setPadding(
            badgePadding,
            BADGE_VIEW.paddingTop,
            badgePadding,
            BADGE_VIEW.paddingBottom
        )
        BADGE_VIEW.setTextSize(TypedValue.COMPLEX_UNIT_PX, BADGE_TEXT_SIZE_PX * scaleRatio)
        MeasureUtils.measureAtMost(BADGE_VIEW, widthSize, heightSize)
        val badgeHeight = (badgeHeightRatio * heightSize).toInt()
        MeasureUtils.measureExactly(BADGE_VIEW, BADGE_VIEW.measuredWidth, badgeHeight)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Measured width over base width, both in dp; the case tops are multiplied by it so rows
        // stay under the square media, which grows with the width. Example: a 312dp width gives 2,
        // and the discount top lands at twice its base pixel offset, 328dp.
        val widthRatio = measuredWidthInDp / baseWidthInDp

        layoutAt(MEDIA_CONTAINER, 0, 0)

        val discountTop = (discountTopPixels * widthRatio).toInt()
        layoutAt(DISCOUNT_VIEW, 0, discountTop)

        // The price follows the discount plus a scaled 4dp gap; with a zero discount width there
        // is no gap and the price starts at the left edge. Example: a 60px discount at density 2
        // and ratio 1 puts the price at 60 + 8 = 68px.
        val priceLeft = DISCOUNT_VIEW.measuredWidth
            .let { discountWidth ->
                if (0 < discountWidth) {
                    discountWidth + (DISCOUNT_PRICE_GAP_PX * widthRatio).toInt()
                } else {
                    0
                }
            }
        layoutAt(PRICE_VIEW, priceLeft, discountTop)

        val productTop = (productTopPixels * widthRatio).toInt()
        layoutAt(PRODUCT_VIEW, 0, productTop)

        val badgeTop = (badgeTopPixels * widthRatio).toInt()
        layoutAt(BADGE_VIEW, 0, badgeTop)
    }

    /**
     * Fills and registers the views for one ad and returns the clickable views keyed by the names
     * used here. Each text view is first set GONE and shown only when its property exists, so a
     * view filled for an earlier ad does not stay visible.
     */
    override fun collectClickableViews(
        nativeAdView: GfpNativeAdView,
        resolvedAdForTemplate: ResolvedAdForTemplate,
        isDarkMode: Boolean
    ): Map<String, View> {
        nativeAdView.setMediaView(MEDIA_VIEW)
        val clickableViews = mutableMapOf<String, View>(
            "main_image" to MEDIA_VIEW
        )
        MEDIA_VIEW.contentDescription = resolvedAdForTemplate.resolveImageDescription()

        val defaultColor = if (isDarkMode) {
            ContextCompat.getColor(
                context,
                R.color.gfp__ad__shopping_nda_common_text_color_dark
            )
        } else {
            ContextCompat.getColor(
                context,
                R.color.gfp__ad__shopping_nda_common_text_color_light
            )
        }

        val priceProperty = resolvedAdForTemplate.getProperty("body")
        val discountProperty = resolvedAdForTemplate.getProperty(DISCOUNT_KEY)
        val productProperty = resolvedAdForTemplate.getProperty("title")
        val badgeLabelTextProperty = resolvedAdForTemplate.getProperty(LABEL_TEXT_KEY)
        val badgeCouponProperty = resolvedAdForTemplate.getProperty(COUPON_KEY)

        // discount
        DISCOUNT_VIEW.visibility = View.GONE
        // The discount is shown only together with a price, in line with create, where a discount
        // alone sets no flag and gets no row height.
        if (priceProperty != null && discountProperty != null) {
            DISCOUNT_VIEW.visibility = View.VISIBLE
            DISCOUNT_VIEW.text = discountProperty.textValue
            nativeAdView.setExtraTextView(DISCOUNT_KEY, DISCOUNT_VIEW)
            clickableViews[DISCOUNT_KEY] = DISCOUNT_VIEW
        }

        // price
        PRICE_VIEW.visibility = View.GONE
        if (priceProperty != null) {
            PRICE_VIEW.visibility = View.VISIBLE
            PRICE_VIEW.text = priceProperty.textValue
            PRICE_VIEW.setTextColor(defaultColor)
            nativeAdView.bodyView = PRICE_VIEW
            clickableViews["body"] = PRICE_VIEW
        }

        // product
        PRODUCT_VIEW.visibility = View.GONE
        if (productProperty != null) {
            PRODUCT_VIEW.visibility = View.VISIBLE
            PRODUCT_VIEW.text = productProperty.textValue
            PRODUCT_VIEW.setTextColor(defaultColor)
            nativeAdView.titleView = PRODUCT_VIEW
            clickableViews["title"] = PRODUCT_VIEW
        }

        // badge
        BADGE_VIEW.visibility = View.GONE
        // The coupon wins over the label text when both exist. Each source falls back to its own
        // dark or light color resources when its label option gives no color, while in dark mode
        // both use the same common border color.
        if (badgeCouponProperty != null) {
            BADGE_VIEW.visibility = View.VISIBLE
            BADGE_VIEW.text = badgeCouponProperty.textValue

            val labelOption = badgeCouponProperty.toLabelOption()
            val textColor = labelOption.getTextColor(context) ?: getColor(
                resId = if (isDarkMode) {
                    R.color.gfp__ad__shopping_nda_coupon_badge_text_color_dark
                } else {
                    R.color.gfp__ad__shopping_nda_coupon_badge_text_color_light
                }
            )
            val borderColor = labelOption.getBorderColor(context) ?: getColor(
                resId = if (isDarkMode) {
                    R.color.gfp__ad__shopping_nda_common_badge_border_color_dark
                } else {
                    R.color.gfp__ad__shopping_nda_coupon_badge_border_color_light
                }
            )
            BADGE_VIEW.setTextColor(textColor)
            BADGE_VIEW.setBorderColor(borderColor)

            nativeAdView.setExtraTextView(COUPON_KEY, BADGE_VIEW)
            clickableViews[COUPON_KEY] = BADGE_VIEW
        } else if (badgeLabelTextProperty != null) {
            BADGE_VIEW.visibility = View.VISIBLE
            BADGE_VIEW.text = badgeLabelTextProperty.textValue

            val labelOption = badgeLabelTextProperty.toLabelOption()
            val textColor = labelOption.getTextColor(context) ?: getColor(
                resId = if (isDarkMode) {
                    R.color.gfp__ad__shopping_nda_label_badge_text_color_dark
                } else {
                    R.color.gfp__ad__shopping_nda_label_badge_text_color_light
                }
            )
            val borderColor = labelOption.getBorderColor(context) ?: getColor(
                resId = if (isDarkMode) {
                    R.color.gfp__ad__shopping_nda_common_badge_border_color_dark
                } else {
                    R.color.gfp__ad__shopping_nda_label_badge_border_color_light
                }
            )
            BADGE_VIEW.setTextColor(textColor)
            BADGE_VIEW.setBorderColor(borderColor)

            nativeAdView.setExtraTextView(LABEL_TEXT_KEY, BADGE_VIEW)
            clickableViews[LABEL_TEXT_KEY] = BADGE_VIEW
        }

        return clickableViews
    }
}
