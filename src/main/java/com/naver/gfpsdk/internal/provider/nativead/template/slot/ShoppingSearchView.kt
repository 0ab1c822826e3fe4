/*
 * Lays out a shopping-search native ad slot: a square media area, a price row, a product title, a
 * store row and a row of up to four text badges, all sized from a fixed design width of 176.5dp.
 * The companion's createLayout picks one of the twelve Layout cases from the ad's title line count
 * and whether store and badge labels exist. collectClickableViews binds the ad's labels and images
 * into the child views, registers them with the native ad view and records the dark-mode flag.
 * measureAllChildrenWithRatio then scales every dimension by the ratio of the actual width to the
 * design width. onLayout places the children using the same ratio and the selected Layout's row
 * offsets.
 */
package com.naver.gfpsdk.internal.provider.nativead.template.slot

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.naver.ads.NasLogger
import com.naver.ads.image.ImageCallback
import com.naver.ads.image.enqueue
import com.naver.ads.image.ImageRequest
import com.naver.ads.ui.CenteredImageSpan
import com.naver.ads.ui.NasFrameLayout
import com.naver.ads.ui.NasImageView
import com.naver.ads.ui.NasTextView
import com.naver.ads.util.DeviceUtils
import com.naver.ads.util.MeasureUtils
import com.naver.ads.util.TextViewUtils
import com.naver.gfpsdk.GfpMediaView
import com.naver.gfpsdk.GfpNativeAdView
import com.naver.gfpsdk.ext.nda.R
import com.naver.gfpsdk.internal.ViewExtensions
import com.naver.gfpsdk.internal.provider.LabelResource
import com.naver.gfpsdk.internal.provider.ResolvedAd2
import com.naver.gfpsdk.internal.provider.ResolvedAdForTemplate

/**
 * Template view whose Layout type parameter carries the per-case height and row offsets that
 * measuring and layout read through `layout`.
 */
internal class ShoppingSearchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTemplateView<ShoppingSearchView.Layout>(context, attrs, defStyleAttr), ViewExtensions {

    /**
     * Set by collectClickableViews and read later while measuring to choose the dark or light dot
     * icon in the rating badge, so binding must happen before measurement for the right icon.
     */
    private var darkMode: Boolean = false

    /**
     * Design width that all scaled dp constants are relative to; measurement and layout derive
     * their scale factor from it.
     */
    override val baseWidthInDp: Float = BASE_WIDTH_DP

    private val mediaContainer: NasFrameLayout
    private val mediaView: GfpMediaView
    private val labelView: NasTextView
    private val discountView: NasTextView
    private val priceView: NasTextView
    private val productView: NasTextView
    private val storeIconView: NasImageView
    private val storeTextView: NasTextView
    private val storeBadgeView: NasTextView

    private val purchaseBadgeView: NasTextView
    private val starBadgeView: NasTextView
    private val reviewBadgeView: NasTextView
    private val saveBadgeView: NasTextView

    /**
     * Inflates the template's XML into this view before looking up the children, so every lookup
     * below depends on those ids being present in that layout.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.gfp__ad__shopping_search_view, this)
        this.mediaContainer = findViewById(R.id.media_container)
        this.mediaView = findViewById(R.id.media)
        this.labelView = findViewById(R.id.label)
        this.discountView = findViewById(R.id.discount)
        this.priceView = findViewById(R.id.price)
        this.productView = findViewById(R.id.product)
        this.storeIconView = findViewById(R.id.store_icon)
        this.storeTextView = findViewById(R.id.store_text)
        this.storeBadgeView = findViewById(R.id.store_badge)
        this.purchaseBadgeView = findViewById(R.id.purchase_badge)
        this.starBadgeView = findViewById(R.id.star_badge)
        this.reviewBadgeView = findViewById(R.id.review_badge)
        this.saveBadgeView = findViewById(R.id.save_badge)
    }

    /**
     * Order here is both the measuring order and the left-to-right placement order of the badge
     * row in onLayout.
     */
    private fun getBadgeViews() = listOf(
        purchaseBadgeView,
        starBadgeView,
        reviewBadgeView,
        saveBadgeView,
    )

    /**
     * Builds a single spoken-style description by joining the visible texts and content
     * descriptions in reading order, separated by single spaces, with null or blank parts dropped.
     */
    override fun getDescription(): CharSequence {
        val ratingFormat = resources.getString(R.string.gfp__ad__shopping_search_star)
        val ratingCountFormat = resources.getString(R.string.gfp__ad__shopping_search_review)
        val template = getVisibleText(labelView)
        val image = mediaView.contentDescription
        val product = getVisibleText(productView)
        val discount = getVisibleText(discountView)
        val price = getVisibleText(priceView)
        val store = storeIconView.contentDescription
        val storeText = getVisibleText(storeTextView)
        val storeBadge = getVisibleText(storeBadgeView)
        val badgePurchase = getVisibleText(purchaseBadgeView)
        // The rating badge text holds the raw {star} and {dot} placeholders of RATING_FORMAT,
        // which image spans cover visually; here they are swapped for the resource phrases so the
        // description reads as words.
        val badgeRating = getVisibleText(starBadgeView)?.let {
            it.replace(Regex("""\{star\}"""), ratingFormat)
                .replace(Regex("""\{dot\}"""), ratingCountFormat)
        }
        val badgeReview = getVisibleText(reviewBadgeView)
        val badgeSave = getVisibleText(saveBadgeView)

        val elements = listOf(
            template, image, product, discount, price, store, storeText, storeBadge,
            badgePurchase, badgeRating, badgeReview, badgeSave,
        )

        // For example, if only the product and price are non-blank, the result is those two texts
        // joined by one space.
        return elements.filter { !it.isNullOrBlank() }.joinToString(" ")
    }

    /**
     * Converts a dp constant to pixels and multiplies by the scale factor, e.g. 8dp at density 2
     * and scale 1.5 gives 24 pixels.
     */
    private fun Float.scaleDp(scaleFactor: Float): Float =
        DeviceUtils.dpToPixelsAsFloat(context, this) * scaleFactor

    /**
     * Measures every child for the given width, scaling each design-time dimension so the template
     * looks the same at any width; children measured earlier feed the widths left for later ones
     * in the same row.
     */
    override fun measureAllChildrenWithRatio(width: Int, height: Int) {
        // Ratio of actual pixel width to design width in pixels; e.g. a 706px view with a 353px
        // base width gives scale 2, doubling every gap and text size below.
        val scale = width / baseWidthInPixels

        // [미디어] 1:1 비율 유지
        MeasureUtils.measureExactly(mediaContainer, width, width)

        // [라벨] 텍스트 사이즈 및 패딩 조정
        val labelPadding = MEDIA_GAP.scaleDp(scale).toInt()
        // The label overlays the media, so its horizontal padding reuses the media gap while
        // vertical padding has its own constant.
        val labelPaddingVertical = LABEL_PADDING_VERTICAL.scaleDp(scale).toInt()
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, BADGE_TEXT_SIZE.scaleDp(scale))
        labelView.setPadding(
            labelPadding, labelPaddingVertical, labelPadding, labelPaddingVertical
        )
        // Label width is bounded only by the whole view, so it wraps its own text.
        MeasureUtils.measureAtMost(labelView, width, height)

        // [할인 & 가격] 높이 및 간격 조정
        val priceHeight = STAR_ROW_HEIGHT.scaleDp(scale).toInt()
        val priceSpacing = PRICE_SPACING.scaleDp(scale)
        discountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PRICE_TEXT_SIZE.scaleDp(scale))
        // Measured first with an upper bound to get the text's natural width, then re-measured
        // exactly at that width and the fixed row height so both price texts share one height.
        MeasureUtils.measureAtMost(discountView, width, priceHeight)
        MeasureUtils.measureExactly(discountView, discountView.measuredWidth, priceHeight)

        // The price gets what the discount leaves, minus the gap between them; with no discount
        // width the price may use the full width, e.g. 500px width, 120px discount and 8px gap
        // leave 372px.
        val priceAvailableWidth =
            if (discountView.measuredWidth > 0) (width - discountView.measuredWidth - priceSpacing).toInt() else width
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PRICE_TEXT_SIZE.scaleDp(scale))
        MeasureUtils.measureAtMost(priceView, priceAvailableWidth, priceHeight)
        MeasureUtils.measureExactly(priceView, priceView.measuredWidth, priceHeight)

        // [상품명] 라인 카운트에 따른 높이 결정
        val productHeight = when (layout?.productLineCount) {
            1 -> ONE_LINE_HEIGHT.scaleDp(scale).toInt()
            2 -> TWO_LINE_HEIGHT.scaleDp(scale).toInt()
            else -> 0
        }
        // Product height comes from the Layout's line count: 23dp for one line, 46dp for two, and
        // 0 when the ad has no title or no layout is set.
        productView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PRODUCT_TEXT_SIZE.scaleDp(scale))
        MeasureUtils.measureExactly(productView, width, productHeight)

        // [스토어 정보] 아이콘 및 배지 크기 조정
        val storeRowGap = STORE_ICON_GAP.scaleDp(scale)
        val storeRowHeight = STORE_ROW_HEIGHT.scaleDp(scale).toInt()
        val storeIconSize = STORE_ICON_SIZE.scaleDp(scale).toInt()
        val storeBadgePadding = STORE_PADDING.scaleDp(scale).toInt()
        val badgePaddingHorizontal = BADGE_PADDING_HORIZONTAL.scaleDp(scale).toInt()
        val badgePaddingVertical = BADGE_PADDING_VERTICAL.scaleDp(scale).toInt()

        storeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, STORE_TEXT_SIZE.scaleDp(scale))
        storeBadgeView.setPadding(
            badgePaddingHorizontal,
            badgePaddingVertical,
            badgePaddingHorizontal,
            badgePaddingVertical
        )
        storeBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, STORE_BADGE_TEXT_SIZE.scaleDp(scale))
        MeasureUtils.measureExactly(storeIconView, storeIconSize, storeIconSize)
        // The official badge is limited to the row height minus top and bottom store padding so it
        // fits vertically inside the store row.
        MeasureUtils.measureAtMost(storeBadgeView, width, storeRowHeight - storeBadgePadding * 2)

        val storeRemainingWidth =
            width - storeBadgeView.measuredWidth - storeIconView.measuredWidth
        // 보이는 아이콘·배지 수만큼 간격 차감
        val diffTextMargin = listOf(
            storeIconView.measuredWidth, storeBadgeView.measuredWidth
        ).count { it > 0 } * storeRowGap

        // The store text gets the row width left after the icon and badge plus one gap for each of
        // those two that measured to a nonzero width; e.g. width 500, badge 80, icon 48 and gap 8
        // leave 500 − 128 − 16 = 356px.
        val storeAvailableWidth = (storeRemainingWidth - diffTextMargin).toInt()
        MeasureUtils.measureAtMost(storeTextView, storeAvailableWidth, height)
        MeasureUtils.measureExactly(storeTextView, storeTextView.measuredWidth, storeRowHeight)

        // [배지 일괄 처리] 구매·별점·리뷰·찜 배지 공통 계산
        val badgeHeight = BADGE_HEIGHT.scaleDp(scale).toInt()
        val badgePadding = BADGE_MARGIN.scaleDp(scale).toInt()

        // 모든 텍스트 배지에 공통 설정
        getBadgeViews().forEach { view ->
            view.setPadding(badgePadding, view.paddingTop, badgePadding, view.paddingBottom)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, BADGE_TEXT_SIZE.scaleDp(scale))
            // Same two-pass pattern as the price row: natural width first, then a fixed badge
            // height; horizontal padding is replaced while the existing vertical padding is kept.
            MeasureUtils.measureAtMost(view, width, height)
            MeasureUtils.measureExactly(view, view.measuredWidth, badgeHeight)
        }

        // [별점 배지] 전용 스팬(Span) 및 아이콘 처리
        val ratingStarSize = STAR_ICON_SIZE.scaleDp(scale).toInt()
        val ratingDotSize = DOT_ICON_SIZE.scaleDp(scale).toInt()
        val ratingSpacing = STAR_ICON_SPACING.scaleDp(scale)
        (starBadgeView.text as? Spannable)?.takeIf { it.length >= 14 }?.apply {
            // Offsets follow RATING_FORMAT "{star}%s{dot}%s": chars 0–5 are {star}, 6–8 the star
            // value, 9–13 {dot}. They assume a three-character star value such as "4.8", and the
            // length check of 14 keeps the spans inside the text.
            setSpan(
                CenteredImageSpan(
                    context = starBadgeView.context,
                    drawableRes = R.drawable.gfp__ad__badge_rating_star,
                    drawableBound = Rect(0, 0, ratingStarSize, ratingStarSize),
                    marginRight = ratingSpacing
                ), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The dot icon replaces the {dot} placeholder with spacing on both sides; its drawable
            // follows the darkMode flag stored during binding.
            setSpan(
                CenteredImageSpan(
                    context = starBadgeView.context,
                    drawableRes = if (darkMode) R.drawable.gfp__ad__badge_rating_dot_dark else R.drawable.gfp__ad__badge_rating_dot_light,
                    drawableBound = Rect(0, 0, ratingDotSize, ratingDotSize),
                    marginLeft = ratingSpacing,
                    marginRight = ratingSpacing
                ), 9, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Re-measured after the image spans are attached because they change the text's width from
        // the plain-text measurement done in the loop above.
        MeasureUtils.measureAtMost(starBadgeView, width, height)
        MeasureUtils.measureExactly(starBadgeView, starBadgeView.measuredWidth, badgeHeight)

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Uses the measured width in dp over the design width, so the offsets match the
        // measurement pass.
        val scale = measuredWidthInDp / baseWidthInDp

        layoutAt(mediaContainer, 0, 0)

        val calculatedLabelPadding = MEDIA_GAP.scaleDp(scale).toInt()
        layoutAt(labelView, calculatedLabelPadding, calculatedLabelPadding)

        // Top of the price row: the media's bottom plus one media gap.
        val calculatedBelowMediaMargin = mediaContainer.bottom + MEDIA_GAP.scaleDp(scale).toInt()

        // 할인 & 가격 레이아웃
        var calculatedDiscountTop = calculatedBelowMediaMargin
        // Shifts the discount down by the baseline difference so both texts sit on one baseline,
        // e.g. price baseline 18 and discount baseline 15 move the discount down 3px.
        if (priceView.baseline - discountView.baseline != 0) {
            calculatedDiscountTop += priceView.baseline - discountView.baseline
        }
        layoutAt(discountView, 0, calculatedDiscountTop)
        // The price starts right of the discount plus the price spacing, or at the left edge when
        // the discount measured to zero width.
        val calculatedPriceLeft =
            if (discountView.measuredWidth > 0) discountView.measuredWidth + PRICE_SPACING.scaleDp(
                scale
            ).toInt() else 0
        layoutAt(priceView, calculatedPriceLeft, calculatedBelowMediaMargin)

        // 상품명
        val calculatedProductLabelTop =
            mediaContainer.bottom + (layout?.starRowTop ?: 0f).scaleDp(scale).toInt()
        // Product top comes from the Layout's starRowTop in dp, which is 30dp, plus 4dp when a
        // title line exists, below the media.
        layoutAt(productView, 0, calculatedProductLabelTop)

        // 스토어 & 배지
        val calculatedStoreLabelTop =
            mediaContainer.bottom + (layout?.productRowBottom ?: 0f).scaleDp(scale).toInt()
        // Store row top is the Layout's productRowBottom below the media; the shared gap is added
        // after each visible item in the row.
        val calculatedNextPrimary = STORE_ICON_GAP.scaleDp(scale).toInt()

        // Text follows the icon and a gap, or starts at 0 when the icon measured to zero width.
        val calculatedStoreTextLeft =
            if (storeIconView.measuredWidth > 0) storeIconView.measuredWidth + calculatedNextPrimary else 0
        // Badge follows the text and a gap only when the text has width, so a missing advertiser
        // does not leave a blank gap.
        val calculatedStoreBadgeLeft =
            calculatedStoreTextLeft + if (storeTextView.measuredWidth > 0) storeTextView.measuredWidth + calculatedNextPrimary else 0

        layoutAt(storeIconView, 0, calculatedStoreLabelTop)
        layoutAt(storeTextView, calculatedStoreTextLeft, calculatedStoreLabelTop)
        layoutAt(
            storeBadgeView,
            calculatedStoreBadgeLeft,
            calculatedStoreLabelTop + STORE_PADDING.scaleDp(scale).toInt()
        )

        // 배지 그리드 (Purchase, Star, Review, Save)
        val calculatedBadgeTop =
            mediaContainer.bottom + (layout?.totalHeight ?: 0f).scaleDp(scale).toInt()
        // Badge row top is the Layout's totalHeight below the media; badges are placed left to
        // right with a fixed gap.
        val calculatedBadgeSpacing = BADGE_SPACING.scaleDp(scale).toInt()

        // Running left edge; zero-width badges add neither width nor spacing, so hidden badges
        // leave no holes.
        var calculatedBadgeLeft = 0
        getBadgeViews().forEach { badge ->
            layoutAt(badge, calculatedBadgeLeft, calculatedBadgeTop)
            // The base width scaled back to pixels equals the view's measured width, so a badge
            // whose right edge would pass the view's edge is hidden; the running left edge still
            // advances by its width.
            if (badge.measuredWidth + calculatedBadgeLeft > baseWidthInDp.scaleDp(scale)) {
                badge.visibility = GONE
            }
            calculatedBadgeLeft += badge.measuredWidth + if (badge.measuredWidth > 0) calculatedBadgeSpacing else 0
        }
    }

    /**
     * Binds each available ad asset to its child view, applies label styling, registers the view
     * with the native ad view and returns the views keyed by asset name; every optional view is
     * first set to GONE so assets absent from this ad stay hidden.
     */
    override fun collectClickableViews(
        nativeAdView: GfpNativeAdView, resolvedAdForTemplate: ResolvedAdForTemplate, isDarkMode: Boolean
    ): Map<String, View> {
        this.darkMode = isDarkMode
        // Keys are the asset names, so the returned map has at most one entry per asset.
        val primary = mutableMapOf<String, View>()

        // 이미지
        primary["main_image"] = mediaView
        nativeAdView.setMediaView(mediaView)
        mediaView.contentDescription = resolvedAdForTemplate.resolveImageDescription()

        // 텍스트 색상 설정
        val textColor = if (isDarkMode) {
            ContextCompat.getColor(context, R.color.gfp__ad__shopping_nda_common_text_color_dark)
        } else {
            ContextCompat.getColor(context, R.color.gfp__ad__shopping_nda_common_text_color_light)
        }

        // 라벨 리소스 가져오기
        val body = resolvedAdForTemplate.getLabel("body")
        val discount = resolvedAdForTemplate.getLabel(DISCOUNT_KEY)
        val title = resolvedAdForTemplate.getLabel("title")
        val newProduct = resolvedAdForTemplate.getLabel(NEW_PRODUCT_KEY)
        val labelText = resolvedAdForTemplate.getLabel(LABEL_TEXT_KEY)
        val icon = resolvedAdForTemplate.getImage("icon")
        val advertiser = resolvedAdForTemplate.getLabel("advertiser")
        val official = resolvedAdForTemplate.getLabel(OFFICIAL_KEY)
        val star = resolvedAdForTemplate.getLabel(STAR_KEY)
        val starCount = resolvedAdForTemplate.getLabel(STAR_COUNT_KEY)
        val purchase = resolvedAdForTemplate.getLabel(PURCHASE_KEY)
        val review = resolvedAdForTemplate.getLabel(REVIEW_KEY)
        val zzim = resolvedAdForTemplate.getLabel(ZZIM_KEY)

        // [1. 라벨 뷰 바인딩] newProduct 혹은 labelText가 있으면 표시
        labelView.visibility = View.GONE
        // New-product and label text share one view; when both exist the label text is bound
        // second and wins, while both keys still map to the same view.
        if (newProduct != null) {
            newProduct.bindTextBadge(labelView)
            nativeAdView.setExtraTextView(NEW_PRODUCT_KEY, labelView)
            primary[NEW_PRODUCT_KEY] = labelView
        }
        if (labelText != null) {
            labelText.bindTextBadge(labelView)
            nativeAdView.setExtraTextView(LABEL_TEXT_KEY, labelView)
            primary[LABEL_TEXT_KEY] = labelView
        }

        // [2. 할인 & 가격] 바인딩
        discountView.visibility = View.GONE
        if (discount != null) {
            discount.bindTextBadge(discountView)
            nativeAdView.setExtraTextView(DISCOUNT_KEY, discountView)
            primary[DISCOUNT_KEY] = discountView
        }
        priceView.visibility = View.GONE
        // The body asset is shown as the price text.
        if (body != null) {
            body.bindTextBadge(priceView)
            nativeAdView.setBodyView(priceView)
            primary["body"] = priceView
        }

        // [3. 제품명] 바인딩
        productView.visibility = View.GONE
        if (title != null) {
            title.bindTextBadge(productView)
            // Overrides any color from the label option, since the product title always uses the
            // common light or dark text color.
            productView.setTextColor(textColor)
            nativeAdView.setTitleView(productView)
            primary["title"] = productView
        }

        // [4. 스토어 정보] 리소스별 처리 (아이콘, 광고주, 공식 배지)
        storeIconView.visibility = View.GONE
        storeTextView.visibility = View.GONE
        storeBadgeView.visibility = View.GONE
        // The icon becomes visible before its image arrives; it is loaded asynchronously and the
        // drawable is set only when the response comes back.
        if (icon != null) {
            storeIconView.visibility = View.VISIBLE
            icon.description?.let { storeIconView.contentDescription = it }
            ImageRequest(icon.image.uri).enqueue(
                object : ImageCallback {
                    // On failure only a warning is logged and the icon view stays visible without
                    // an image.
                    override fun onFailure(request: ImageRequest, e: Exception) {
                        NasLogger.w(logTag, "Failed to load store icon.")
                    }

                    // Wraps the decoded bitmap with the view's resources so it scales by screen
                    // density.
                    override fun onResponse(request: ImageRequest, response: Bitmap) {
                        storeIconView.setImageDrawable(
                            BitmapDrawable(context.resources, response)
                        )
                    }
                })
            nativeAdView.setIconView(storeIconView)
            primary["icon"] = storeIconView
        }
        if (advertiser != null) {
            advertiser.bindTextBadge(storeTextView)
            nativeAdView.setAdvertiserView(storeTextView)
            primary["advertiser"] = storeTextView
        }
        if (official != null) {
            official.bindTextBadge(storeBadgeView)
            nativeAdView.setExtraTextView(OFFICIAL_KEY, storeBadgeView)
            primary[OFFICIAL_KEY] = storeBadgeView
        }

        // [5. 부가 배지] 구매, 별점, 리뷰, 저장 바인딩
        purchaseBadgeView.visibility = View.GONE
        if (purchase != null) {
            purchase.bindTextBadge(purchaseBadgeView)
            nativeAdView.setExtraTextView(PURCHASE_KEY, purchaseBadgeView)
            primary[PURCHASE_KEY] = purchaseBadgeView
        }

        starBadgeView.visibility = View.GONE
        // The rating badge needs both the star value and the star count; with only one of them it
        // stays hidden.
        if (star != null && starCount != null) {
            val starColor = star.toLabelOption().getTextColor(context)
            val starCountColor = starCount.toLabelOption().getTextColor(context)
            val starBg = star.toLabelOption().getBorderColor(context)

            starBadgeView.visibility = View.VISIBLE
            // The text keeps the literal {star} and {dot} placeholders, which measuring later
            // covers with icon spans; the casts below require the view to hold its text as a
            // Spannable.
            starBadgeView.text = String.format(RATING_FORMAT, star.textValue, starCount.textValue)

            (starBadgeView.text as Spannable).apply {
                // Colors only the star value, chars 6–8, and the bold span below covers the same
                // range.
                starColor?.let { color ->
                    setSpan(
                        ForegroundColorSpan(color),
                        6,
                        9,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
                setSpan(StyleSpan(Typeface.BOLD), 6, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The count starts right after {dot} at index 14 and runs to the end, so it may be
                // any length.
                starCountColor?.let { color ->
                    setSpan(
                        ForegroundColorSpan(color),
                        14,
                        starBadgeView.text.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                    )
                }
            }
            // The star label's border color frames the whole badge; the count's own border color
            // is not used.
            starBg?.let { starBadgeView.setBorderColor(it) }
            nativeAdView.setExtraTextView(STAR_KEY, starBadgeView)
            primary[STAR_KEY] = starBadgeView
        }
        reviewBadgeView.visibility = View.GONE
        if (review != null) {
            review.bindTextBadge(reviewBadgeView)
            nativeAdView.setExtraTextView(REVIEW_KEY, reviewBadgeView)
            primary[REVIEW_KEY] = reviewBadgeView
        }
        saveBadgeView.visibility = View.GONE
        if (zzim != null) {
            zzim.bindTextBadge(saveBadgeView)
            nativeAdView.setExtraTextView(ZZIM_KEY, saveBadgeView)
            primary[ZZIM_KEY] = saveBadgeView
        }

        return primary
    }

    /**
     * Applies a label's text, weight and optional colors to a view and makes it visible; the
     * typeface is always set, so a reused view never keeps bold from an earlier bind.
     */
    private fun LabelResource.bindTextBadge(view: NasTextView) {
        val typoBold = toLabelOption().isBold()
        val foreground = toLabelOption().getTextColor(context)
        val background = toLabelOption().getBgColor(context)
        val border = toLabelOption().getBorderColor(context)
        view.visibility = View.VISIBLE
        view.text = textValue
        if (typoBold) {
            view.setTypeface(null, Typeface.BOLD)
        } else {
            view.setTypeface(null, Typeface.NORMAL)
        }
        // Null colors leave the view's current colors untouched.
        foreground?.let { view.setTextColor(it) }
        background?.let { view.setBackgroundColor(it) }
        border?.let { view.setBorderColor(it) }
    }

    /**
     * One case per combination of title line count (0–2), store row and badge row; heightInDp is
     * the full design height and the derived fields give row offsets below the media in dp.
     */
    enum class Layout(
        override val heightInDp: Float,
        val productLineCount: Int,
        val hasStore: Boolean,
        val hasBadge: Boolean,
    ) : SlotNativeTemplateView.AspectRatioCase {
        NON_PRODUCT(206.5f, 0, false, false),
        NON_PRODUCT_WITH_STORE(234.5f, 0, true, false),
        NON_PRODUCT_WITH_BADGE(232.5f, 0, false, true),
        NON_PRODUCT_WITH_STORE_BADGE(260.5f, 0, true, true),
        PRODUCT_1_LINE(233.5f, 1, false, false),
        PRODUCT_1_LINE_WITH_STORE(261.5f, 1, true, false),
        PRODUCT_1_LINE_WITH_BADGE(259.5f, 1, false, true),
        PRODUCT_1_LINE_WITH_STORE_BADGE(287.5f, 1, true, true),
        PRODUCT_2_LINE(256.5f, 2, false, false),
        PRODUCT_2_LINE_WITH_STORE(284.5f, 2, true, false),
        PRODUCT_2_LINE_WITH_BADGE(282.5f, 2, false, true),
        PRODUCT_2_LINE_WITH_STORE_BADGE(310.5f, 2, true, true);

        /**
         * Every case shares the template's design width.
         */
        override val widthInDp: Float = 176.5f

        /**
         * Top of the product title row: 30dp below the media, plus one badge spacing when there is
         * a title line.
         */
        val starRowTop: Float = 30f + if (productLineCount > 0) BADGE_SPACING else 0f
        /**
         * For example, PRODUCT_2_LINE_WITH_STORE gives 34 + 46 + 4 = 84dp, while NON_PRODUCT gives
         * 30dp.
         */
        val productRowBottom: Float = starRowTop + when (productLineCount) {
            1 -> ONE_LINE_HEIGHT
            2 -> TWO_LINE_HEIGHT
            else -> 0f
        } + if (hasStore) STORE_ICON_GAP else 0f
        /**
         * Continuing the example, 84 + 8 + 24 = 116dp for the badge row top; without a store the
         * store row height is left out, e.g. NON_PRODUCT gives 38dp.
         */
        val totalHeight: Float =
            productRowBottom + BADGE_ROW_GAP + if (hasStore) STORE_ROW_HEIGHT else 0f
    }

    companion object {
        // [전체 구조 및 여백]
        private const val BASE_WIDTH_DP = 176.5f

        // [미디어 영역]
        private const val MEDIA_GAP = 8f

        // [라벨 영역]
        private const val LABEL_PADDING_VERTICAL = 6f

        // [할인 & 가격 영역]
        private const val STAR_ROW_HEIGHT = 22f
        private const val PRICE_TEXT_SIZE = 15f
        private const val PRICE_SPACING = 4f
        private const val ICON_MARGIN = 8f

        // [상품명 영역]
        private const val PRODUCT_TEXT_SIZE = 16f
        private const val ONE_LINE_HEIGHT = 23f
        private const val TWO_LINE_HEIGHT = 46f
        private const val LINE_SPACING_MULTIPLIER = 1.25f

        // [스토어 정보 영역]
        private const val STORE_ICON_SIZE = 24f
        private const val STORE_TEXT_SIZE = 15f
        private const val STORE_ROW_HEIGHT = 24f
        private const val STORE_GAP = 4f
        private const val STORE_PADDING = 4f
        private const val STORE_ICON_GAP = 4f
        private const val STORE_BADGE_TEXT_SIZE = 11f

        // [배지 그룹 영역]
        private const val BADGE_ROW_TOP = 12f
        private const val BADGE_HEIGHT = 18f
        private const val BADGE_TEXT_SIZE = 12f
        private const val BADGE_MARGIN = 4f
        private const val BADGE_SPACING = 4f
        private const val BADGE_PADDING_HORIZONTAL = 4f
        private const val BADGE_PADDING_VERTICAL = 2f
        private const val BADGE_ROW_GAP = 8f
        private const val BADGE_ICON_SPACING = 4f

        // [별점 배지 전용]
        private const val STAR_ICON_SIZE = 11f
        private const val DOT_ICON_SIZE = 3f
        private const val STAR_ICON_SPACING = 2f
        private const val STAR_BADGE_MARGIN = 8f

        // [메시지 및 키값]
        private const val RATING_FORMAT = "{star}%s{dot}%s"
        private const val DISCOUNT_KEY = "discount"
        private const val LABEL_TEXT_KEY = "labeltext"
        private const val NEW_PRODUCT_KEY = "newproduct"
        private const val STAR_KEY = "star"
        private const val STAR_COUNT_KEY = "starcount"
        private const val OFFICIAL_KEY = "official"
        private const val REVIEW_KEY = "review"
        private const val ZZIM_KEY = "zzim"
        private const val PURCHASE_KEY = "purchase"

        private val logTag = ShoppingSearchView::class.java.simpleName

        /**
         * Chooses the Layout case before any view exists by measuring the title text off-screen
         * with the same text settings used on screen.
         */
        fun createLayout(
            viewGroup: ViewGroup, resolvedAd: ResolvedAd2, indexInSlots: Int
        ): Layout? {
            val context = viewGroup.context
            // A throwaway text view supplies default text measurement settings; it is never shown.
            val dummyTextView = NasTextView(context)

            // 1. 기본 측정 파라미터 생성
            val baseParams = with(TextViewUtils) { dummyTextView.toTextMeasurementParams() }
            // 16dp matches PRODUCT_TEXT_SIZE, so the line count predicts what the product view
            // will show at scale 1.
            val textPaint = TextPaint().apply {
                textSize = DeviceUtils.dpToPixelsAsFloat(context, 16f)
            }
            // Measurement uses the design width and the 1.25 line spacing; the title's line count
            // is capped at 2 and is 0 when the ad has no title.
            val measurementParams = baseParams.copy(
                textPaint = textPaint,
                width = DeviceUtils.dpToPixels(context, BASE_WIDTH_DP),
                lineSpacingMultiplier = LINE_SPACING_MULTIPLIER,
            )

            // 2. 제품 라인 수 계산
            val productLineCount = resolvedAd.getLabel("title")
                ?.textValue
                ?.let { with(TextViewUtils) { measurementParams.getTextLineCount(it) } }
                ?.coerceAtMost(2) ?: 0

            // 3. 스토어 및 배지 유무 확인
            val hasStore = resolvedAd.getLabel("advertiser") != null
            // The store row depends only on the advertiser label, and the badge row appears if any
            // of star, purchase, review or save exists, even though the rating badge also needs a
            // star count to show.
            val hasBadge = listOf(
                resolvedAd.getLabel(STAR_KEY),
                resolvedAd.getLabel(PURCHASE_KEY),
                resolvedAd.getLabel(REVIEW_KEY),
                resolvedAd.getLabel(ZZIM_KEY),
            ).any { it != null }

            // Each combination of 0–2 lines and the two flags has exactly one case, so a match
            // exists whenever the line count falls in that range.
            return Layout.values().find {
                it.productLineCount == productLineCount && it.hasStore == hasStore && it.hasBadge == hasBadge
            }
        }
    }
}
